package se.lornedor.give.drag;

import android.view.View;

/**
 * Interface defining an object that can drag a view to another object.
 */
public interface DragSource {
    
    /**
     * Tells the drag controller whether a drag may start from this source.
     */
    boolean allowDrag();

    /**
     * Called when a drop of a view dragged from this source has completed.
     */
    void onDropCompleted(View target, boolean success);

    /**
     * Set the drag controller used by this source.
     * @param dragger
     */
    void setDragController(DragController dragger);

}
