/*
 * A TextView that applies Roboto Light from assets in every constructor. It also offers a
 * background setter that keeps the current padding.
 */
package ru.weltetor.pdd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.weltetor.pdd.util.Utils;

public class TextView_Roboto extends TextView {


	public TextView_Roboto(Context context) {
		super(context);
		setTypeface("font/Roboto-Light.ttf");
	}

	public TextView_Roboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface("font/Roboto-Light.ttf");
	}

	public TextView_Roboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface("font/Roboto-Light.ttf");
	}

	public void setTypeface(String assetsFontName) {
		if(!isInEditMode())
			setTypeface(Utils.getTypeface(assetsFontName));
	}

	/**
	 * A background drawable can carry its own padding, which replaces the view's padding. The four
	 * values are saved first and restored afterwards.
	 */
	public void setBackgroundResourceAndKeepPadding(int resId) {
		int top = getPaddingTop();
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		setBackgroundResource(resId);
		setPadding(left, top, right, bottom);
	}
}
