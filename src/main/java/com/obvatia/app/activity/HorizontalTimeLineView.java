/*
 * Draws a horizontal timeline with one mark per record, mapping each record's start and end dates
 * onto the pixel span minx..maxx between minDate and maxDate. refreshUI stores these values and
 * invalidates, and onDraw does nothing until both dates are set. Each pass draws a gray dashed
 * baseline at mid-height, then draws every usable record over it: a 4 px line with round dots at
 * both ends, or a single dot when the record is one pixel point.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.obvatia.app.data.YongYaoJLData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HorizontalTimeLineView extends View 
{
	private Date minDate;
	private Date maxDate;
	/**
	 * Pixel bounds come from the caller rather than from the view width.
	 */
	private float minx;
	private float maxx;
	private int lineColor;
	private List<YongYaoJLData> data;
	
	public HorizontalTimeLineView(Context context) 
	{
		super(context);
	}
	
	public HorizontalTimeLineView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public HorizontalTimeLineView(Context context, AttributeSet attrs,
			int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void refreshUI(Date minDate, Date maxDate, float minx, float maxx, int lineColor, List<YongYaoJLData> data)
	{
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.minx = minx;
		this.maxx = maxx;
		this.lineColor = lineColor;
		this.data = data;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		if(minDate == null || maxDate == null)
		{
			super.onDraw(canvas);
			return;
		}
		
		// 画线
		try
		{
			// A record whose date fails to parse throws out of drawLines. Catching it here stops
			// drawing at that record, while earlier records stay on the canvas.
			drawLines(canvas);
		}
		catch(ParseException ex)
		{
		}

		super.onDraw(canvas);
	}
	
	private void drawLines(Canvas canvas) throws ParseException
	{
		float x1 = minx;
		float y1 = getHeight() / 2;
		float x2 = maxx;
		float y2 = getHeight() / 2;
		
		float px = maxx - minx;
		// With an empty or inverted pixel span nothing is drawn, not even the baseline.
		if(px <= 0 || minDate == null || maxDate == null)
		{
			return;
		}
		
		long time = maxDate.getTime() - minDate.getTime();
		
		// 先画灰色背景
		drawLine(canvas, getResources().getColor(R.color.lightgray), 1, x1, y1, x2, y2, true);
		
		if(data == null || data.size() == 0)
		{
			return;
		}
		
		// 画用药记录
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		for(int i = 0; i < data.size(); i++)
		{
			YongYaoJLData d = data.get(i);
			// Both dates must be 8-character yyyyMMdd strings, otherwise the record is ignored.
			if(d.getYongyaoksrq() == null || d.getYongyaoksrq().length() != 8)	continue;
			if(d.getYongyaojsrq() == null || d.getYongyaojsrq().length() != 8)	continue;

			Date startDate = sdf.parse(d.getYongyaoksrq());
			Date endDate = sdf.parse(d.getYongyaojsrq());
			// 开始时间早于minDate时，用minDate替换
			if(startDate.getTime() < minDate.getTime())
			{
				startDate = minDate;
			}
			// 有可能开始日期大于结束日期
			if(endDate.getTime() < startDate.getTime())
			{
				continue;
			}
			// 结束时间晚于maxDate时，用maxDate替换
			if(endDate.getTime() > maxDate.getTime())
			{
				endDate = maxDate;
			}
			
			// Linear mapping: 10 days into a 30-day span, with minx 100 and 300 px, gives x = 100
			// + 10 * 300 / 30 = 200.
			x1 = minx + (startDate.getTime() - minDate.getTime()) * px / time;
			x2 = minx + (endDate.getTime() - minDate.getTime()) * px / time;
			
			// A record whose ends map to the same x, such as a one-day record, becomes a single
			// dot of radius 6.
			if(x1 == x2)
			{
				Paint paint = new Paint();
		        paint.setAntiAlias(true);
		        paint.setColor(lineColor);
		        canvas.drawCircle(x1, y1, 6, paint);
			}
			else
			{
				if(x2 > maxx)
				{
					x2 = maxx-2f;
				}
				
				Paint paint = new Paint();
		        paint.setAntiAlias(true);
		        paint.setColor(lineColor);
				canvas.drawCircle(x1, y1, 6, paint);
				Paint paint1 = new Paint();
		        paint1.setAntiAlias(true);
		        paint1.setColor(lineColor);
		        // The end dot is centred 6 px left of x2, so its right edge stops at x2 instead of
		        // overhanging.
		        canvas.drawCircle(x2-6f, y2, 6, paint1);
				// 画用药记录
				drawLine(canvas, lineColor, 4, x1, y1, x2, y2, false);
			}
		}
	}

	private void drawLine(Canvas canvas, int color, int width, float x1, float y1, float x2, float y2, boolean bDash)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        if(bDash)
        {
            PathEffect effects = new DashPathEffect(new float[]{20,10,20,10}, 0);
            paint.setPathEffect(effects);        	
        }
        
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
	}
}
