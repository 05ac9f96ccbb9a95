/*
 * Lets the user pick one phone number of a contact and returns it to the caller. Given a contact
 * URI in the "data" extra it lists that contact's numbers at once; otherwise it opens the system
 * contact picker first. A picked contact is listed when getNoOfContact reports more than one, and
 * is returned directly otherwise. setContact fills noList and one clickable row per number, keyed
 * by the same index used as the row's view id, so onClick can map a tap back to a number. finish
 * builds the result from the incoming extras plus "res", "phone_no" and "data" once OK is set;
 * otherwise the caller gets RESULT_CANCELED.
 */
package se.lornedor.give;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import se.lornedor.give.model.Contact;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.GiveApplication;

public class PhoneChooserActivity extends Activity implements View.OnClickListener{
	private LinearLayout     mainLayout;
	private LayoutInflater   inflater;
	private TextView         nameTextView;
	/**
	 * Phone numbers keyed by row position starting at 0; the same key is the clicked row's view
	 * id.
	 */
	private Map<Integer,String> noList = new HashMap<Integer, String>();
	private String              phone_no = null;
	private Bundle              extras ;
	/**
	 * Request code for the picker and also the "res" value returned: 1000 when a picked contact
	 * was returned without a list, 1004 once the list screen was shown.
	 */
	private int                 res = 1000 ;
	/**
	 * Set only when a result should be sent; finish reads it to choose between RESULT_OK and
	 * RESULT_CANCELED.
	 */
	private boolean             OK = false;
	private Uri                 uri = null;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    extras = getIntent().getExtras();
	    if(extras == null){
	    	extras = new Bundle();
	    }
	    // Uri.parse throws NullPointerException when the "data" extra is absent, which leaves uri
	    // null and sends the flow to the picker.
	    try{
	      uri = Uri.parse(extras.getString("data"));
	    }catch(NullPointerException e){}
	    if (uri != null) {
		      setView(uri);
		    } else {
		      Intent intent  = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		      startActivityForResult(intent, res);
		    }
		}
	
	private void setView(Uri uri){
		setContentView(R.layout.phone_choose);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    // Marks that the list screen is showing, so the returned "res" is 1004.
	    res = 1004 ;
	    inflater     = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mainLayout   = (LinearLayout)findViewById(R.id.main_layout);
	    nameTextView = (TextView)findViewById(R.id.name);
	    setContact(getContentResolver(), uri);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode)
	  {
	  case (1000) :
		  // A missing result Intent or data string ends in a caught NullPointerException, leaving
		  // uri null so the activity closes as cancelled.
		  if (resultCode == Activity.RESULT_OK) {
			  try{
				  uri = Uri.parse(data.getDataString());
			  }catch(NullPointerException e){}
			  if(uri == null){
				  finish();
			  }else{
				  Contact contact = new Contact(getContentResolver(), uri);
				  // Example: a contact for which getNoOfContact gives 3 gets the list screen; one
				  // for which it gives 1 returns at once with res 1000 and no "phone_no".
				  if(contact.getNoOfContact() > 1){
					  res = 1004 ;
					  setView(Uri.parse(data.getDataString()));
				  }else{
					  res = 1000;
					  OK = true;
					  finish();
				  }
	      
			  }
	      
		  }else{
		    finish();
		  }
		    break;
	  }
	}
	
	private View getLayout(int position , String title , String no){
		View view = inflater.inflate(R.layout.phone_item, null);
		LinearLayout detailLayout = (LinearLayout)view.findViewById(R.id.phone_layout);
		// The row's id is its position, which onClick uses as the key into noList.
		detailLayout.setId(position);
		detailLayout.setOnClickListener(this);
		TextView titleTV = (TextView) view.findViewById(R.id.phone_title);
		titleTV.setText(title);
		TextView noTV = (TextView) view.findViewById(R.id.phone_no);
		noTV.setText(no);
		return view;
	}

  public void setContact(ContentResolver cr, Uri data){
    Cursor c = cr.query(data, null, null, null, null);
    String phoneNumber            = null;
    String phoneType              = null;
    int i = 0;

    // When the URI yields no row, nothing is shown and the cursor is just closed.
    if (c.moveToFirst()) {
      StringBuffer contactName  = new StringBuffer(
                                      c.getString(c.getColumnIndexOrThrow(
                                      ContactsContract.Contacts.DISPLAY_NAME)
                                  ) . trim());
      nameTextView.setText(contactName.toString());
      String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

      // HAS_PHONE_NUMBER is read as a string and parsed; only a positive value triggers the phone
      // query for this contact's id.
      if (Integer.parseInt(hasNumber) > 0) {
        Cursor p = cr.query(
                          ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                          null,
                          ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                          new String[] { "" +  c.getLong( c.getColumnIndexOrThrow(ContactsContract.Contacts._ID))},
                          null);
        while (p.moveToNext()) {
          phoneNumber   = p.getString(p.getColumnIndex(
                              ContactsContract.CommonDataKinds.Phone.NUMBER));
          // The type label comes from the Phone helpers, using the TYPE and LABEL columns of the
          // phone row.
          phoneType     = (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                  this.getResources(),
                                  p.getInt(p.getColumnIndex(
                                      ContactsContract.CommonDataKinds.Phone
                                          .TYPE)),
                                      p.getString(p.getColumnIndex(
                                              ContactsContract.CommonDataKinds.Phone
                                                  .LABEL)));
          noList.put(i, phoneNumber);
          mainLayout.addView(getLayout(i , phoneType , phoneNumber));
          i++;
        }
        p.close();
      }
    }
    c.close();
  }

  @Override
  public void onClick(View v) {
	 // v.getId() is the position set in getLayout, so tapping the second row looks up key 1.
	 phone_no = noList.get(v.getId());
	 OK = true;
	 finish();
  }
	
	  @Override
	  public void finish(){
	    // uri is non-null whenever OK is true, since OK is set only after a contact URI was
	    // obtained.
	    if(OK){
	      Intent returnIntent = new Intent();
	      // The caller's own extras come back too, with these keys added to the same bundle.
	      extras.putInt("res", res);
	      if(phone_no != null){
	         extras.putString("phone_no", phone_no);
	      }
	      extras.putString("data",uri.toString());
	      returnIntent.putExtras(extras);
	        setResult(RESULT_OK, returnIntent);
	    }else{
	      setResult(RESULT_CANCELED);
	    }
	    super.finish();
	  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

      ContactFetchController.optionItemSelected(this, item);
      return super.onOptionsItemSelected(item);
  }
  @Override
  protected void onResume() {
      super.onResume();
      // Without an access token the user is sent to MainActivity and this screen closes, returning
      // RESULT_CANCELED unless a choice was already made.
      if(!GiveApplication.hasAccessToken()){
          startActivity(new Intent(this,MainActivity.class));
          finish();
      }
  }
}
