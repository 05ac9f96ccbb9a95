/*
 * Builds option models from parsed JSON: fromJson turns each array element into an Option, and the
 * constructor reads the id, name, media list, pricing list, description and title in that order.
 * Media and pricing are parsed by their own fromJson helpers, so each option carries its own list
 * of prices and media items.
 */
package se.lornedor.give.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Option extends baseModel {
    private String option_title;
    private  String description;
    private String name;
    private ArrayList<Price> pricing;
    private ArrayList<Media> media;

    /**
     * Fields are set in the order their keys are read. A missing or mistyped key throws and stops
     * the sequence, so fields read before it keep their values and fields after it stay null.
     */
    public Option(JSONObject option) {

        try{
            setId(option.getString("id"));
            setName(option.getString("name"));
            setMedia(Media.fromJson(option.getJSONArray("media")));
            setPricing(Price.fromJson(option.getJSONArray("pricing")));
            setDescription(option.getString("description"));
            setTitle(option.getString("option_title"));

        }
        catch (JSONException e) {

        }


    }

    public static ArrayList<Option> fromJson(JSONArray objects) {
        ArrayList<Option> options = new ArrayList<>();

        // An element that is not a JSON object is logged and skipped, so the result can be shorter
        // than the input array.
        for (int i = 0; i < objects.length(); i++) {
            try {
                options.add(new Option(objects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return options;
    }

    public void setTitle(String option_title) {
        this.option_title =option_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.option_title;
    }

    public void setPricing (ArrayList<Price> pricing) {
        this.pricing = pricing;
    }

    public ArrayList<Price> getPricing() {
        return this.pricing;
    }

    public ArrayList<Media> getMedia() { return this.media; }

    public void setMedia(ArrayList<Media> media) { this.media = media;  }

    public void setName (String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
