package se.lornedor.give.views;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.lornedor.give.R;
import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Contact;
import se.lornedor.give.util.DateUtility;

/**
 * Shows a prompt naming the first contact whose birthday falls soon, and records the yes/no answer
 * through Constants.isNotify.
 */
public class BirthdayView implements View.OnClickListener {
	private Context context;
    private Button yes;
    private Button no;
    private View view;
    private TextView textView;
    
    public static final int UPCOMING_COUNT = 50;
    
    public BirthdayView(Context context){
    	this.context = context;
    }
    
    /**
     * Does nothing when listener is null. The view starts hidden and only becomes visible once a
     * birthday is found.
     */
    public void fetchView(LayoutInflater inflator,final OnBirthdayFindListener listener){
    	if(listener != null){
	    	view = inflator.inflate(R.layout.birthday_layout, null);
	    	yes = (Button) view.findViewById(R.id.yes);
	    	no = (Button) view.findViewById(R.id.no);
	    	textView = (TextView) view.findViewById(R.id.birthday_name);
	    	view.setVisibility(View.GONE);
	    	
	    	Date date = new Date();
	    	// Keys use "MM-dd" so that they compare as text against the month-day part of a stored
	    	// yyyy-MM-dd birthday.
	    	String format = "MM-dd";
	        SimpleDateFormat formatter = new SimpleDateFormat(format);
	    	String todayDate = formatter.format(date);
	    	
	    	// Date.setDate rolls into the next month or year, so today plus 14 days can be in
	    	// January while today is in December; the query then runs on over the new year.
	    	date.setDate(date.getDate()+14);
	    	
	    	String tillDate = formatter.format(date);

	    	// Passing 1 limits the query to a single contact, the one named in the prompt.
	    	fetchBirthdayList(1, listener,todayDate,tillDate);
    	}
    }
    
    private void setName(String name){
     	textView.setText(context.getString(R.string.birthday1)+" "+name+" "+context.getString(R.string.birthday2));
     	yes.setOnClickListener(this);
     	no.setOnClickListener(this);
     	view.setVisibility(View.VISIBLE);
    }

	@Override
	public void onClick(View clickedView) {
		view.setVisibility(View.GONE);
		if(clickedView.getId() == R.id.yes){
			Constants.isNotify(context, true);
		}else{
			Constants.isNotify(context, false);
		}
	}
	
	/**
	 * Public entry point. It asks for up to count contacts over a 24-day window, with dates formatted
	 * by DateUtility.
	 */
	public void fetchBirthdayList(final int count,final OnBirthdayFindListener listener){
		
    	DateUtility dateUtility = new DateUtility();
    	Date date = new Date();
    	String todayDate = dateUtility.getDateFormate(date) ;
    	
    	// Late December plus 24 days gives an early-January end key; the query runs on over the
    	// new year.
    	date.setDate(date.getDate()+24);
    	
    	String tillDate = dateUtility.getDateFormate(date) ;
    	
    	fetchBirthdayList(count, listener, todayDate, tillDate);
    	
	}
	
	private void fetchBirthdayList(final int count,final OnBirthdayFindListener listener,String todayDate,String tillDate){
    	// The query runs when there is a listener, or when no listener is given but the stored
    	// notify flag is set.
    	if(listener!=null || Constants.isNotify(context)){
	    	new AsyncTask<Integer, Void, List<Contact>>(){
				@Override
				protected List<Contact> doInBackground(Integer... params) {
					ArrayList<Contact> list = new ArrayList<Contact>();
					// A window whose end sorts before its start runs over the new year, so it is
					// queried as two ranges: to the year's end, then from the year's start.
					if (tillDate.compareTo(todayDate) < 0) {
						addBirthdays(list, params[0], todayDate, "12-31");
						if (list.size() < params[0])
							addBirthdays(list, params[0], "01-01", tillDate);
					} else {
						addBirthdays(list, params[0], todayDate, tillDate);
					}
					return list;
				}

				private void addBirthdays(ArrayList<Contact> list, int max, String todayDate, String tillDate) {
					Uri empEventUri = ContactsContract.Data.CONTENT_URI;
					
					String[] projectionEventData = new String[]{
						ContactsContract.CommonDataKinds.Event.CONTACT_ID,	
						ContactsContract.Data.DATA1,
						ContactsContract.Contacts.LOOKUP_KEY, };
					// birthday events whose month-day (substr of yyyy-MM-dd) lies in the range
					Cursor cur = context.getContentResolver().query(empEventUri, 
							projectionEventData, 
							ContactsContract.Data.MIMETYPE+"= ? AND "+
							ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
							+" AND substr("+ContactsContract.CommonDataKinds.Event.DATA1+",6) >= ? AND substr("+ContactsContract.CommonDataKinds.Event.DATA1+",6) <= ?"
	
							, 
							new String[]{ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, todayDate, tillDate }, 
							"substr("+ContactsContract.CommonDataKinds.Event.DATA1+",6)");	

					// The loop stops after max contacts. The rows come in month-day order,
					// so these are the nearest birthdays.
					while (cur.moveToNext()) {
						
						int i = cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
						String lookup_key = cur.getString(i);
						i = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
						String contact_id = cur.getString(i);
						
						StringBuilder uriBuilder = new StringBuilder();
						// Builds a contacts lookup URI from the lookup key and contact id, which
						// is the form Contact reads the person from.
						uriBuilder.append("content://com.android.contacts/contacts/lookup/");
						uriBuilder.append(lookup_key);
						uriBuilder.append("/");
						uriBuilder.append(contact_id);
						Uri uri =  Uri.parse(uriBuilder.toString());

				        Contact contact = new Contact(context.getContentResolver(), uri);
				        i = cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA1);
						contact.setBday(cur.getString(i));
						list.add(contact);
						if(list.size() >= max){
							break;
						}
					}
					cur.close();
				}
				
				@Override
				protected void onPostExecute(List<Contact> result) {
					super.onPostExecute(result);
					// Only the first, earliest result gets its name shown. An empty result leaves
					// the view hidden and the listener uncalled.
					if(view!=null && !result.isEmpty()){
						setName(result.get(0).getName());
					}
					
					if(listener != null && !result.isEmpty()){
						listener.OnBirthdayFind(result,view,Constants.isNotify(context));
					}
				}
				
			}.execute(count);
    	}
    }
	
	public interface OnBirthdayFindListener{
		void OnBirthdayFind(List<Contact> list,View view,boolean isNotify);
	}
}
