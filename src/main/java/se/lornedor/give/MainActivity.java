/*
 * Shows a three-tab sign-up screen (register, log in, enter code) and sends a user who already
 * holds a valid token straight on to the home screen. onCreate fills the static fields that the
 * nested static fragments read: request queue, dialogs, preferences, region list and current
 * activity. It must therefore run before any fragment builds its view. The register and login tabs
 * check their form, store the entered number and post it through a Volley request, opening the
 * verification screen when the call returns. TabListener adds each tab's fragment on first
 * selection and afterwards only attaches or detaches it.
 */
package se.lornedor.give;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Region;
import se.lornedor.give.model.Validation;
import se.lornedor.give.util.Api;
import se.lornedor.give.views.ErrorDialog;
import se.lornedor.give.views.RegionAdapter;
import se.lornedor.give.views.VerificationPart;

public class MainActivity extends Activity {

	/**
	 * Latest created instance; the fragments' response callbacks start the next screen from it
	 * rather than from their own host.
	 */
	private static Activity mActivity;
	private static Context mContext;
	private static RequestQueue mQueue;
	/**
	 * This list is static and shared by the nested fragments; onCreate empties it before adding
	 * the three regions, so a second creation in the same process still lists each region once.
	 */
	private static ArrayList<Region> mRegions = new ArrayList<Region>();
	/**
	 * Shown while a register or login request is in flight; each request's success and error
	 * listeners dismiss it.
	 */
	private static ProgressDialog pd;

	private static ErrorDialog errorDialog;

	private static SharedPreferences session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        errorDialog = new ErrorDialog(this);
		// The static queue, context, dialogs and preferences are shared by the nested static
		// fragments. Each onCreate replaces all but the queue, which is made once per process on
		// the application context, so the fragments always see the latest activity's instances.
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(getApplicationContext());
		mContext = getApplicationContext();
		mActivity = this;

		session = getSharedPreferences("SESSION", MODE_PRIVATE);

		pd = new ProgressDialog(this);
		pd.setMessage("Verifing ...");

		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayShowTitleEnabled(true);

		// Tabs are added in this order, so sign-up is the first tab and, as the first one added,
		// becomes the selected tab whose fragment its TabListener creates.
		Tab tab = bar.newTab().setCustomView(getTextView(R.string.signUp))
				.setTabListener(new TabListener<RegisterFragment>(this, getString(R.string.signUp),
						RegisterFragment.class));
		bar.addTab(tab);

		tab = bar.newTab().setCustomView(getTextView(R.string.login))
				.setTabListener(new TabListener<LoginFragment>(this, getString(R.string.login),
						LoginFragment.class));
		bar.addTab(tab);

		tab = bar.newTab().setCustomView(getTextView(R.string.code))
				.setTabListener(new TabListener<CodeFragment>(this, getString(R.string.code),
						CodeFragment.class));
		bar.addTab(tab);

		// Flag name and country code differ only for the United Kingdom: the locale match uses its
		// code "GB", while its flag name is "UK".
		Region sweden = new Region();
		sweden.setCountryCode("SE");
		sweden.setFlagName("SE");
		sweden.setCountryName("Sweden");
		sweden.setCurrency("SEK");
		sweden.setCallingCode("+46");
		Region unitedKingdom = new Region();
		unitedKingdom.setCountryCode("GB");
		unitedKingdom.setFlagName("UK");
		unitedKingdom.setCountryName("United Kingdom");
		unitedKingdom.setCurrency("GBP");
		unitedKingdom.setCallingCode("+44");
		Region norway = new Region();
		norway.setCountryCode("NO");
		norway.setFlagName("NO");
		norway.setCountryName("Norway");
		norway.setCallingCode("+47");
		norway.setCurrency("NOK");

