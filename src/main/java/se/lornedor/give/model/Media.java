/*
 * Holds a media URL parsed from JSON; fromJson turns a JSON array into a list of these objects.
 */
package se.lornedor.give.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media {

	private String url;

	public Media(JSONObject media) {
		try {
			setUrl(media.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static  ArrayList<Media> fromJson(JSONArray jsonObjects) {
		ArrayList<Media> medias = new ArrayList<Media>();
		// Elements that are not JSON objects are skipped, while an object without "url" still
		// yields a Media whose url is null.
		for (int i = 0; i < jsonObjects.length(); i++) {
			try {
				medias.add(new Media(jsonObjects.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return medias;
	}
}
