/*
 * Lays the about text out around a logo: the part beside the image goes into tv_right and the rest
 * into tv_bottom. A pre-draw listener reads the image's measured size once. Then drawImageViewDone
 * estimates a character count, refines it with measureText and trims it until tv_right fits within
 * the image's line span.
 */
package com.pelviza.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.R;

public class AboutsFragment extends BaseFragment{
	View view;
	/**
	 * Guards the pre-draw listener so the text split runs only on the first draw; later draws pass
	 * straight through.
	 */
	boolean imageMeasured = false;
	int screenWidth = 0;
	TextView tv_right;
	TextView tv_bottom;
	int count = 0;
	float textTotalWidth = 0;
	float textWidth = 0;

	static final String text = "   示例机构是一家专业致力于全民人文素质培养，以文化教育、文学艺术和古籍典藏类产品为主的内容提供商及产品运营商，凭借多元化立体销售网络，在纸质图书、报刊、数字出版等全媒介，实现了创意策划、设计制作、广告发行的全产业链运营。";
	
	Paint paint = new Paint();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = null;
		if (m_context != null) {
			view = LayoutInflater.from(m_context).inflate(
					R.layout.about_us, null);
			tv_right = (TextView) view.findViewById(R.id.test_tv_right);
			tv_bottom = (TextView) view.findViewById(R.id.test_tv_bottom);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.test_image);
			imageView.setImageResource(R.drawable.about_logo);

			screenWidth = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			textWidth = tv_right.getTextSize();
			paint.setTextSize(textWidth);
			
			// Waits 50 ms before hooking the listener; the image size is read inside onPreDraw,
			// after layout has measured it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewTreeObserver vto = imageView.getViewTreeObserver();
					vto.addOnPreDrawListener(new OnPreDrawListener() {
						public boolean onPreDraw() {
							if (!imageMeasured) {
								imageMeasured = true;
								int height = imageView.getMeasuredHeight();
								int width = imageView.getMeasuredWidth();
								drawImageViewDone(width, height);
							}
							// Returns true so the current draw goes ahead.
							return imageMeasured;
						}
					});
				}
			}, 50);
			ret = view;
		}
		return ret;
	}
	private void drawImageViewDone(int width, int height) {
		// 获取一行文字高度
		int textLineHeight = tv_right.getLineHeight();
		// 图片占用行数
		int ImageLineCount = (int) Math.ceil(height / (double) textLineHeight);
		// 估算文字能够放入的区域
		float fit_width = screenWidth - width - tv_right.getPaddingLeft()
				- tv_right.getPaddingRight();
		// Counts characters per line, assuming each is as wide as the text size. For example, with
		// a 1080 screen, a 400 image and paddings of 20 each, fit_width is 640, or 16 characters
		// at size 40. An image 200 high with 48-pixel lines spans ceil(4.17) = 5 lines, so count
		// starts at 80.
		int line_count = (int) (fit_width / textWidth);
		count = ImageLineCount * line_count;
		textTotalWidth = count * textWidth;
		// 根据文字宽度重新计算count
		measureText();
		tv_right.setText(text.substring(0, count));
		// 超出图片占用行数时逐字回退
		while (tv_right.getLineCount() > ImageLineCount) {
			count--;
			tv_right.setText(text.substring(0, count));
		}
		// Top padding is the total height of those lines minus the image height, for example 5*48
		// - 200 = 40 pixels.
		tv_bottom.setPadding(0, textLineHeight * ImageLineCount - height, 0, 0);
		tv_bottom.setText(text.substring(count));
	}
	/**
	 * Adds characters while the measured width falls at least one text-size short of
	 * textTotalWidth. It stops once the gap is under one character or the whole text is in.
	 */
	private void measureText() {
		// The clamp keeps substring within the text. For example, count 80 measuring 2900 against
		// a target of 3200 at size 40 gives needAdd 7, so the next pass tries 87.
		count = Math.min(count, text.length());
		String tempText = text.substring(0, count);
		float width = paint.measureText(tempText);
		int needAdd = (int) ((textTotalWidth - width) / (textWidth));
		if (needAdd > 0 && count < text.length()) {
			count+=needAdd;
			measureText();
		}
	}
}
