package se.lornedor.give.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: shows a DragView of the dragged view, follows the touch events that the DragLayer
 * hands over, and drops onto the DropSpot under the finger by clicking it.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	/**
	 * Told when a drag starts and when it ends, dropped or not.
	 */
	public interface DragListener {
		void onDragStart(DragController dragController, DragSource source, Object dragInfo, int dragAction);

		void onDragEnd(DragController dragController);
	}

	private Context mContext;
	private DragLayer mDragLayer;
	private DragListener mListener;
	private ArrayList<DropSpot> mDropSpots = new ArrayList<>();
	private View mTouchView;
	private boolean mDragging;
	private DragSource mSource;
	private DragView mDragView;
	private DropSpot mCurrentSpot;
	private int mRawX, mRawY;
	private Rect mRect = new Rect();

	public DragController(Context context) {
		mContext = context;
	}

	void setDragLayer(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	void addDropSpot(DropSpot spot) {
		mDropSpots.add(spot);
	}

	void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public void setTouchView(View v) {
		mTouchView = v;
	}

	/**
	 * 0 (the drag starts) hides the touched grid cell, 3 (the drag ends) shows it again.
	 */
	public void onTouchAnim(int state) {
		if (mTouchView == null)
			return;
		if (state == 0)
			mTouchView.setVisibility(View.INVISIBLE);
		else if (state == 3)
			mTouchView.setVisibility(View.VISIBLE);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (!source.allowDrag())
			return;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));

		mDragView = new DragView(mContext, b, b.getWidth() / 2, b.getHeight() / 2);
		mDragView.show(mDragLayer.getWindowToken(), mRawX, mRawY);
		mSource = source;
		mCurrentSpot = null;
		mDragging = true;
		if (mListener != null)
			mListener.onDragStart(this, source, dragInfo, dragAction);
	}

	/**
	 * Returns true while a drag runs, so the DragLayer takes the rest of the gesture.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean dragging = mDragging;
		handle(ev);
		return dragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean dragging = mDragging;
		handle(ev);
		return dragging;
	}

	private void handle(MotionEvent ev) {
		mRawX = (int) ev.getRawX();
		mRawY = (int) ev.getRawY();
		if (!mDragging)
			return;
		DropSpot spot = findDropSpot((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.move(mRawX, mRawY);
			if (spot != mCurrentSpot) {
				if (mCurrentSpot != null)
					mDragView.onExit(mCurrentSpot);
				if (spot != null)
					mDragView.onEnter(spot);
				mCurrentSpot = spot;
			}
			break;
		case MotionEvent.ACTION_UP:
			endDrag(spot);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(null);
			break;
		}
	}

	/**
	 * The spot's click tells its listener of the drop while the drag still runs.
	 */
	private void endDrag(DropSpot target) {
		if (target != null)
			target.performClick();
		if (mCurrentSpot != null)
			mDragView.onExit(mCurrentSpot);
		mDragging = false;
		mCurrentSpot = null;
		mDragView.remove();
		mDragView = null;
		mSource.onDropCompleted(target, target != null);
		if (mListener != null)
			mListener.onDragEnd(this);
	}

	/**
	 * The shown spot taking drops under the point, in the DragLayer's coordinates.
	 */
	private DropSpot findDropSpot(int x, int y) {
		for (DropSpot spot : mDropSpots) {
			if (!spot.isShown() || !spot.isVisible())
				continue;
			spot.getDrawingRect(mRect);
			mDragLayer.offsetDescendantRectToMyCoords(spot, mRect);
			if (mRect.contains(x, y))
				return spot;
		}
		return null;
	}

}
