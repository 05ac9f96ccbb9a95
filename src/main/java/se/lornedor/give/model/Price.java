/*
 * Parses price entries from JSON and stores the amount as text, using the FREE marker for any
 * amount that is not positive; isFree tests for that marker.
 */
package se.lornedor.give.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Price {

    public static final String FREE = "FREE";
    private String amount;
    private String currency;

    /**
     * The currency key is read only for paid prices, so a free entry needs no currency and gets an
     * empty one. For example, amount 0 gives amount FREE and currency "".
     */
    public Price(JSONObject price) {

        try{
            setAmount(price.getInt("amount"));
            if(amount.equals(FREE) ) {
                setCurrency("");
            }
            else {
                setCurrency(price.getString("currency"));
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Price> fromJson(JSONArray objects) {
        ArrayList<Price> pricing = new ArrayList<>();

        for (int i = 0; i < objects.length(); i++) {
            try {

                pricing.add(new Price(objects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pricing;

    }

    public boolean isFree() {
        return this.amount.equals(FREE);
    }

    public String getAmount() {
        return this.amount;
    }

    /**
     * Amount 150 becomes the string "150", while 0 or -5 become FREE.
     */
    public void setAmount(int amount) {
        if( amount <=0) {
            this.amount = FREE;
        }
        else {
            this.amount = "" + amount;
        }
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency (String currency) {
        this.currency = currency;
    }



}
