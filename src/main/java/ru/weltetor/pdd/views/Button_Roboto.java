/*
 * A Button that draws its text in Roboto Light, loaded from assets through Utils. Outside the
 * layout editor, on API 12 and later, it also shrinks to 90% while pressed. Each constructor calls
 * init before applying the typeface.
 */
package ru.weltetor.pdd.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import ru.weltetor.pdd.util.Utils;

public class Button_Roboto extends Button {
	public Button_Roboto(Context context) {
		super(context);
		init(context);
		setTypeface("font/Roboto-Light.ttf");
	}

	public Button_Roboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setTypeface("font/Roboto-Light.ttf");
	}

	public Button_Roboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		setTypeface("font/Roboto-Light.ttf");
	}

	/**
	 * Static, so every instance shares one interpolator instead of allocating its own.
	 */
	protected static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

	@TargetApi(14)
	protected void init(Context context) {
		// Edit mode skips the animation for the layout preview, and animate() is only available
		// from API 12. Below that level the button stays static.
		if(!isInEditMode() && Build.VERSION.SDK_INT >= 12) {
			// The duration is set once on the view's property animator, and every later animate()
			// call in the listener reuses it.
			animate().setDuration(100);
			// Shrink the button while pressed, restore its size on release
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						animate().setInterpolator(DECELERATE_INTERPOLATOR).scaleX(0.9f).scaleY(0.9f);
						break;
					// A release and a cancelled gesture both restore the scale.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						animate().setInterpolator(DECELERATE_INTERPOLATOR).scaleX(1).scaleY(1);
						break;
					}
					// Returning false leaves the event unconsumed, so the button's normal pressed
					// state and click handling still run.
					return false;
				}
			});
		}
	
	}
	/**
	 * Skipped in edit mode, so the preview never reaches Utils to load an asset font.
	 */
	public void setTypeface(String assetsFontName) {
		if(!isInEditMode())
			setTypeface(Utils.getTypeface(assetsFontName));
	}

}
