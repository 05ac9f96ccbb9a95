/*
 * Wraps a view so it can be dragged as its own shadow. Construction pads the view by 10 pixels on
 * each side and records its current width and height as the shadow size, with the touch point at
 * the centre. startDraging then starts a drag with this builder, and onDrawShadow has the view
 * draw itself onto the shadow canvas. Exceptions thrown during setup are printed, not passed on.
 */
package se.lornedor.give.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

/**
 * Add functionality to DragShadowBuilder
 */
public class DragShadowBuilder extends View.DragShadowBuilder {
	
	public  View view;
	private int h;
	private int w;
	
	private Point touchPoint = null;
	private Point sizePoint = null;
	
	
	public DragShadowBuilder(View view){
		try{
			init(view);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public View getNewView(){
		return view;
	}
	
	/**
	 * The view is passed as the drag's local state, so drop handlers can get it back from the drag
	 * event.
	 */
	public void startDraging(View v){
		    v.startDrag(null, this, v, 1*1000);
	}
	
	private void init(View view){
		this.view = view;
		view.setPadding(10, 10, 10, 10);
		
	      // The size is read once, here. For a view that is 200 by 100, the shadow is 200 by 100
	      // with the touch point at (100, 50).
	      h = view.getHeight();
	      w = view.getWidth();
	      
	      sizePoint = new Point(w,h);
	      touchPoint = new Point(w/2, h/2);
	}
	
        
    @Override
    public void onProvideShadowMetrics(Point canvasSize, Point touchPoint) {
    	canvasSize.set(sizePoint.x, sizePoint.y);
    	touchPoint.set(this.touchPoint.x, this.touchPoint.y); 
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        Paint p = new Paint();
         
        view.draw(canvas);
    }
}
