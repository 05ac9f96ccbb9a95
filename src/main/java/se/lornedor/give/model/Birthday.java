/*
 * Parses a birthday reminder setting from a JSON object into fields that are read only through
 * getters.
 */
package se.lornedor.give.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Birthday {
	private long offset;
	private String message;
	private long retry_interval;
	private boolean sound;
	
	
	public Birthday(JSONObject birthday) {
		// Keys are read in order, so a missing or mistyped key stops parsing there, and every
		// later field keeps its default of null, 0 or false.
		try {
			message=birthday.getString("message");
			offset=birthday.getLong("offset");
			retry_interval=birthday.getLong("retry_interval");
			sound=birthday.getBoolean("sound");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String getMessage() {
		return message;
	}


	public long getOffset() {
		return offset;
	}


	public long getRetry_interval() {
		return retry_interval;
	}


	public boolean isSound() {
		return sound;
	}

}
