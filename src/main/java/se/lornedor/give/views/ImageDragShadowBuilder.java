/*
 * Builds drag shadows from an image. fromResource and fromDrawable both lead to fromBitmap, which
 * passes the bitmap through ContactFetchController.getDragableBimap and wraps the result in a
 * BitmapDrawable bounded to its own size. A null bitmap gives null instead of a builder. Instances
 * come only from these factories, because the constructor is private.
 */
package se.lornedor.give.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import se.lornedor.give.util.ContactFetchController;

/**
 * A drag shadow builder class that draws just a single image.
 */
public class ImageDragShadowBuilder extends View.DragShadowBuilder {

	private Drawable shadow;
	private Bitmap bitmap;

	private ImageDragShadowBuilder() {
		super();
	}

	public static View.DragShadowBuilder fromResource(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// The cast expects a bitmap resource. Any other drawable type throws ClassCastException.
		return fromDrawable(context,(BitmapDrawable) drawable);
	}

	public static View.DragShadowBuilder fromBitmap(Context context, Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		ImageDragShadowBuilder builder = new ImageDragShadowBuilder();
		builder.bitmap = ContactFetchController.getDragableBimap(context, bmp);
		builder.shadow = new BitmapDrawable(context.getResources(), builder.bitmap);
		builder.shadow.setBounds(0, 0, builder.shadow.getMinimumWidth(), builder.shadow.getMinimumHeight());
		return builder;
	}

	public static View.DragShadowBuilder fromDrawable(Context context,BitmapDrawable drawable) {
		return fromBitmap(context,drawable.getBitmap());
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		shadow.draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		shadowSize.x = shadow.getMinimumWidth();
		shadowSize.y = shadow.getMinimumHeight();
		// A 120 by 80 shadow is held at (60, 40), its centre.
		shadowTouchPoint.x = shadowSize.x / 2;
		shadowTouchPoint.y = shadowSize.y / 2;
	}

}
