/*
 * Inflates three DropSpot buttons for contacts, Facebook and phone into a given ViewGroup and
 * handles them as a unit. setupDropTarget, setOnClickListener and setOnDragListener each pass the
 * same argument to all three spots. The spots exist only when the constructor got both an activity
 * and a view group, and the other methods rely on that. The two start methods open picker
 * activities for a result with request codes 1000 and 1001, which the calling activity uses to
 * tell the results apart.
 */
package se.lornedor.give.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import se.lornedor.give.FacebookFriendPickerActivity;
import se.lornedor.give.PhoneChooserActivity;
import se.lornedor.give.R;
import se.lornedor.give.drag.DragController;
import se.lornedor.give.drag.DragLayer;
import se.lornedor.give.drag.DropSpot;

public class FooterMenu {

	private DropSpot contact;
	private DropSpot facebook;
	private DropSpot phone;
	private Activity activity;

	public FooterMenu(Activity activity,ViewGroup viewGroup){
		this.activity = activity;
		if(activity!= null && viewGroup!=null){
			init(viewGroup);
		}
	}
	public void setupDropTarget(DragLayer dragLayer,DragController dragController){
		contact.setup(dragLayer,dragController);
		facebook.setup(dragLayer,dragController);
		phone.setup(dragLayer,dragController);
	}

	public void setOnClickListener(View.OnClickListener listener){
		// A null listener is ignored, so it leaves any listeners already set in place.
		if(listener != null){
			contact.setOnClickListener(listener);
			facebook.setOnClickListener(listener);
			phone.setOnClickListener(listener);
		}
	}

	public void setOnDragListener(DragController.DragListener listener){
		if(listener != null){
			contact.setOnDragListener(listener);
			facebook.setOnDragListener(listener);
			phone.setOnDragListener(listener);
		}
	}

	public void init(ViewGroup viewGroup){
		// Inflating with a root attaches the layout to viewGroup and returns viewGroup, so the
		// lookups below search the whole group.
		View view = activity.getLayoutInflater().inflate(R.layout.footer_menu_button, viewGroup);

		contact = (DropSpot) view.findViewById(R.id.contact);
		contact.setSourceImage(R.drawable.contacts_icon);
		facebook = (DropSpot) view.findViewById(R.id.facebook);
		facebook.setSourceImage(R.drawable.facebook_icon);
		phone = (DropSpot) view.findViewById(R.id.phone);
		phone.setSourceImage(R.drawable.telephone_icon);
	}

	/**
	 * The activity passed in starts the picker and gets the result, not the one stored at
	 * construction.
	 */
	public void startContactFetchActivity(Activity activity){
		if(activity != null){
			Intent intent = new Intent(activity, PhoneChooserActivity.class);
			activity.startActivityForResult(intent, 1000);
		}
	}

	public void startFBFriendFetchActivity(Activity activity){
		if(activity != null){
			Intent intent = new Intent(activity, FacebookFriendPickerActivity.class);
			activity.startActivityForResult(intent, 1001);
		}
	}

}