		// The stored order Sweden, Norway, United Kingdom fixes spinner positions 0, 1 and 2,
		// which the fragments' selection listeners use as indexes into this list.
		mRegions.clear();
		mRegions.add(sweden);
		mRegions.add(norway);
		mRegions.add(unitedKingdom);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so once the token is valid the user never stays
		// here; finish removes this screen from the back stack.
		if(Constants.isValidToken(this)){
			Intent intent = new Intent(this, HomeScreenActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds a tab's custom view: the given string centred in a TextView 200 pixels high.
	 */
	private TextView getTextView(int stringId) {
		TextView textView = new TextView(this);
		textView.setText(stringId);
		textView.setHeight(200);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Register tab: collects name, region and phone, checks them and posts them with Api.Register.
	 */
	public static class RegisterFragment extends Fragment {
		private View rootView;
		private EditText phone;
		private EditText name;
		private Button button;
		private Spinner regionList;

		RegionAdapter adapter;
		Region selectedRegion;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_register, container, false);
			Resources res = getResources();
			regionList = (Spinner) rootView.findViewById(R.id.registrationRegion);
			regionList.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes mRegions directly, which holds because the adapter is
					// built over the same list. Picking a region replaces whatever was typed with
					// its calling code, e.g. Norway puts "+47" in the field.
					selectedRegion = mRegions.get(position);
					phone.setText(selectedRegion.getCallingCode());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					selectedRegion = null;
				}
			});

