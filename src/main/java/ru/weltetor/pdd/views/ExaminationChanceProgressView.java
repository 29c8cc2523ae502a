/*
 * Draws a ring showing the examination chance, taken as a percentage from UserStatistics. A white
 * arc covers the chance and a faint dark arc covers the rest. The ring is sized from the measured
 * width and height and centred in the view.
 */
package ru.weltetor.pdd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ru.weltetor.pdd.data.UserStatistics;
import ru.weltetor.pdd.util.Utils;

public class ExaminationChanceProgressView extends View {
	public ExaminationChanceProgressView(Context context) {
		super(context);
	}

	public ExaminationChanceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExaminationChanceProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected final RectF	drawRect	= new RectF();
	protected final Paint	paint		= new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int strokeWidth = Utils.dpToPx(30);
		// The stroke is centred on the oval's edge, so removing one stroke width keeps the thick
		// line inside the smaller side. For example, a 300px-wide view with a 90px stroke gives a
		// 210px diameter.
		int diameter = Math.min(getMeasuredWidth(), getMeasuredHeight()) - strokeWidth;
		int x = getMeasuredWidth() / 2;
		int y = getMeasuredHeight() / 2;
		drawRect.set(x - diameter / 2, y - diameter / 2, x + diameter / 2, y + diameter / 2);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0x11000000);
		paint.setStrokeWidth(strokeWidth);

		// Each percent is 3.6 degrees, so 25 gives 90. The editor preview shows a half ring.
		int angle = isInEditMode() ? 180 : (int)(3.6 * UserStatistics.getExaminationChance());
		// An angle of -90 is the top of the ring. With a chance of 25, the grey arc runs from 0
		// clockwise for 270 degrees, back to the top.
		canvas.drawArc(drawRect, angle - 90, 360 - angle, false, paint);
		paint.setColor(0xFFFFFFFF);
		// The negative sweep runs counter-clockwise from the same point back to the top. The white
		// arc therefore fills clockwise from the top for the chance's share.
		canvas.drawArc(drawRect, angle - 90, -angle, false, paint);
	}

}
