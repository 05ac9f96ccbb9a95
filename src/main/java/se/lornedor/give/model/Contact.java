/*
 * Represents one person to give to, built from a phone-book entry, a Facebook JSON record or a
 * Bundle, with type recording the source. Bundles carry a contact between screens: getBundle
 * writes the keys that the Bundle constructor reads back, including "res" for type and "data" for
 * the URI. Getters for text fields turn null into an empty string, except getBday.
 */
package se.lornedor.give.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact  implements Comparable <Contact>{

	private int type;
	private String phone;
	private String id;
	private String name;
	private String img;
	private String fName;
	private String lName;
	private String bday;
	private String fbToken;
	private Uri uri;
	
	/**
	 * Number of phone rows found for a phone-book contact; it stays 0 for other sources and for
	 * contacts without a number.
	 */
	private int noOfContact=0;
	
	public int getNoOfContact() {
		return noOfContact;
	}
	/**
	 * Writes every field except fbToken, and adds the URI only when it is set.
	 */
	public Bundle getBundle() {
		
		Bundle bundle = new Bundle();
		bundle.putInt("res", this.type);
		bundle.putString("name", this.name);
		bundle.putString("img", this.img);
		bundle.putString("id", this.id);
		bundle.putString("phone", this.phone);
		bundle.putString("first_name", this.fName);
		bundle.putString("last_name", this.lName);
		bundle.putString("bday", this.bday);
		if(uri!=null)
		bundle.putString("data",uri.toString());
		return bundle;
	}
	
/**
 * Fills a caller-supplied Bundle but leaves out type, URI and token, so any values the Bundle
 * already holds under those keys stay as they were.
 */
public Bundle getBundle(Bundle bundle) {
		
		bundle.putString("name", this.name);
		bundle.putString("img", this.img);
		bundle.putString("id", this.id);
		bundle.putString("first_name", this.fName);
		bundle.putString("phone", this.phone);
		bundle.putString("last_name", this.lName);
		bundle.putString("bday", this.bday);
		return bundle;
	}

	/**
	 * Same as getBundle() plus the token under "fb_token", which the Bundle constructor reads back
	 * into fbToken.
	 */
	public Bundle getBundle(String fbToken) {
		Bundle bundle = getBundle();
		bundle.putString("fb_token", fbToken);
		return bundle;
	}

	public Contact(int type){
		this.type= type;
	}
	
	public Contact(Bundle bundle) {
		this.type = bundle.getInt("res");
		this.fName = bundle.getString("first_name");
		this.lName = bundle.getString("last_name");
		this.img = bundle.getString("img");
		this.id = bundle.getString("id");
		this.name = bundle.getString("name");
		this.phone= bundle.getString("phone");
		this.fbToken= bundle.getString("fb_token");
		this.bday=bundle.getString("bday");
		// If parsing throws, uri stays null.
		try{
		this.uri=Uri.parse(bundle.getString("data"));
		}
		catch(Exception ex){}
	}

	/*
	 * Loads the contact at the given URI from the contacts provider
	 */
	public Contact(ContentResolver cr,Uri contactUri){
		this.uri=contactUri;
		this.type=1000; // phone book contact
		Cursor cur = cr.query(contactUri, null, null, null, null);
		// If the URI matches no row, every field except uri and type stays unset.
		if(cur.moveToFirst()){
			StringBuffer name = new StringBuffer(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)).trim());
			
			try{
				
				// Splits the trimmed display name at its first space: "Ann Lee Smith" gives first
				// name "Ann" and last name "Lee Smith". With no space, indexOf returns -1,
				// substring throws, and the catch uses the whole name as the first name with an
				// empty last name.
				this.setfName(name.substring(0,name.indexOf(" ")));
				this.setlName(name.substring(name.indexOf(" ")+1));
	            this.setName(name.toString());
	         }
	         catch(Exception ex){
	        	 this.setName(name.toString());
	        	 this.setfName(name.toString());
	        	 this.setlName("");
	         }
			 this.setId(cur.getLong(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID))+"");
			 this.setImg(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
			// The phone table is queried by this contact's id only when HAS_PHONE_NUMBER is
			// positive; the count of matching rows is kept, and the number in the first row
			// becomes the phone.
			if (Integer.parseInt(cur.getString(
	                cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	            Cursor pCur = cr.query(
	                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                    null,
	                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
	                    new String[]{this.getId()}, null);
	             noOfContact=pCur.getCount();
	            				 
	            if (pCur.moveToNext()) {
	            	this.setPhone(pCur.getString(pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)));
	            }
	            pCur.close();
	        }
		}
		cur.close();
		
	}
	
	/**
	 * Loads the contact as above, then replaces the phone that was looked up with the given one.
	 */
	public Contact(ContentResolver cr, Uri contactData, String phone) {
		this(cr,contactData);
		this.setPhone(phone);
	}
	public String getPhone() {
		return this.getVal(phone);
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getId() {
		return this.getVal(id);
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return this.getVal(name);
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return this.getVal(img);
	}
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Orders contacts by the raw name field using case-sensitive String.compareTo, so sorting puts
	 * uppercase initials before lowercase ones.
	 */
	@Override
	public int compareTo(Contact another) {
		return this.name.compareTo(another.name);
	}
	
	private String getVal(String name){
		if(name==null)
			return "";
		else
			return name;
	}
	public String getfName() {
		return this.getVal(fName);
	}
	public void setfName(String fName) {
		this.fName = fName;
	}
	public String getlName() {
		return this.getVal(lName);
	}
	public void setlName(String lName) {
		this.lName = lName;
	}
	/**
	 * Requires name, id, first_name, last_name and picture.data.url; any missing one throws
	 * JSONException to the caller.
	 */
	public Contact(JSONObject _json) throws JSONException{
			this.setType(1001); // Facebook contact
			this.setName(_json.getString("name"));
			this.setId(_json.getString("id"));
			this.setfName(_json.getString("first_name"));
			this.setlName(_json.getString("last_name"));
			this.setImg(_json.getJSONObject("picture").getJSONObject("data").getString("url"));
	}
	
	
	public String getFbToken() {
		return getVal(fbToken);
	}
	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}
	public String getBday() {
		return bday;
	}
	public void setBday(String bday) {
		this.bday = bday;
	}
	
	
	
}
