/*
 * A title-less themed dialog with a message, a title and one button that dismisses it. Callers
 * either fill the text through the setters and show the dialog themselves, or use missingField or
 * oopsView, which take the title and button label from string resources and show it. setEroor maps
 * a Volley error by HTTP status: a 400 body is decoded as UTF-8 and its JSON "message" is shown
 * through oopsView, and a 401 calls Constants.LOGOUT. Any other status, or an error without a
 * network response, shows nothing.
 */
package se.lornedor.give.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.R;
import se.lornedor.give.model.Constants;

public class ErrorDialog extends Dialog{
		
		
		private Context context;
	
		private TextView msgText;
		private TextView titleView;
		private Button dismis;
	
	    public ErrorDialog(Context context) {
	        super(context,R.style.Theme_Dialog);
	        this.context = context;
	        // requestWindowFeature has to come before setContentView, because Android rejects
	        // feature requests once content has been added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.error_view);
	        
	        msgText = (TextView) findViewById(R.id.error_msg);
	        titleView = (TextView) findViewById(R.id.error_title);
	        
	        dismis = (Button) findViewById(R.id.dismiss);
	        dismis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					dismiss();
				}
			});
	    }
	    
	    public void setMessage(String message){
	    	msgText.setText(message);
	    }
	    
	    public void setTitleName(String title){
	    	titleView.setText(title);
	    }
	    
	    public void setButtonName(String text){
	    	dismis.setText(text);
	    }
	    
	    public void setEroor(VolleyError error){
	    	// When there is no HTTP response at all, nothing is shown.
	    	if(error.networkResponse!=null){ 
	    		switch (error.networkResponse.statusCode) {
				case 400:
					String responseBody = "";
					if(error.networkResponse.statusCode == 400){
						try {
							responseBody = new String( error.networkResponse.data, "UTF-8" );
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							// If decoding fails, this break leaves the switch before parsing, so
							// no dialog appears.
							break;
						}
					}
					
					ERROR_400(responseBody);
					break;
				case 401:
					Constants.LOGOUT(context);
					break;
				default:
					
					break;
				}
	    	}
	    }
	    /**
	     * A body such as {"message":"Email taken"} shows "Email taken" under the oops title. A
	     * body that is not JSON, or has no "message" key, is dropped silently and nothing is
	     * shown.
	     */
	    private void ERROR_400(String error){
	    	try {
				JSONObject object = new JSONObject(error);
				String msg = object.getString("message");
				oopsView(msg);
			} catch (JSONException e) {
			}
	    }
	    private void ERROR_401(String error){
	    	try {
				JSONObject object = new JSONObject(error);
				String msg = object.getString("message");
				oopsView(msg);
			} catch (JSONException e) {
			}
	    }
	    public void missingField(String msg){
	    	setMessage(msg);
	    	setTitleName(context.getString(R.string.error_missing_title));
	    	setButtonName(context.getString(R.string.error_dismis_button));
	    	show();
	    }
	    public void oopsView(String msg){
	    	setMessage(msg);
	    	setTitleName(context.getString(R.string.error_oops_title));
	    	setButtonName(context.getString(R.string.error_ok_button));
	    	show();
	    }
}
