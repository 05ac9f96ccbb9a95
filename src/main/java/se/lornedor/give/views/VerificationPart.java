/*
 * Shows the phone verification screen as a vertical LinearLayout with a code field, a verify
 * button and a resend button. A verify click sends the entered code in a Volley request. On
 * success it stores the user and access token, hands the token to GiveApplication, starts
 * HomeScreenActivity and finishes the hosting activity if one was given. A resend click requests a
 * new code for the phone kept in the SESSION preferences. A progress dialog covers each pending
 * request and is dismissed in every listener.
 */
package se.lornedor.give.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.HomeScreenActivity;
import se.lornedor.give.R;
import se.lornedor.give.model.Constants;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.GiveApplication;

public class VerificationPart extends LinearLayout implements View.OnClickListener {


    protected Button verify;
    protected Button resend;
    protected RequestQueue mQueue;
    private ProgressDialog pd;
    protected SharedPreferences session;
    private EditText code;
    private LayoutInflater inflater;
    private View view;
    private ErrorDialog errorDialog;
    private Activity activity;

    private Context context;

    /**
     * Each constructor assigns the fields init reads before calling it, and init runs only when
     * context is not null.
     */
    public VerificationPart(Context context) {
        super(context);
        this.context = context;
        if (context != null) {
            init();
        }
    }

    /**
     * The activity is kept so a successful verification can finish it, and it stays null with the
     * Context constructor.
     */
    public VerificationPart(Activity activity) {
        super(activity);
        this.context = activity;
        this.activity = activity;
        if (context != null) {
            init();
        }
    }

    public VerificationPart(Activity activity, LayoutInflater inflater) {
        super(activity);
        this.context = activity;
        this.activity = activity;
        this.inflater = inflater;
        if (context != null) {
            init();
        }
    }

    private void init() {
        errorDialog = new ErrorDialog(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setLayoutParams(params);
        setOrientation(VERTICAL);

        pd = new ProgressDialog(context);
        pd.setMessage("Verifing ...");

        // An inflater passed to the third constructor is used, and otherwise one is taken from
        // this view's context.
        if (inflater == null)
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot true adds the layout's views as children of this layout and
        // returns this layout, so view refers to this layout itself.
        view = inflater.inflate(R.layout.activity_verify, this, true);

        mQueue = Volley.newRequestQueue(context);
        session = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        verify = (Button) view.findViewById(R.id.verify_button);
        resend = (Button) view.findViewById(R.id.resend_button);
        code = (EditText) view.findViewById(R.id.verify_code);

        verify.setOnClickListener(this);
        resend.setOnClickListener(this);

        //hide resend button if no phone is stored
        if (!session.contains("phone")) {
            resend.setVisibility(GONE);
        }
    }

    /**
     * An empty code opens only the missing-field dialog and sends nothing. Otherwise the progress
     * dialog is shown before the request is queued.
     */
    private void verify() {

        String mCode = code.getText().toString();
        if (mCode.isEmpty()) {

            errorDialog.missingField("- Verification Code");

        } else {
            JSONObject reqBody = new JSONObject();
            pd.show();
            try {
                reqBody.put("code", mCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new Api.CodeRequest(reqBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pd.dismiss();
                            // The edit is committed only after the user is stored and the token is
                            // read. If either step throws, the handler returns before commit and
                            // before the home screen starts.
                            SharedPreferences.Editor edit = session.edit();
                            try {
                                Constants.STORE_USER(getContext(), response.getJSONObject("user"));
                                edit.putString("access_token", response.getString("access_token"));
                                GiveApplication.setAccessToken(response.getString("access_token"));
                            } catch (Exception e1) {
                                // Without the user or the token there is no session, so the code
                                // screen stays.
                                e1.printStackTrace();
                                return;
                            }
                            edit.commit();

                            // Finishing the activity after starting the home screen takes the code
                            // screen off the back stack. With only a Context, the code screen
                            // stays below.
                            context.startActivity(new Intent(context, HomeScreenActivity.class));
                            if(activity!=null) activity.finish();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    errorDialog.setEroor(error);
                }
            });
            mQueue.add(jsObjRequest);
        }
    }

    /**
     * Sends the stored phone with country code "se". The empty default is never reached, because
     * onClick calls this only when a phone is stored.
     */
    private void resend() {

        pd.show();
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("phone", session.getString("phone", ""));
            reqBody.put("country_code", "se");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new Api.ResendCodeRequest(reqBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Toast.makeText(context, context.getString(R.string.resend_code_tost), Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                error.printStackTrace();

                // An error without a network response, such as a timeout or no connection, shows
                // the same toast as a success. An error that carries a response goes to the error
                // dialog.
                if (error.networkResponse == null) {
                    Toast.makeText(context, context.getString(R.string.resend_code_tost), Toast.LENGTH_LONG).show();
                } else {
                    errorDialog.setEroor(error);
                }
            }
        });
        mQueue.add(jsObjRequest);
    }

    /**
     * Returns the result of inflation, which is this layout itself.
     */
    public View getView() {

        return view;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.verify_button) {
            verify();
        } else if (v.getId() == R.id.resend_button) {

            // The stored phone is checked again here at click time, because the button's
            // visibility is set only once in init.
            if (session.contains("phone")) {
                resend();
            } else {
                Toast.makeText(context, "Register your Phone No First", Toast.LENGTH_LONG).show();
            }
        }
    }
}
