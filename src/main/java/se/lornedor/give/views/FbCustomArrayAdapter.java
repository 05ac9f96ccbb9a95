/*
 * Lists Contact rows, each with the contact's name and a picture loaded off the main thread.
 * getView sets the name at once, then starts an AsyncTask that downloads contact.getImg(), crops
 * it with ContactFetchController, and puts the result in the row's ImageView once it arrives. Rows
 * are read from the list reference kept by the constructor.
 */
package se.lornedor.give.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import se.lornedor.give.R;
import se.lornedor.give.model.Contact;
import se.lornedor.give.util.ContactFetchController;

public class FbCustomArrayAdapter extends ArrayAdapter<ArrayList<Contact>> {

	
	private ArrayList<Contact> list;
	private LayoutInflater mInflater;
		
	public FbCustomArrayAdapter(Context context,ArrayList values) {
		super(context,R.layout.fb_picker_item,values);
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = values;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// A new row is inflated on every call, and the recycled view passed in is replaced.
		view = mInflater.inflate(R.layout.fb_picker_item, parent, false);
		
		final Holder holder = new Holder(position,view);
		final Contact contact = list.get(position);
		holder.textView.setText(contact.getName());
		
		new AsyncTask<Holder, Void, Bitmap>(){
			private Holder rowHolder;
			@Override
			protected Bitmap doInBackground(Holder... params) {
				rowHolder = params[0];
				// Both the download and the crop run on the background thread, so the UI thread
				// only sets the finished bitmap.
				return ContactFetchController.getCroppedBitmap(
														ContactFetchController.getBitmapFromUrl(contact.getImg())
														);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// The image view is made visible only once a bitmap has been delivered for this
				// row.
				if(rowHolder.position == position){
					rowHolder.imageView.setVisibility(View.VISIBLE);
					rowHolder.imageView.setImageBitmap(result);
				}
			}
			
		}.execute(holder);
		
		return view;
	}
	
	private static class Holder {
		public int position;
		public TextView textView;
		public ImageView imageView;
		
		public Holder(int position,View v){
			this.position = position;
			this.textView = (TextView) v.findViewById(R.id.name);
			this.imageView =  (ImageView) v.findViewById(R.id.image);
		}
	}
}
