/*
 * Shows one order's confirmation. It fetches the order named by the "orderId" extra with
 * Api.OrderList, parses the reply into History and fills the text views. A progress dialog covers
 * the screen from onCreate until either listener dismisses it or the screen is destroyed. The
 * "finish" extra decides whether back leads to the home screen.
 */
package se.lornedor.give;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import se.lornedor.give.model.Constants;
import se.lornedor.give.model.History;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.views.ErrorDialog;

public class OrderConformActivity extends Activity{
		private TextView info;
		private TextView order_no;
		private TextView date;
		private TextView mob_no;
		private TextView gift;
		private TextView recipient;
		private TextView tCost;
		private TextView sales_tex;
		private TextView status;
		private CheckBox noti;
		private Resources res;
		private ProgressDialog pd;
		private String orderId;
		private TextView message;
		private LinearLayout llPersonalMessage;
		private RequestQueue queue;

		private boolean isFinish = false;

		@Override
	    protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
				setContentView(R.layout.order_conformation_view);
				res=getResources();
				getActionBar().setDisplayHomeAsUpEnabled(true);
				pd= new ProgressDialog(this);
				// ProgressDialog.show returns a new, already shown dialog, which replaces the one
				// built on the line above.
				pd=ProgressDialog.show(this, "", res.getString(R.string.loading), true);
				pd.show();
				try {
					isFinish = getIntent().getBooleanExtra("finish",false);
				}catch (Exception e){}
				orderId = getIntent().getStringExtra("orderId");
				mob_no=(TextView)findViewById(R.id.phone_no);
				gift=(TextView)findViewById(R.id.gift);
				order_no=(TextView)findViewById(R.id.order_no);
				tCost=(TextView)findViewById(R.id.total_cost);
				sales_tex=(TextView)findViewById(R.id.sales_tex);
				date=(TextView)findViewById(R.id.date);
				status=(TextView)findViewById(R.id.status);
				recipient=(TextView)findViewById(R.id.recipient);
				message = (TextView)findViewById(R.id.order_confirm_personal_message);
				llPersonalMessage = (LinearLayout)findViewById(R.id.order_confirm_personal_message_layout);
				// Stays hidden until a reply carries a personal message.
				llPersonalMessage.setVisibility(View.GONE);
				info=(TextView)findViewById(R.id.ordert_email);

				info.setText(Html.fromHtml(res.getString(R.string.further_info_text)));
				info.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The mail subject carries whatever order number text is shown at the
						// moment of the tap.
						Constants.SEND_EMAIL(OrderConformActivity.this,"Give Feedback - ["+order_no.getText()+"]");
					}
				});

				noti=(CheckBox)findViewById(R.id.notification_checkbox);
				noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
				queue = Volley.newRequestQueue(this);

		        Api.AuthJsonObjectRequest jsObjRequest = new Api.OrderList(
		                orderId, new ApiListener(),
		                new ApiErrorListener());

				// A 10 second timeout with no retries, so a single failure goes straight to the
				// error dialog.
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, 0,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				// Adding request to request queue
				queue.add(jsObjRequest);

	    }

		@Override
		protected void onDestroy() {
			// The dialog goes with its screen, even when the order has not arrived yet.
			pd.dismiss();
			// Stops this screen's own queue so its dispatchers end together with the activity.
			queue.stop();
			super.onDestroy();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    getMenuInflater().inflate(R.menu.product, menu);
		    return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Menu items go to ContactFetchController first, and the default handling still runs
			// afterwards.
			ContactFetchController.optionItemSelected(this,item);
			return super.onOptionsItemSelected(item);

		}

		/**
		 * Dismisses the dialog, keeps the parsed order in history and shows it.
		 */
		private class ApiListener implements
				Response.Listener<JSONObject> {
			@Override
			public void onResponse(JSONObject response) {
				pd.dismiss();
				history = new History(response);
				changeText();
			}

		}

		private class ApiErrorListener implements Response.ErrorListener {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				ErrorDialog errorDialog = new ErrorDialog(OrderConformActivity.this);
				errorDialog.setEroor(error);

			}

		}

		/**
		 * Null until the first reply arrives; changeText does nothing while it is null.
		 */
		private History history;

		private void changeText(){
			if(history!=null){

				// With no phone number, the order is shown as sent to a Facebook user and the
				// delivery name goes in the phone field.
				if(history.getPhone()!=null&&!history.getPhone().trim().isEmpty()){
					mob_no.setText(history.getPhone());
				}else{
					recipient.setText("Facebook User");
					mob_no.setText(history.getDelivery_name());
				}
				gift.setText(history.getOption().getName());
				order_no.setText(history.getNumber());
				// Amount and currency share one field, e.g. amount 100 with SEK shows "100 SEK".
				tCost.setText(history.getAmount()+" "+history.getCurrency());
				sales_tex.setText(history.getSales_tax());
				// Keeps only the first ten characters of the creation time text.
				date.setText(history.getCreatedAt().substring(0, 10));
				status.setText(history.getStatus());

				if(history.getPersonal_message() != null){
					message.setText(history.getPersonal_message());
					llPersonalMessage.setVisibility(View.VISIBLE);
				}
		}

	}

	@Override
	public void onBackPressed() {
		// When opened with finish=true, back starts HomeScreenActivity and finishes this screen;
		// super.onBackPressed runs in both cases.
		if (isFinish){
			Intent intent = new Intent(OrderConformActivity.this, HomeScreenActivity.class);
			startActivity(intent);
			finish();
		}super.onBackPressed();
	}
}
