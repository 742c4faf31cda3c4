/*
 * Custom view that draws a filled, anti-aliased circle centred in its bounds, with radius pointW
 * pixels and a colour parsed from the color string.
 */
package com.pelviza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/*
 * 在视图中心绘制一个实心小圆点
 */
public class MyPointView extends View {

	public int pointW = 20;// 圆点半径,默认为20
	public String color = "#ffffff";// 圆点颜色 默认为白色

	public MyPointView(Context context) {
		super(context);
	}

	/**
	 * Unlike setColor this does not invalidate, so a new radius shows only on the next redraw.
	 */
	public void setPointW(int pointW) {
		this.pointW = pointW;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// parseColor throws IllegalArgumentException for a string it cannot parse, such as one
		// without the leading #.
		paint.setColor(Color.parseColor(color));
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, pointW,
				paint);
		super.onDraw(canvas);
	}

	public void setColor(String color) {
		this.color = color;
		invalidate();// 刷新画布
	}
}
