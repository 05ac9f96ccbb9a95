/*
 * Collects the fields of a purchase in one string map keyed by the wire names in
 * PURCHASE_PARAMETERS, then serializes and checks them. Setters write into the map and getters
 * read it through getValue, so a field that was never set reads as an empty string. getJsonObject
 * builds the request body from the key set chosen by getField, and validation checks the stricter
 * set from getRequireField. Both choose between Facebook fields and phone based on
 * instructions_delivered_via, so set that field before calling either method.
 */
package se.lornedor.give.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /**
     * Holds every purchase field; a later put for the same key overwrites the earlier value.
     */
    private  HashMap<String, String> values = new HashMap<>();

    /**
     * Returns an empty string for absent keys, which lets validation treat unset and empty fields
     * the same way.
     */
    private String getValue(String key) {
        if( values.containsKey(key) ) {
            return values.get(key);
        }

        return "";
    }

    public String getProductId() {
       return getValue(PURCHASE_PARAMETERS.PRODUCT);
    }

    public void setProductId(String productId) {
        values.put(PURCHASE_PARAMETERS.PRODUCT, productId);
    }


    public String getOptionId() {
        return getValue(PURCHASE_PARAMETERS.OPTION);
    }

    public void setOptionId(String optionId) {
        values.put(PURCHASE_PARAMETERS.OPTION, optionId);
    }


    public String getCard() {
        return getValue(PURCHASE_PARAMETERS.CARD);
    }

    public void setCard(String card) {
        values.put(PURCHASE_PARAMETERS.CARD,card);
    }


    public String getPersonal_message() {
        return getValue(PURCHASE_PARAMETERS.PERSONAL_MESSAGE);
    }

    public void setPersonal_message(String personal_message) {
        values.put(PURCHASE_PARAMETERS.PERSONAL_MESSAGE, personal_message);
    }

    public String getDelivery_method() {
        return getValue( PURCHASE_PARAMETERS.DELIVERY_METHOD);
    }


    public void setDelivery_method(String delivery_method) {
        values.put(PURCHASE_PARAMETERS.DELIVERY_METHOD, delivery_method );
    }


    public String getInstructions_delivered_via() {
        return getValue(PURCHASE_PARAMETERS.INSTRUCTION_DELIVERED_VIA);
    }

    public void setInstructions_delivered_via(String instructions_delivered_via) {
        values.put(PURCHASE_PARAMETERS.INSTRUCTION_DELIVERED_VIA, instructions_delivered_via );
    }

    public String getFb_id() {
        return getValue(PURCHASE_PARAMETERS.FB_ID);
    }

    public void setFb_id(String fb_id) {
        values.put(PURCHASE_PARAMETERS.FB_ID, fb_id);
    }

    public String getFb_token() {
        return getValue(PURCHASE_PARAMETERS.FB_TOKEN);
    }

    public void setFb_token(String fb_token) {
        values.put(PURCHASE_PARAMETERS.FB_TOKEN, fb_token);
    }



    public String getPhone() {
        return getValue(PURCHASE_PARAMETERS.PHONE) ;
    }

    public void setPhone(String phone) {
        values.put(PURCHASE_PARAMETERS.PHONE, phone);
    }



    public String getEmail() {
        return getValue(PURCHASE_PARAMETERS.EMAIL);
    }

    public void setEmail(String email) {
        values.put(PURCHASE_PARAMETERS.EMAIL, email);
    }


    public String getDelivery_name() {
        return getValue( PURCHASE_PARAMETERS.NAME);
    }


    public void setDelivery_name(String delivery_name) {
        values.put( PURCHASE_PARAMETERS.NAME, delivery_name);

    }

    public String getDelivery_address() {
        return getValue( PURCHASE_PARAMETERS.DELIVERY_ADDRESS);
    }


    public void setDelivery_address(String delivery_address) {
        values.put( PURCHASE_PARAMETERS.DELIVERY_ADDRESS, delivery_address);
    }

    public String getDelivery_zipcode() {
        return getValue(PURCHASE_PARAMETERS.DELIVERY_ZIPCODE);

    }


    public void setDelivery_zipcode(String delivery_zipcode) {
        values.put(PURCHASE_PARAMETERS.DELIVERY_ZIPCODE, delivery_zipcode);
    }

    public String getDelivery_city() {
        return getValue(PURCHASE_PARAMETERS.CITY);
    }


    public void setDelivery_city(String delivery_city) {
        values.put(PURCHASE_PARAMETERS.CITY, delivery_city);
    }



    /**
     * Only keys from getField are written, each with its current value or an empty string when
     * unset. The body therefore always has phone, name, product, option, delivery method,
     * delivery-via and personal message keys. Address keys appear only when requireAddressFields
     * is true, and Facebook keys only when delivery-via equals facebook.
     */
    public JSONObject getJsonObject(boolean requireAddressFields) {

        JSONObject jsonObject = new JSONObject();

        boolean isFb = getInstructions_delivered_via().equals(DELIVERY_METHOD.FACEBOOK);
        Set<String> paramList = PURCHASE_PARAMETERS.getField(requireAddressFields, isFb);

        for(Iterator<String> it = paramList.iterator(); it.hasNext(); ) {
            String key = it.next();

            // With card set to FREE the card key is left out entirely; with card unset it is still
            // sent, as an empty string.
            if (key.equals(PURCHASE_PARAMETERS.CARD)) {
                // no card is sent for free items
                if (!getValue(PURCHASE_PARAMETERS.CARD).equals("FREE"))
                    try {
                        jsonObject.put(key, getValue(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            } else {
                try {
                    jsonObject.put(key, getValue(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject;
    }

    /**
     * Returns an empty string when every required field passes; otherwise it returns one line per
     * problem, each made of " - ", the label and a newline. The line order follows HashSet
     * iteration and is not fixed.
     */
    public String validation(boolean physical) {

        List<String> errors = new ArrayList<>();

        boolean isFb = getInstructions_delivered_via().equals(DELIVERY_METHOD.FACEBOOK);

        String errorValidate = "";

        // Passing physical adds the name and address fields; Facebook delivery requires fb_id and
        // fb_token instead of phone.
        Set<String> paramList = PURCHASE_PARAMETERS.getRequireField(physical, isFb);

        for(Iterator<String> it = paramList.iterator(); it.hasNext(); ) {
            String key = it.next();

            // The phone must also pass the length check in Validation, while other keys only need
            // a non-empty value. For example, "12345" adds the "phone number" label.
            if(key.equals(PURCHASE_PARAMETERS.PHONE)) {
                if(getValue(PURCHASE_PARAMETERS.PHONE).isEmpty()
                        || !Validation.isValidePhoneNumber(getValue(PURCHASE_PARAMETERS.PHONE))) {
                    errors.add(PURCHASE_PARAMETERS.errorMessage.get(PURCHASE_PARAMETERS.PHONE));
                }
            }
            else {
                if(getValue(key).isEmpty()) {
                    errors.add(PURCHASE_PARAMETERS.errorMessage.get(key));
                }
            }
        }

        // For example, delivery via sms with phone and card unset yields the "phone number" and
        // "Credit card" lines, in either order.
        if(!errors.isEmpty()) {
            errorValidate = "";
            for(int i = 0; i < errors.size(); i++) {
                errorValidate +=" - " + errors.get(i) + "\n";
            }

        }

        return errorValidate;


    }

    /**
     * Values compared against instructions_delivered_via; only FACEBOOK changes which fields are
     * sent and required.
     */
    public static class DELIVERY_METHOD {
        public static  final String FACEBOOK = "facebook";
        public static final String EMAIL = "email";
        public static  final String PHYSICAL = "physical";
        public static  final String SMS = "sms";
    }



    /**
     * Wire names used as map keys, JSON keys and error-message keys, so all three stay aligned.
     */
    public static class PURCHASE_PARAMETERS {
        public static String FB_ID = "fb_id";
        public static String FB_TOKEN = "fb_token";
        public static String PHONE = "phone";
        public static String DELIVERY_ADDRESS = "delivery_address";
        public static String DELIVERY_ZIPCODE = "delivery_zipcode";
        public static String CITY = "delivery_city";
        public static String PRODUCT = "product";
        public static String OPTION = "option";
        public static String CARD = "card";
        public static String NAME = "delivery_name";
        public static String PERSONAL_MESSAGE = "personal_message";
        public static String DELIVERY_METHOD = "delivery_method";
        public static String INSTRUCTION_DELIVERED_VIA = "instructions_delivered_via" ;
        public static String EMAIL = "email";

        /**
         * Maps each key to the label that validation prints. Every key getRequireField can return
         * has an entry, so no null label is added.
         */
        public static final HashMap<String, String> errorMessage;
        static {
            errorMessage = new HashMap<>();

            errorMessage.put(PRODUCT, "select at least one product");
            errorMessage.put(OPTION,"select at least one option of product");
            errorMessage.put(CARD, "Credit card");
            errorMessage.put(FB_ID, "facebook id");
            errorMessage.put(FB_TOKEN,"facebook token");
            errorMessage.put(PHONE,"phone number");

            errorMessage.put(DELIVERY_ADDRESS,"delivery address");
            errorMessage.put(DELIVERY_ZIPCODE, "zip code");
            errorMessage.put(CITY, "delivery city");
            errorMessage.put(NAME, "delivery name");
            errorMessage.put( PERSONAL_MESSAGE, "personal message");
            errorMessage.put(DELIVERY_METHOD, "delivery method");
            errorMessage.put(INSTRUCTION_DELIVERED_VIA, "instructions delivered via");
            errorMessage.put(EMAIL, "email");



        }
        /**
         * Facebook delivery requires fb_id and fb_token, and any other method requires phone. Name
         * and the three address keys are added when requireAddressFields is true, and product,
         * option, card, delivery-via and delivery method are always added. Personal message and
         * email are never required.
         */
        public static Set<String> getRequireField (boolean requireAddressFields, boolean viaFcebook) {
            Set<String> fields = new HashSet<>();

            if ( viaFcebook ) {
                fields.add(FB_ID);
                fields.add(FB_TOKEN);
            } else {
                fields.add(PHONE);
            }

            if ( requireAddressFields ) {
                fields.add(NAME);
                fields.add(DELIVERY_ADDRESS);
                fields.add(DELIVERY_ZIPCODE);
                fields.add( CITY );
            }

            fields.add(PRODUCT);
            fields.add( OPTION );
            fields.add(CARD);
            fields.add(INSTRUCTION_DELIVERED_VIA);
            fields.add( DELIVERY_METHOD );

            return fields;

        }


        /**
         * Unlike getRequireField, phone and name are always included, name is not tied to the
         * address flag, and personal message is added; email is never sent.
         */
        public static Set<String> getField (boolean requireAddressFields, boolean viaFcebook) {
            Set<String> fields = new HashSet<>();

            if ( viaFcebook ) {
                    fields.add(FB_ID);
                    fields.add(FB_TOKEN);
            }
            if ( requireAddressFields ) {
                    fields.add(DELIVERY_ADDRESS);
                    fields.add(DELIVERY_ZIPCODE);
                    fields.add( CITY );
            }

            fields.add( PHONE );
            fields.add(NAME);
            fields.add( PRODUCT );
            fields.add ( OPTION );
            fields.add( CARD );
            fields.add(INSTRUCTION_DELIVERED_VIA);
            fields.add(DELIVERY_METHOD);
            fields.add( PERSONAL_MESSAGE );
            return fields;
        }

    }






}
