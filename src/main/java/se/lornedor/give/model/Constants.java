/*
 * Groups the keys of the private preferences file named SESSION with static helpers that read and
 * write it, plus an email helper. User data, the offset, the notification switch and the access
 * token all share that one file, so every key here must stay distinct. LOGOUT blanks the token and
 * opens the start screen.
 */
package se.lornedor.give.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.StartActivity;
import se.lornedor.give.util.GiveApplication;

public class Constants {
	
	public static  final String SESSION="SESSION";

	public static final String USER_NAME = "name";
	public static final String BIRTHDAY_JSON = "birthday_json";
	public static final String USER_ID= "id";
	public static final String  AccessToken ="access_token";
	public static final String NOTIFICATION_SETTING = "birthday_set";
	public static final String  PHONE_NO= "phone";
	public static final String  COUNTRY_CODE="country_code"; 
	public static final String OFFSET="offset";
	
	public static Set<Integer> notificationList = new HashSet<Integer>();
	
	public static void  SEND_EMAIL(Context c,String subject) {
		
		 Intent i = new Intent(Intent.ACTION_SEND);
		 // The message/rfc822 type limits the chooser to apps that handle email; if none is found,
		 // startActivity throws and a toast is shown instead.
		 i.setType("message/rfc822");
		 i.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
		 
		 i.putExtra(Intent.EXTRA_SUBJECT, subject);
		 
		 try {
			 c.startActivity(Intent.createChooser(i, "Send mail..."));
		 } catch (ActivityNotFoundException ex) {
		     Toast.makeText(c,"There are no email clients installed.",Toast.LENGTH_SHORT).show();
		}	
	}
	
	public static void  STORE_OFFSET(Context c,int offset){
		SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
		Editor editor=sharedpreferences.edit();
		editor.putInt(OFFSET, offset);
		editor.commit();
	}
	/**
	 * Writes id, country code and phone from the top level of the JSON and the name from its
	 * nested "profile" object. A missing key stores an empty string through getStringFromJson,
	 * while a missing "profile" throws, skips the name, and still commits the earlier values in
	 * finally.
	 */
	public static void  STORE_USER(Context c,JSONObject user){
		 
		Log.e("",user.toString());
		SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
		Editor editor=sharedpreferences.edit();
	try{
		editor.putString(USER_ID, getStringFromJson(user, USER_ID));
		editor.putString(COUNTRY_CODE, getStringFromJson(user, COUNTRY_CODE));
		editor.putString(PHONE_NO, getStringFromJson(user, PHONE_NO));
		
		//Profile
		editor.putString(USER_NAME, getStringFromJson(user.getJSONObject("profile"), USER_NAME));
		
		
	}catch(JSONException je){
		je.printStackTrace();
	} catch(Exception ex){
		ex.printStackTrace();
	}
		finally{
			editor.commit();
		}
	}
	
	public static void  STORE_USER(Context c,String phone){
		SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
		Editor editor=sharedpreferences.edit();
	try{
		editor.putString(PHONE_NO , phone);
	}catch(Exception ex){
		ex.printStackTrace();
	}
		finally{
			editor.commit();
		}
	}
	
	
	/**
	 * Returns the value for key, or an empty string when the lookup throws, so a missing key never
	 * escapes as an exception.
	 */
	private static String getStringFromJson(JSONObject json,String key){
		String str="";
		try {
			str=json.getString(key);
		} catch (JSONException je) {
			je.printStackTrace();
		}	
		return str;
	}

	/**
	 * Copies the stored token into GiveApplication and then asks it whether a token is present;
	 * the result is false whenever the key was never written. LOGOUT writes an empty string, so
	 * the key still exists afterwards and the answer then rests on hasAccessToken.
	 */
	public static  boolean isValidToken(Context c){
		boolean isValid=false;
		
	SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
	if(sharedpreferences.contains(Constants.AccessToken)){
		GiveApplication.setAccessToken(sharedpreferences.getString(Constants.AccessToken, null));
		if(GiveApplication.hasAccessToken())
			isValid=true;
	}
			return isValid;
		
	}
	
	/**
	 * Compares against the stored offset, which defaults to 0, and saves the new value only when
	 * it differs; with nothing stored, 0 returns false and writes nothing, while 60 stores 60 and
	 * returns true.
	 */
	public static boolean isOffsetChange(Context c,int newOffset){
		boolean isOffsetChanged=false;
		
		 SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
		 if(sharedpreferences.getInt(OFFSET, 0)!=newOffset){
			 Editor editor=sharedpreferences.edit();
			 editor.putInt(OFFSET, newOffset);
			 editor.commit();
			 isOffsetChanged=true;
		 }
		return isOffsetChanged;
	}
	
	public static void isNotify(Context c,boolean isOn){
		try{
			SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
			Editor editor=sharedpreferences.edit();
			editor.putBoolean(NOTIFICATION_SETTING, isOn);
			editor.commit();
		}catch(Exception ex){}
	}
	/**
	 * The notification switch reads as on until the setter has stored a value.
	 */
	public static boolean isNotify(Context c){
		SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
		return sharedpreferences.getBoolean(NOTIFICATION_SETTING, true);
	}

	public static void LOGOUT(Context c){
		SharedPreferences sharedpreferences = c.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
		Editor editor=sharedpreferences.edit();
		GiveApplication.setAccessToken(null);
		editor.putString(Constants.AccessToken, "");
		editor.commit();
		c.startActivity(new Intent(c, StartActivity.class));
	}
	
	
}
