package se.lornedor.give.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import se.lornedor.give.R;
import se.lornedor.give.util.ContactFetchController;

/**
 * This creates a View such that it can be dragged around on the screen. Once it
 * has been created, one can move this View around to new locations. The drag
 * view is a window manager view, which ensures that it can be moved anywhere.
 */
@SuppressLint("ViewConstructor")
public class DragView extends View {

	/**
	 * Drawn by onDraw; swapped between the prepared image, a 1x1 copy and a smaller copy while
	 * hovering drop spots.
	 */
	private Bitmap mBitmap;
	/**
	 * Keeps the prepared image so onExit can restore it after onEnter swapped mBitmap.
	 */
	private Bitmap mPreparedBitmap;

	private int mRegistrationX;
	private int mRegistrationY;

	private WindowManager.LayoutParams mLayoutParams;
	private WindowManager mWindowManager;

	/**
	 * With DRAG_SCALE at 0 the scale factor below works out to 1 and the registration offsets are
	 * unchanged.
	 */
	private static final int DRAG_SCALE = 0;

	private boolean isEnter = false;
	private boolean isStatic = true;
	private Paint paint;
	private Bitmap emptyBitmap;
	private Bitmap smallBitmap;
	private Bitmap staticBitmap;

	int touchX, touchY;

	/**
	 * Construct the drag view.
	 * <p>
	 * The registration point is the point inside our view that the touch events
	 * should be centered upon.
	 * 
	 * @param context
	 *            A context
	 * @param bitmap
	 *            The view that we're dragging around.
	 * @param registrationX
	 *            The x coordinate of the registration point.
	 * @param registrationY
	 *            The y coordinate of the registration point.
	 */
	public DragView(Context context, Bitmap bitmap, int registrationX,
			int registrationY) {
		super(context);

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.TRANSPARENT);

		Matrix scale = new Matrix();
		float bitmapWidth = (float) bitmap.getWidth();
		// For a 100 px wide bitmap: (0 + 100) / 100 = 1.0, so the matrix is identity; a zero-width
		// bitmap divides 0 by 0 and gives NaN.
		float scaleFactor = ((float) DRAG_SCALE + bitmapWidth) / bitmapWidth;
		scale.setScale(scaleFactor, scaleFactor);

		mBitmap = ContactFetchController.getDragableBimap(context, bitmap);
		mPreparedBitmap = mBitmap;

		// The registration point is subtracted from the touch point in show and move, so the
		// finger stays at this spot inside the image.
		mRegistrationX = registrationX + DRAG_SCALE;
		mRegistrationY = registrationY + DRAG_SCALE;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is sized to whichever bitmap is current at measure time, so a swap to the 1x1
		// or smaller bitmap only takes effect on the next measure.
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		float scale = 1f;
		// scale is fixed at 1, so this branch never runs.
		if (scale < 0.999f) { // allow for some float error
			float width = mBitmap.getWidth();
			float dx = (width - width * scale) / 2;
			canvas.translate(dx, dx);
			canvas.scale(scale, scale);
		}

		canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the current bitmap is recycled; after a swap the others are not.
		mBitmap.recycle();
	}

	public void show(IBinder windowToken, int touchX, int touchY) {
		// The window starts with its registration point under the touch, for example touch (300,
		// 400) and registration (50, 60) place it at (250, 340).
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, touchX - mRegistrationX,
				touchY - mRegistrationY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// LEFT|TOP makes lp.x and lp.y absolute offsets from the top-left, which move relies on.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.token = windowToken;
		lp.setTitle("DragView");
		mLayoutParams = lp;
		mWindowManager.addView(this, lp);
	}

	/**
	 * Stores the touch point even when the window is held still, so the last position is always
	 * known.
	 */
	void move(int touchX, int touchY) {
		this.touchX = touchX;
		this.touchY = touchY;

		// A static drop spot holds the image in place while hovered
		if (!isEnter || !isStatic) {

			WindowManager.LayoutParams lp = mLayoutParams;
			lp.x = touchX - mRegistrationX;
			lp.y = touchY - mRegistrationY;
			mWindowManager.updateViewLayout(this, lp);

		}
	}

	@SuppressLint("NewApi")
	public void onEnter(DropSpot dropSpot) {
		// Updated on every enter so move knows whether the current spot pins the image.
		isStatic = dropSpot.isDragStatic();

		// Bitmaps are swapped only on the first enter; repeated enters without an exit are
		// ignored.
		if (!isEnter) {
			try {
				if (dropSpot.isDragStatic()) {
					// Cached on the first static enter and reused, so the size comes from the
					// first drop spot seen.
					if (staticBitmap == null)
						staticBitmap = Bitmap.createScaledBitmap(mBitmap,
								dropSpot.getWidth() - 30,
								dropSpot.getHeight() - 30, true);
					ImageView image = ((ImageView) dropSpot
							.findViewById(R.id.drop_image));

					image.setBackground(new BitmapDrawable(mBitmap));

					if (emptyBitmap == null)
						emptyBitmap = Bitmap.createScaledBitmap(mBitmap, 1, 1,
								true);

					// The drop spot now shows the image, so the dragged view becomes empty
					mBitmap = emptyBitmap;
				} else {
					// 50 px smaller in each dimension; an image 50 px wide or smaller makes
					// createScaledBitmap throw, the exception is caught and the bitmap stays
					// unchanged.
					if (smallBitmap == null)
						smallBitmap = Bitmap.createScaledBitmap(mBitmap,
								mBitmap.getWidth() - 50,
								mBitmap.getHeight() - 50, true);
					mBitmap = smallBitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when scaling failed, so a later exit still restores mPreparedBitmap.
			isEnter = true;
		}
	}

	@SuppressLint("NewApi")
	public void onExit(DropSpot dropSpot) {
		try {
			if (dropSpot.isDragStatic()) {
				ImageView iv = (ImageView) dropSpot
						.findViewById(R.id.drop_image);
				iv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}
			mBitmap = mPreparedBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even if clearing the drop image failed, so the next enter swaps again.
		isEnter = false;

	}

	void remove() {
		mWindowManager.removeView(this);
	}

}