			phone = (EditText) rootView.findViewById(R.id.registerPhone);
			name = (EditText) rootView.findViewById(R.id.registerFullName);
			button = (Button) rootView.findViewById(R.id.buttonRegisterUser);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String errors = "";
					// Each failed check appends one line, so an empty name and an empty phone give
					// "- Full name \n- Phone Number \n" in one dialog; any message at all blocks
					// the request.
					if (name.getText().toString().trim().isEmpty()) {
						errors = "- Full name \n";
					}
					if (selectedRegion == null)
						errors = errors + "- Select country \n";
					if (phone.getText().toString().trim().isEmpty()) {
						errors = errors + "- Phone Number \n";
					} else if (!Validation.isValidePhoneNumber(phone.getText().toString())) {
						errors = errors + "- " + getString(R.string.valid_phone);
					}
					if (errors.isEmpty()) {
						registerUser(name.getText().toString(), phone.getText().toString(), selectedRegion.getCountryCode());
					} else {
						errorDialog.missingField(errors);
					}
				}
			});
			adapter = new RegionAdapter(getActivity(), R.layout.country_spinner, mRegions, res);

			regionList.setAdapter(adapter);
			// Called after setAdapter so the adapter already has items to search.
			selectLocaleRegion();
			return rootView;
		}

		// Preselects the region matching the device locale
		public void selectLocaleRegion() {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				// Compares the locale's country with each upper-cased code. A device set to GB
				// selects position 2, while one whose country is not listed keeps the spinner's
				// first item, Sweden.
				if (Locale.getDefault().getCountry().equals(adapter.getItem(i).getCountryCode().toUpperCase())) {
					regionList.setSelection(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * Stores the number and shows the progress dialog before queueing the request; both
		 * listeners dismiss the dialog.
		 */
		private void registerUser(String name, String num, String country_code) {
			JSONObject reqBody = new JSONObject();
			pd.show();
			Constants.STORE_USER(mContext,num);
			try {
				// A JSONException here only skips the fields not yet put; the request is still
				// sent with the rest.
				reqBody.put("country_code", country_code);
				reqBody.put("phone", num);
				reqBody.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JsonObjectRequest jsObjRequest = new Api.Register(
					reqBody,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Hands the server's reply to STORE_USER before moving on to
							// verification.
							Constants.STORE_USER(mContext,response);
							// The latest activity starts it, as this fragment may belong to one
							// that has been recreated since the request was sent.
							mActivity.startActivity(new Intent(mActivity,VerifyCodeActivity.class));
							pd.dismiss();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pd.dismiss();
					// With no HTTP response (networkResponse null), the verification screen still
					// opens. With one, STORE_USER is called with an empty string and the error is
					// shown in the dialog.
					if(error.networkResponse==null){
						mActivity.startActivity(new Intent(mActivity,VerifyCodeActivity.class));
					}else {
						Constants.STORE_USER(mContext, "");
						errorDialog.setEroor(error);
				}}
			});

			mQueue.add(jsObjRequest);
		}
	}

	/**
	 * Login tab: the same region spinner and phone checks as the register tab, without a name,
	 * posted through Api.Login.
	 */
	public static class LoginFragment extends Fragment {

		private View rootView;
		private EditText phone;
		private Button button;
		private Spinner regionList;
		RegionAdapter adapter;
		Region selectedRegion;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_login, container, false);

			button = (Button) rootView.findViewById(R.id.buttonLoginUser);
			phone = (EditText) rootView.findViewById(R.id.loginPhone);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String errors = "";
					if (phone.getText().toString().trim().isEmpty()) {
						errors = errors + "- Phone Number " + "\n";
					} else if (!Validation.isValidePhoneNumber(phone.getText().toString())) {
						errors = errors + "- " + getString(R.string.valid_phone);
					}
					// This region check comes after the phone checks, so phone messages are listed
					// first.
					if (selectedRegion == null)
						errors = errors + "- Select country\n";
					if (errors.isEmpty()) {
						// getViewData reads selectedRegion, which is non-null here because the
						// null check above would otherwise have blocked this call.
						doRequest(getViewData());
					} else {
						errorDialog.missingField(errors);
					}
				}
			});

			Resources res = getResources();
			regionList = (Spinner) rootView.findViewById(R.id.loginRegion);
			regionList.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedRegion = mRegions.get(position);
					phone.setText(selectedRegion.getCallingCode());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					selectedRegion = null;
				}
			});

			adapter = new RegionAdapter(getActivity(), R.layout.country_spinner, mRegions, res);

			regionList.setAdapter(adapter);
			selectLocaleRegion();
			return rootView;
		}

		// Preselects the region matching the device locale
		public void selectLocaleRegion() {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				if (Locale.getDefault().getCountry().equals(adapter.getItem(i).getCountryCode().toUpperCase())) {
					regionList.setSelection(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * Builds the login body from the phone text and the selected region's country code.
		 */
		private JSONObject getViewData(){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("phone", phone.getText().toString());
				jsonObj.put("country_code", selectedRegion.getCountryCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObj;
		}

		private void doRequest(JSONObject reqBody){
			pd.show();
			try {
				// The number is read back from the body that getViewData built, not from the
				// field.
				Constants.STORE_USER(mContext,reqBody.getString("phone"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest jsObjReq = new Api.Login(
					reqBody,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Constants.STORE_USER(mContext, response);
							mActivity.startActivity(new Intent(mActivity, VerifyCodeActivity.class));
							pd.dismiss();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pd.dismiss();
					error.printStackTrace();
					// Same split as in registration: with no HTTP response verification still
					// opens, while an HTTP error calls STORE_USER with an empty string and shows
					// the dialog.
					if(error.networkResponse==null){
						mActivity.startActivity(new Intent(mActivity,VerifyCodeActivity.class));
					}else {
						Constants.STORE_USER(mContext,"");
						errorDialog.setEroor(error);
					}
				}});
			mQueue.add(jsObjReq);
		}
	}

	/**
	 * Code tab: its whole view comes from VerificationPart, built on the latest activity.
	 */
	public static class CodeFragment extends Fragment {

		private EditText code;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return new VerificationPart(mActivity,inflater).getView();
		}
	}


	/**
	 * Inner, not static, class with one instance per tab, holding that tab's fragment and the tag
	 * it is stored under in the fragment manager.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
			// A recreated activity gets back the fragment it had under this tag; it stays detached
			// until its tab is selected, so no second one is added over it.
			mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
			if (mFragment != null && !mFragment.isDetached())
				mActivity.getFragmentManager().beginTransaction().detach(mFragment).commit();
		}

		/**
		 * Reselecting the tab already shown changes nothing.
		 */
		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
		}

		/* The following are each of the ActionBar.TabListener callbacks */

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				// Goes into the activity's root content view under the tab's tag, which the
				// constructor uses to find it again after recreation; the ActionBar commits the
				// transaction.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			// mFragment stays null until the first selection, unless the constructor found one by
			// its tag.
			if (mFragment != null) {
				// Detach the fragment, because another one is being attached
				ft.detach(mFragment);
			}
		}

	}
}
