package se.lornedor.give.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root of the home screen: hands every touch event to the DragController, which takes the
 * gesture over while a drag runs.
 */
public class DragLayer extends FrameLayout implements DragSource {

	private DragController mDragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
		dragger.setDragLayer(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController.onTouchEvent(ev);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

}
