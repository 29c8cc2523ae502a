/*
 * A LinearLayout that shows road-sign images loaded from asset GIFs. The constructors only centre
 * the content and set padding. A caller then passes sign ids to init(String[]), which picks the
 * orientation and requests each image through Utils.asyncGetDrawable. Each image is appended when
 * its callback delivers a drawable, so the children follow callback order.
 */
package ru.weltetor.pdd.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.util.Utils;

public class SignesView extends LinearLayout {
	public SignesView(Context context) {
		super(context);
		init(context);
	}

	public SignesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(11)
	public SignesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		setGravity(Gravity.CENTER);
		setPadding(getResources().getDimensionPixelSize(R.dimen.half_activity_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.half_activity_vertical_margin), getResources().getDimensionPixelSize(R.dimen.half_activity_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.half_activity_vertical_margin));
	}

	/**
	 * Existing children are never removed, so calling this twice adds a second set of images.
	 */
	public void init(String signes[]) {
		// More than three signs are stacked in a column; three or fewer sit side by side.
		setOrientation(signes.length > 3 ? VERTICAL : HORIZONTAL);
		for(final String sign : signes) {
			// The id must contain a dot with an integer before it, or substring or parseInt
			// throws. For "3.24" the group is 3 and the path is html/signes/03/3.24.gif.
			int group = Integer.parseInt(sign.substring(0, sign.indexOf('.')));
			Utils.asyncGetDrawable(String.format("html/signes/%02d/%s.gif", group, sign), new Utils.IGetAssetsDrawableCallback() {
				@Override
				public void onLoad(Drawable drawable) {
					// A sign whose image fails to load is simply left out.
					if(drawable != null) {
						ImageView imageView = new ImageView(getContext());
						// In a row, zero width with weight 1 splits the width equally between the
						// signs. In a column, each image wraps its content and the weight shares
						// out spare height.
						LayoutParams layoutParams = new LayoutParams(getOrientation() == HORIZONTAL ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams.weight = 1;
						imageView.setLayoutParams(layoutParams);
						imageView.setPadding(getResources().getDimensionPixelSize(R.dimen.half_activity_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.half_activity_vertical_margin), getResources().getDimensionPixelSize(R.dimen.half_activity_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.half_activity_vertical_margin));
						imageView.setImageDrawable(drawable);
						addView(imageView);
					}
				}
			});
		}
	}
}
