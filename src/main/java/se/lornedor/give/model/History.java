/*
 * Wraps one order-history JSON object and reads each value only when its getter is called, so a
 * missing key shows up as null, after a printed stack trace, at that call rather than at
 * construction. The amount drives the derived values: a non-positive amount marks the entry as
 * free, which blanks the currency and replaces the tax figure. Nested transaction, option and
 * product objects are wrapped in their own model types on each call.
 */
package se.lornedor.give.model;

import org.json.JSONException;
import org.json.JSONObject;

public class History {

	private JSONObject object;
	
	public History(JSONObject object) {
		super();
		this.object = object;
	}

	/**
	 * Each call builds a fresh Tranction, so repeated calls parse again and return distinct
	 * objects.
	 */
	public Tranction getTranction() {		
		try {
			return new Tranction(object.getJSONObject("transaction"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPhone() {
		try {
			return object.getString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDelivery_zipcode() {
		try {
			return object.getString("delivery_zipcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPersonal_message() {
		try {
			return object.getString("personal_message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getLocale() {
		try {
			return object.getString("locale");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDelivery_name() {		
		try {
			return object.getString("delivery_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getObj_type() {
		try {
			return object.getString("obj_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Free entries return an empty string without reading the currency key.
	 */
	public String getCurrency() {
		try {
			return isFree() ? "" : object.getString("currency");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getId() {
		try {
			return object.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The amount is read as an int for the test and otherwise returned as its original string: 0
	 * or -5 give "FREE", and 120 gives "120".
	 */
	public String getAmount() {
		try {
			return object.getInt("amount") <= 0 ? "FREE" : object.getString("amount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public boolean isFree(){
		return getAmount().equals("FREE");
	}
	public String getDescription() {
		try {
			return object.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getCreatedAt() {		
		try {
			return object.getString("createdAt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDelivery_city() {
		try {
			return object.getString("delivery_city");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getInstructions_delivered_via() {
		try {
			return object.getString("instructions_delivered_via");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Option getOption() {
		try {
			return new Option(object.getJSONObject("option"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getFb_id() {
		try {
			return object.getString("fb_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getStatus() {
		try {
			// Upper-cases only the first character: "pending" becomes "Pending".
			String status=object.getString("status");
			status=status.substring(0,1).toUpperCase()+status.substring(1);
			return status;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Product getProduct() {
		try {
			return new Product(object.getJSONObject("product"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDelivery_address() {
		try {
			return object.getString("delivery_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getNumber() {
		try {
			return object.getString("number");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Free entries give "No Tax"; otherwise tax is a quarter of the amount, parsed as an integer
	 * and printed as a double followed by a space and the currency, so amount "120" gives "30.0 "
	 * plus the currency. A non-integer amount makes valueOf throw, which is caught and yields
	 * null.
	 */
	public String getSales_tax() {
			try {
				return isFree()? "No Tax":((Integer.valueOf(getAmount()) * 0.25) + " "+getCurrency());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Reads every transaction field at construction; the first missing key ends reading and leaves
	 * that field and all later ones null, with the exception swallowed. The raw JSON is also kept
	 * in jsonObject.
	 */
	public static class Tranction {
		JSONObject jsonObject;

		private String id;
		private String amount;
		private String updatedAt;
		private String createdAt;
		private String obj_type;
		private String currency;
		public Tranction(JSONObject jsonObject) {
			super();
			this.jsonObject = jsonObject;
			try {
				this.id=jsonObject.getString("id");
				this.amount=jsonObject.getString("amount");
				this.updatedAt=jsonObject.getString("updatedAt");
				this.createdAt=jsonObject.getString("createdAt");
				this.obj_type=jsonObject.getString("obj_type");
				this.currency=jsonObject.getString("currency");
			} catch (Exception e) {}
		}
		public String getId() {
			return id;
		}
		public String getAmount() {
			return amount;
		}
		public String getUpdatedAt() {
			return updatedAt;
		}
		public String getCreatedAt() {
			return createdAt;
		}
		public String getObj_type() {
			return obj_type;
		}
		public String getCurrency() {
			return currency;
		}
		
	}

}
