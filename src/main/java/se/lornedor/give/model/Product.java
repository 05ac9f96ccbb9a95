/*
 * Turns a JSON array of products into Product models. Each product holds one media item, a list of
 * options parsed through Option.fromJson, and flags for physical and virtual delivery.
 */
package se.lornedor.give.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends baseModel {

    public boolean isVirtual = false;
    public boolean isPhysical = false;
    private Media media = null;
    private ArrayList<Option> options = null;

    /**
     * Keys are read in sequence, and a missing or mistyped key ends parsing there. Later fields
     * keep their defaults, so both flags stay false unless their keys are reached.
     */
    public Product(JSONObject product) {

        try {

            id = product.getString("id");
            setMedia( new Media(product.getJSONObject("media")));
            setOptions(Option.fromJson(product.getJSONArray("options")));
            isPhysical = product.getBoolean("physical");
            isVirtual = product.getBoolean("virtual");


        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public ArrayList<Option> getOptions() {
        return this.options;
    }
    public static ArrayList<Product> fromJson(JSONArray objects) {
        ArrayList<Product> products = new ArrayList<>();

        // An element that is not a JSON object is logged and skipped.
        for (int i = 0; i < objects.length(); i++) {
            try {

                products.add(new Product(objects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;

    }

    public Media getMedia() {
            return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

}
