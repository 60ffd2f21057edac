/*
 * Draws a dated line chart of measurement values against two value bands, set by the
 * minLiverValue/maxLiverValue pair (green) and the minNormalValue/maxNormalValue pair (red).
 * refreshUI stores the date span, bounds, unit and data list and calls invalidate. onDraw does
 * nothing until both dates are set. After that, each pass clamps the bounds in initData and then
 * draws, in order, the unit, a legend, dashed horizontal lines for the band edges with value
 * labels, month ticks along the bottom, and a polyline of the points. Each drawing method repeats
 * the same plot-area constants (x 185 to width - 20, y 100 to height - 80), so they must be
 * changed together.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.obvatia.app.data.ZhiBiaoQSList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HorizontalLineChartView extends View 
{
	/** 按年画图*/
	public static final int CHART_TYPE_YEAR = 1;
	/** 按半年画图*/
	public static final int CHART_TYPE_HALF_YEAR = 2;

	/** 图表类型*/
	private int chartType;
	/** 最早的日期*/
	private Date minDate;
	/** 最晚的日期*/
	private Date maxDate;
	/** 最小肝功能的值*/
	private double minLiverValue;
	/** 最大肝功能的值*/
	private double maxLiverValue;
	/** 最小正常浓度*/
	private double minNormalValue;
	/** 最大正常浓度*/
	private double maxNormalValue;
	/** 数据*/
	private List<ZhiBiaoQSList> datasource;
	/** x轴显示的日期*/
	private SimpleDateFormat df;
	/** 肝功能颜色*/
	private int liverColor;
	/** 正常浓度颜色*/
	private int normalColor;
	/** 文本颜色*/
	private int textColor;
	/** 正常文本颜色*/
	private int normalTextColor;
	/** 单位*/
	private String unit;
	
	public HorizontalLineChartView(Context context) 
	{
		super(context);
	}
	
	public HorizontalLineChartView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public HorizontalLineChartView(Context context, AttributeSet attrs,
			int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * 刷新界面为图表
	 */
	public void refreshUI(int chartType, Date minDate, Date maxDate, double minLiverValue, double maxLiverValue, double minNormalValue, double maxNormalValue, String unit, List<ZhiBiaoQSList> datasource)
	{
		this.chartType = chartType;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.minLiverValue = minLiverValue;
		this.maxLiverValue = maxLiverValue;
		this.minNormalValue = minNormalValue;
		this.maxNormalValue = maxNormalValue;
		this.unit = unit;
		this.datasource = datasource;
		
		// Values are not checked here; initData clamps them during onDraw.
		invalidate();
	}
	
	/**
	 * 刷新界面
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		// Nothing is drawn until refreshUI has supplied both dates. Once it has, datasource must
		// also be non-null, because drawLines iterates it.
		if(minDate == null || maxDate == null)
		{
			super.onDraw(canvas);
			return;
		}
		
		// Runs before every other step because they read the colors, the date format and the
		// clamped bounds it sets. The clamping writes back into the fields, so later draws see the
		// corrected values.
		initData();
		
		// 画单位
		drawUnit(canvas);
		
		// 画头部说明
		drawHeader(canvas);
		
		// 画横线
		drawXLine(canvas);
		
		// 画竖线
		drawYLine(canvas);
		
		// 画线
		drawLines(canvas);
		
		super.onDraw(canvas);
	}
	
	/**
	 * 准备数据
	 */
	private void initData()
	{
		// 准备颜色
		liverColor = Color.argb(0xff, 91, 216, 135);
		normalColor = Color.argb(0xff, 241, 80, 85);
		textColor = Color.argb(0xff, 55, 125, 231);
		normalTextColor = Color.argb(0xff, 169, 169, 169);
		
		// 准备日期格式化
		df = new SimpleDateFormat("M-d");
		
		// 检查数据的合法性
		if(minLiverValue < 0) 	minLiverValue = 0;
		if(maxLiverValue < minLiverValue)	maxLiverValue = minLiverValue;
		if(minNormalValue < 0) 	minNormalValue = 0;
		if(maxNormalValue < minNormalValue)	maxNormalValue = minNormalValue;
	}
	
	/**
	 * 画单位
	 */
	private void drawUnit(Canvas canvas)
	{
		// Gray unit text at the top left, x 10, baseline 50.
		drawText(canvas, unit, normalTextColor, 10, 50);
	}
	
	/**
	 * 画头部说明
	 */
	private void drawHeader(Canvas canvas)
	{
		// Right-aligned legend: two 120 px dashed samples, each followed by a label given about
		// 130 px, a 40 px gap between the pairs and a 20 px right margin. At width 1080, px is
		// 520, so the red sample spans 520–640 and the green one spans 810–930.
		float px = getWidth() - 120 - 130 - 40 - 120 - 130 - 20;
		// 画大众范围
		drawLine(canvas, normalColor, px, 40, px + 120, 40, true);
		drawText(canvas, " 大众范围", normalTextColor, (px+120), 55);
		// 画我的范围
		drawLine(canvas, liverColor, (px + 120 + 130 + 40), 40, (px + 120 + 130 + 40 + 120), 40, true);
		drawText(canvas, " 我的范围", normalTextColor, (px + 120 + 130 + 40 + 120), 55);
	}
	
	/**
	 * 画横线
	 */
	private void drawXLine(Canvas canvas)
	{
		// Plot area shared with drawYLine and drawLines; the space left of x 185 holds the
		// right-aligned value labels.
		float minpx = getHeight() - 80;
		float maxpx = 100;
		float minx = 185;
		float maxx = getWidth() - 20;
		String text = "";
		double minv, maxv;
		
		// 画纵坐标的小值
		if(minNormalValue > 0 && minNormalValue < minLiverValue)
		{
			minv = minNormalValue;
			// 画线
			drawLine(canvas, normalColor, minx, minpx, maxx, minpx, true);
		}
		else
		{
			minv = minLiverValue;
			// 画线
			drawLine(canvas, liverColor, minx, minpx, maxx, minpx, true);
		}
		// 画文本
		text = String.format("%.2f", minv);
		// Right-aligned 10 px left of the plot, with the baseline 15 px below the line.
		drawText(canvas, text, normalTextColor, minx - getTextWidth(text) - 10, minpx + 15);
		
		// 画纵坐标的大值
		if(maxNormalValue > 0 && maxNormalValue > maxLiverValue)
		{
			maxv = maxNormalValue;
			// 画线
			drawLine(canvas, normalColor, minx, maxpx, maxx, maxpx, true);
		}
		else
		{
			maxv = maxLiverValue;
			// 画线
			drawLine(canvas, liverColor, minx, maxpx, maxx, maxpx, true);
		}
		// 画文本
		if(maxv > minv)
		{
			text = String.format("%.2f", maxv);
			drawText(canvas, text, normalTextColor, minx - getTextWidth(text) - 10, maxpx + 15);
		}
		else if(maxv == minv)
		{
			// Equal outer bounds leave a single line, so the inner band lines below are skipped.
			return;
		}
		
		double y = 0;
		double value = 0;
		boolean needDrawText = false;
		
		// 画纵坐标的小值
		if(minNormalValue > 0 && minNormalValue < minLiverValue)
		{
			// Maps a value to an offset from the bottom line; the divisor is negative, so larger
			// values move up. With bottom 800, top 100, minv 0 and maxv 10, a value of 5 gives y =
			// 5 * 700 / -10 = -350, a line at 450.
			y = (minLiverValue - minv) * (minpx - maxpx) / (minv - maxv);
			// 画线
			drawLine(canvas, liverColor, minx, (float)(minpx + y), maxx, (float)(minpx + y), true);
			value = minLiverValue;
			needDrawText = true;
		}
		else if(minNormalValue > minLiverValue)
		{
			y = (minNormalValue - minv) * (minpx - maxpx) / (minv - maxv);
			// 画线
			drawLine(canvas, normalColor, minx, (float)(minpx + y), maxx, (float)(minpx + y), true);
			value = minNormalValue;
			needDrawText = true;
		}
		// 画文本
		if(needDrawText)
		{
			text = String.format("%.2f", value);
			drawText(canvas, text, normalTextColor, minx - getTextWidth(text) - 10, (float)(minpx + y) + 15);
		}
		
		needDrawText = false;
		// 画纵坐标的大值
		if(maxNormalValue > 0 && maxNormalValue > maxLiverValue)
		{
			y = (maxLiverValue - minv) * (minpx - maxpx) / (minv - maxv);
			// 画线
			drawLine(canvas, liverColor, minx, (float)(minpx + y), maxx, (float)(minpx + y), true);
			value = maxLiverValue;
			needDrawText = true;
		}
		else if(maxNormalValue > 0 && maxNormalValue < maxLiverValue)
		{
			y = (maxNormalValue - minv) * (minpx - maxpx) / (minv - maxv);
			// 画线
			drawLine(canvas, normalColor, minx, (float)(minpx + y), maxx, (float)(minpx + y), true);
			value = maxNormalValue;
			needDrawText = true;
		}
		// 画文本
		if(needDrawText)
		{
			text = String.format("%.2f", value);
			drawText(canvas, text, normalTextColor, minx - getTextWidth(text) - 10, (float)(minpx + y) + 15);
		}
	}
	
	/**
	 * 画竖线
	 */
	private void drawYLine(Canvas canvas)
	{
		float px;
		float minpx = getHeight() - 80;
		float minx = 185;
		float maxx = getWidth() - 20;
		String text;
		// 设置时间为minDate
		Calendar cal = Calendar.getInstance();
		cal.setTime(minDate);
		// 按年画的，每两个月一个坐标
		if(chartType == CHART_TYPE_YEAR)
		{
			// Six ticks at 0, 2/12 … 10/12 of the plot width, each labelled two months after the
			// previous one; no tick sits at the right edge.
			for(int i = 0; i < 12; i += 2)
			{
				px = minx + i * (maxx - minx) / 12;
				text = df.format(cal.getTime());
				// Label centred 50 px below the bottom line; the tick is 12 px tall and crosses
				// that line.
				drawText(canvas, text, normalTextColor, (px - getTextWidth(text) / 2), minpx + 50);
				// 画竖线
				drawLine(canvas, Color.DKGRAY, px, minpx - 6, px, minpx + 6, false);
				
				cal.add(Calendar.MONTH, 2);
			}
		}
		// 按半年画的，每个月一个坐标
		else
		{
			// Seven ticks at i/7 of the width, one month apart, so the last one is at 6/7.
			for(int i = 0; i < 7; i++)
			{
				px = minx + i * (maxx - minx) / 7;
				text = df.format(cal.getTime());
				drawText(canvas, text, normalTextColor, (px - getTextWidth(text) / 2), minpx + 50);
				// 画竖线
				drawLine(canvas, Color.DKGRAY, px, minpx - 6, px, minpx + 6, false);
				
				cal.add(Calendar.MONTH, 1);
			}
		}
	}
	
	/**
	 * 画线
	 */
	private void drawLines(Canvas canvas)
	{
		float minpx = getHeight() - 80;
		float maxpx = 100;
		float minx = 185;
		float maxx = getWidth() - 20;
		double minv, maxv;
		// 获取纵坐标最大值和最小值
		if(minNormalValue == 0)
		{
			minv = minLiverValue;
		}
		else
		{
			minv = Math.min(minNormalValue, minLiverValue);
		}
		if(maxNormalValue == 0)
		{
			maxv = maxLiverValue;
		}
		else
		{
			maxv = Math.max(maxNormalValue, maxLiverValue);
		}
		
		// Negative because the top pixel (100) is smaller than the bottom one, so larger values
		// move up. With equal bounds every point sits on the bottom line, which drawXLine labels
		// with that value.
		double ylen = maxv > minv ? (maxpx - minpx) / (maxv - minv) : 0;
		// Pixels per millisecond, computed in float. With width 1205 the plot is 1000 px, so a
		// point halfway between the two dates lands at x 685.
		double xlen = (maxx - minx) / (maxDate.getTime() - minDate.getTime());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(normalTextColor);
        paint.setStrokeWidth(1);
        Path path = new Path();

		String text;
		// 折线是否已有起点
		boolean hasPoint = false;
		for(int i = 0; i < datasource.size(); i++)
		{
			ZhiBiaoQSList data = datasource.get(i);
			// A record is skipped if its date is not an 8-character yyyyMMdd string, fails to
			// parse, falls outside minDate..maxDate, or has a value outside the liver range. A
			// skipped point leaves no gap; the line joins its neighbours.
			if(data.getYewuShijian() == null || data.getYewuShijian().length() != 8)
			{
				continue;
			}
			Date date = null;
			try
			{
				date = sdf.parse(data.getYewuShijian());
			}
			catch(ParseException ex)
			{
				continue;
			}
			if(date.getTime() < minDate.getTime() || date.getTime() > maxDate.getTime())
			{
				continue;
			}
			double v = data.getYewuZhibiaoz();
			// 超出肝功能范围不画
			if(v < minLiverValue || v > maxLiverValue)
			{
				continue;
			}

			// 计算出点的坐标
			double x = minx + (date.getTime() - minDate.getTime()) * xlen;
			double y = minpx + (v - minv) * ylen;
			
			// The first kept point starts the path and each later one extends it, so the line
			// follows list order rather than date order. Every kept point has its value printed
			// centred 10 px above it.
			if(!hasPoint)
			{
				hasPoint = true;
				path.moveTo((float)x, (float)y);
				// 画头上的文本 
				text = String.format("%.2f", v);
				drawText(canvas, text, textColor, (float)(x - getTextWidth(text) / 2), (float)(y - 10));
			}
			else
			{
				path.lineTo((float)x, (float)y);
				// 画头上的文本 
				text = String.format("%.2f", v);
				drawText(canvas, text, textColor, (float)(x - getTextWidth(text) / 2), (float)(y - 10));
			}
		}
		// The whole polyline is stroked once, 1 px gray, after all point labels are drawn.
		canvas.drawPath(path, paint);
	}

	/**
	 * 画文本
	 */
	private void drawText(Canvas canvas, String text, int color, float x, float y)
	{
		// Creates a new 34 px Paint on each call. getTextWidth measures with the same size, so
		// centring and right-alignment match the drawn text.
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(34);
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * 画线
	 */
	private void drawLine(Canvas canvas, int color, float x1, float y1, float x2, float y2, boolean bDash)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1);
        if(bDash)
        {
            // Dash pattern of 20 px on and 10 px off, starting at the line's first point.
            PathEffect effects = new DashPathEffect(new float[]{20,10,20,10}, 0);
            paint.setPathEffect(effects);        	
        }
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
	}
	
	/**
	 * 获取某个文本的宽度
	 */
	private float getTextWidth(String text)
	{
		Paint paint = new Paint();
		paint.setTextSize(34);
		return paint.measureText(text);
	}
}
