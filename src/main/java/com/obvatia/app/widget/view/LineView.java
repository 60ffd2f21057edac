/*
 * Draws a horizontal timeline of date ranges. setLimit maps a yyyyMMdd date span onto the screen
 * width minus a left margin, and setDataList turns each record's start and end dates into x
 * positions. onDraw then paints a dot at each end and a segment between them, all at y
 * LEFTPADDING. Call setLimit before setDataList, because positions use startDay and divideWidth,
 * and call setColor before drawing.
 */
package com.obvatia.app.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obvatia.app.data.YongYaoJLData;
import com.obvatia.app.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class LineView extends View {

	private String lowest;
	private String highest;
	private List<YongYaoJLData> dataList;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	private static final int LEFTMARGINT = 60;
	private static final int LEFTPADDING = 5;
	private int allWidth=0;
	private long startDay;
	private long endDay;
	private int totalDay;
	private float divideWidth;
	private Paint mPaint;
	private float[] pts;
	private float[] dotXs;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is cast to Activity, so this view must be inflated with an Activity context.
		allWidth = ScreenUtils.getScreenWidth((Activity) context)
				- ScreenUtils.dip2px(context, LEFTMARGINT);
	}

	public void setLimit(String lowest, String highest) {
		this.lowest = lowest;
		this.highest = highest;
		try {
			startDay = sdf.parse(lowest).getTime();
			endDay = sdf.parse(highest).getTime();
			// Whole days only. For example, a 10-day span and allWidth 900 give divideWidth 90.
			// Equal dates count as a one-day span, so every x stays finite.
			totalDay = (int) ((endDay - startDay) / (1000 * 3600 * 24));
			divideWidth = (float) allWidth / (float) Math.max(totalDay, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setDataList(List<YongYaoJLData> dataList) {
		this.dataList = dataList;
		int count = dataList.size();
		// pts stores x1, y1, x2, y2 per record, as Canvas.drawLines expects, while dotXs keeps
		// just the two x values.
		pts = new float[count * 4];
		dotXs = new float[count * 2];
		for (int i = 0; i < count; i++) {
			try {
				YongYaoJLData record = dataList.get(i);
				long d1 = sdf.parse(record.getYongyaoksrq()).getTime();
				long d2 = sdf.parse(record.getYongyaojsrq()).getTime();
				// For example, with divideWidth 90 and a start date three days after startDay, x
				// is 5 + 270 = 275.
				dotXs[i*2] = LEFTPADDING + divideWidth * (d1 - startDay)
						/ (3600 * 24 * 1000);
				dotXs[i*2+1] = LEFTPADDING + divideWidth * (d2 - startDay)
						/ (3600 * 24 * 1000);
				pts[4 * i] = dotXs[i*2];
				pts[4 * i + 1] = LEFTPADDING;
				pts[4 * i + 2] = dotXs[i*2+1];
				pts[4 * i + 3] = LEFTPADDING;
			} catch (Exception e) {
				e.printStackTrace();
				// Parsing stops at the first bad date, and later slots keep their zero defaults.
				break;
			}
		}
	}

	public void setColor(int mColor) {
		// drawDot and drawLines both use this paint.
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
	}

	public void drawDot(Canvas canvas, float[] dots) {
		if (dots != null) {
			for (float h : dots) {
				// The radius equals the center's y, so each dot touches the view's top edge.
				canvas.drawCircle(h, LEFTPADDING, LEFTPADDING, mPaint);
			}
		}
	}

	public void drawLines(Canvas canvas, float[] line) {
		if (line != null) {
			canvas.drawLines(line, mPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDot(canvas, dotXs);
		drawLines(canvas, pts);
	}
}
