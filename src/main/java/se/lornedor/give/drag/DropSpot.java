package se.lornedor.give.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import se.lornedor.give.R;

/**
 * A target that a dragged product can be dropped on; a drop clicks it.
 */
public class DropSpot extends FrameLayout {

	private DragController mDragController;
	private boolean mDragStatic = true;
	private boolean mVisible = true;

	public DropSpot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DropSpot(Context context, View content) {
		super(context);
		addView(content);
	}

	public void setup(DragLayer dragLayer, DragController dragController) {
		mDragController = dragController;
		dragController.addDropSpot(this);
	}

	/**
	 * A static spot holds the dragged image in its drop_image while hovered.
	 */
	public void setDragStatic(boolean dragStatic) {
		mDragStatic = dragStatic;
	}

	public boolean isDragStatic() {
		return mDragStatic;
	}

	/**
	 * Whether the spot takes drops.
	 */
	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setSourceImage(int resId) {
		((ImageView) findViewById(R.id.drop_image)).setImageResource(resId);
	}

	public void setOnDragListener(DragController.DragListener listener) {
		mDragController.setDragListener(listener);
	}

}
