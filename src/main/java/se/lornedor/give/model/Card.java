/*
 * Holds a stored payment card built from a JSON object, with every value kept as a string and read
 * only through getters.
 */
package se.lornedor.give.model;

import org.json.JSONObject;

public class Card {
	 private String  card_id;  
	  private String  card_type; 
	  private String createdAt; 
	  private String expiration_date;
	 
	  private String  masked_number; 
	  private String  updatedAt; 
	  private String  obj_type; 
	  private String  user;  
	  private String  vault;  
	
	/**
	 * Fields are read one by one and any exception is swallowed, so the first missing key leaves
	 * that field and every field read after it null; updatedAt is read last.
	 */
	public  Card(JSONObject c){
		try{
			// The JSON key "id" fills card_id.
			this.card_id=c.getString("id");
			this.card_type=c.getString("card_type");
			this.createdAt=c.getString("createdAt");
			this.expiration_date=c.getString("expiration_date");
			this.masked_number=c.getString("masked_number");
			this.obj_type=c.getString("obj_type");
			this.user=c.getString("user");
			this.vault=c.getString("vault");
			this.updatedAt=c.getString("updatedAt");
			}catch(Exception ex){}
	}

	public String getCard_id() {
		return card_id;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getCard_type() {
		return card_type;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getExpiration_date() {
		return expiration_date;
	}

	public String getMasked_number() {
		return masked_number;
	}

	public String getVault() {
		return vault;
	}

	public String getUser() {
		return user;
	}

	public String getObj_type() {
		return obj_type;
	}
	
	
}
