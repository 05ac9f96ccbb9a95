/*
 * Lets the user add a payment card in an in-app WebView and hands the resulting URL back to the
 * caller. onCreate queues an add-card request and shows a loading dialog. On success, ApiListener
 * sets up the WebView and loads a redirect URL built from the response's id. MyWebViewClient shows
 * the dialog at each page start and hides it at each page finish; once a page's host is "cards",
 * that URL is kept in result and the activity finishes. finish() returns the URL as the "new"
 * extra with RESULT_OK, or returns RESULT_CANCELED when no such page was reached.
 */
package se.lornedor.give;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import se.lornedor.give.model.Constants;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.ErrorDialog;

public class AddCardActivity extends Activity {

    private WebView webView;
    private ProgressDialog pd;
    /**
     * Stays null until a page with host "cards" starts, so leaving any earlier makes finish()
     * report RESULT_CANCELED.
     */
    private String result;
    private Resources res;
    private RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_vew);
        res = getResources();
        webView = (WebView) findViewById(R.id.webview);
        // The queue belongs to this activity and is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);

        // Volley delivers callbacks on the main thread after onCreate returns, so pd is already
        // assigned when ApiErrorListener dismisses it.
        Api.AuthJsonObjectRequest jsObjRequest = new Api.AddCard(new ApiListener(), new ApiErrorListener());
        queue.add(jsObjRequest);
        pd = new ProgressDialog(this);
        // show() builds and shows a new indeterminate dialog, replacing the instance from the line
        // above.
        pd = ProgressDialog.show(this, "", res.getString(R.string.loading), true);
        getActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public void finish() {
        // Any exception from dismissing is ignored so the result is still set and the activity
        // still finishes.
        try {
            pd.dismiss();
        } catch (Exception e) {
        }

        // For example, pressing back before the "cards" redirect leaves result null, giving
        // RESULT_CANCELED with no data.
        if (result == null || result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("new", result);
            setResult(RESULT_OK, returnIntent);
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The controller sees every item first; the superclass result is what gets returned.
        ContactFetchController.optionItemSelected(this, item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Check AccessToken
        Constants.isValidToken(this);

        //If AccessToken is null then Goto StartActivity
        if (!GiveApplication.hasAccessToken()) {
            startActivity(new Intent(this, StartActivity.class));
            // result is not set on this path, so the caller receives RESULT_CANCELED.
            finish();

        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every navigation inside this WebView, so each page passes
            // through onPageStarted and the "cards" check.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Uri uri;
            try {
                // Shows a new dialog only when none is showing, so redirects do not stack dialogs;
                // failures are ignored.
                if (!pd.isShowing()) {
                    pd = ProgressDialog.show(AddCardActivity.this, "", res.getString(R.string.loading), true);
                }
            } catch (Exception e) {
            }
            uri = Uri.parse(url);

            // The card flow ends by redirecting to a URL whose host is "cards"
            if ("cards".equals(uri.getHost())) {
                // The full URL, query string included, is what finish() passes back.
                result = url;
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private class ApiListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The WebView is set up only once the id arrives; JavaScript is enabled for the
                // pages of the card flow.
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.setWebViewClient(new MyWebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // For example, id "42" loads API_URL + "/dibs/redirect/42"; if "id" is absent,
                // getString throws, the exception is swallowed and no page loads.
                webView.loadUrl(BuildConfig.API_URL + "/dibs/redirect/" + response.getString("id"));

            } catch (Exception e) {

            }
        }

    }

    private class ApiErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog is closed before the error is shown; the activity stays open.
            pd.dismiss();
            new ErrorDialog(AddCardActivity.this).setEroor(error);
            error.printStackTrace();

        }
    }

}
