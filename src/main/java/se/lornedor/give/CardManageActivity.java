/*
 * Shows the user's saved cards in a list and lets the user add or delete them. onCreate adds an
 * "Add Card" footer button, binds CardAdapter to the shared cards list and queues the card-list
 * request, whose listener refills that list. The footer button requests an id and opens the
 * redirect URL in an outside app. When the activity gets a new intent, the query parameters of its
 * data URL are sent in a second add-card request, and the card that comes back is appended. Each
 * row's Holder asks for confirmation before sending a delete request, then removes the card on
 * success. Every change edits cards and then calls notifyDataSetChanged.
 */
package se.lornedor.give;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.model.Card;
import se.lornedor.give.model.Constants;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.ErrorDialog;

public class CardManageActivity extends Activity {

    private final int ADD_CARD_CODE = 1497;
    private final String default_browse = "com.google.android.browser";
    /**
     * This is the single list that the adapter, the request listeners and the delete callbacks all
     * read and change; getView indexes it by position.
     */
    private ArrayList<Card> cards = new ArrayList<Card>();
    private ListView listView;
    private RequestQueue queue;
    private CardAdapter cardAdapter;
    /**
     * Built as a field initializer, before onCreate; its listener uses cardAdapter, which is safe
     * only because onCreate sets the adapter before it queues this request.
     */
    Api.CardDetail cardsListJsonObjectRequest = new Api.CardDetail(new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {

            try {

                // A count of 0 only shows a toast and leaves the list as it was; a positive count
                // clears the list and rebuilds it from "results".
                int count = jsonObject.getInt("count");

                if (count > 0) {
                    cards.clear();
                    JSONArray lists = jsonObject.getJSONArray("results");
                    for (int i = 0; i < lists.length(); i++) {
                        cards.add(new Card(lists.getJSONObject(i)));
                        cardAdapter.notifyDataSetChanged();
                    }

                } else {
                    ContactFetchController.customeTost(CardManageActivity.this, "Card List is Empty", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }, new ApiErrorListener());

    public static JSONObject getQueryParams(String url) {


        JSONObject object = null;
        try {
            object = new JSONObject();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    // Keys outside this list are dropped; for a repeated key, the last value
                    // overwrites the earlier ones.
                    String[] strings = {"ticket", "ticketStatus", "cardNumberMasked",
                            "cardTypeName", "expMonth", "expYear"};

                    for (int i = 0; i < strings.length; i++) {
                        if (strings[i].equals(key)) {
                            object.put(key, value);
                            break;
                        }
                    }


                }

            }
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(ex);
        } catch (JSONException e) {
            e.printStackTrace();
            // When a JSON error occurs, the caller receives null instead of a partial object.
            object = null;
        }
        return object;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_manage_view);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.card_manage_list);
        queue = Volley.newRequestQueue(this);

        // Built in code instead of a layout; setHeight takes pixels, so 105 is not scaled for
        // screen density.
        Button add_card = new Button(CardManageActivity.this);
        add_card.setBackgroundResource(R.drawable.frame1);
        add_card.setText("Add Card");
        add_card.setTextColor(getResources().getColor(R.color.text_header_color));
        add_card.setHeight(105);

        // The footer is added before setAdapter, which older Android versions require for a
        // ListView.
        listView.addFooterView(add_card);

        cardAdapter = new CardAdapter(this, cards);
        listView.setAdapter(cardAdapter);

        add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a fresh request, so repeated taps open the browser once per
                // response.
                queue.add(new Api.AddCard(new AddCardApiListener(), new ApiErrorListener()));
            }
        });

        // Queued last, after the adapter exists, so the response's notifyDataSetChanged calls have
        // something to notify.
        queue.add(cardsListJsonObjectRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Expects the intent to carry a data URL, such as the one the add-card web flow ends on;
        // the card that comes back is handled by ApiListener.
        Api.AuthJsonObjectRequest jsObjRequest = new Api.AddCard(getQueryParams(intent.getData().toString()), new ApiListener(), new ApiErrorListener());
        queue.add(jsObjRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check AccessToken
        Constants.isValidToken(this);

        //If AccessToken is null then Goto StartActivity
        if (!GiveApplication.hasAccessToken()) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Reports RESULT_OK whether or not any card changed, including when leaving through
        // onResume.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ContactFetchController.optionItemSelected(this, item);

        return super.onOptionsItemSelected(item);
    }

    private class ApiErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Used by the list request and by both add-card requests; errors only show a dialog
            // and change no data.
            new ErrorDialog(CardManageActivity.this).setEroor(error);
        }
    }

    private class AddCardApiListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            String url;

            try {
                // Uses the same "/dibs/redirect/<id>" URL as AddCardActivity, but opens it with
                // ACTION_VIEW in whatever app handles it; a missing id or a missing handler app is
                // silently ignored.
                url = BuildConfig.API_URL + "/dibs/redirect/" + response.getString("id");
                Intent internetIntent = new Intent(Intent.ACTION_VIEW);
                internetIntent.setData(Uri.parse(url));
                startActivity(internetIntent);

            } catch (Exception e) {
            }

        }
    }

    private class ApiListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            // Appends at the end with no duplicate check, so getting the same card twice shows two
            // rows.
            Card card = new Card(response);
            cards.add(card);
            cardAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Rows read from cards directly by position; the footer button is not part of this adapter.
     */
    private class CardAdapter extends ArrayAdapter<ArrayList<Card>> {

        private LayoutInflater mInflater;

        /**
         * values is the cards list itself, so the adapter's count follows every change made to
         * cards.
         */
        public CardAdapter(Context context, ArrayList values) {

            super(context, R.layout.card_manage_item, values);
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one exists, but always builds a new Holder, so the
            // delete listener is rebound to this position.
            if (view == null)
                view = mInflater.inflate(R.layout.card_manage_item, parent, false);

            Holder holder = new Holder(position, view);
            Card card = cards.get(position);
            // Set after the Holder constructor runs; the delete callback reads id when it is
            // clicked, so it sees this card's id.
            holder.id = card.getCard_id();
            holder.card_no.setText(card.getMasked_number());

            view.setTag(holder);

            return view;
        }
    }

    private class Holder {

        TextView card_no;
        Button delete_button;
        int pos;
        String id;

        private AlertDialog.Builder builder;

        /**
         * Each Holder keeps its own dialog builder; a click only sets the message and shows it.
         */
        public Holder(final int pos, View view) {
            this.pos = pos;
            builder = new AlertDialog.Builder(CardManageActivity.this);
            builder.setTitle("Confirm");
            // The button labelled "Yes" runs the deletion; the "No" button does nothing except
            // close the dialog.
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The Card object is taken when the user confirms and captured, so a
                    // successful response removes that object even if rows have moved since then.
                    final Card card = cards.get(Holder.this.pos);
                    Api.AuthJsonObjectRequest cardDeleteJsonObjectRequest = new Api.RemoveCard(id, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Removes the card that was confirmed, wherever its row is by now.
                            ContactFetchController.customeTost(CardManageActivity.this, "Card delete Successfully", Toast.LENGTH_LONG).show();
                            cards.remove(card);
                            cardAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // The card is still saved, so its row stays and the error is shown.
                            new ErrorDialog(CardManageActivity.this).setEroor(error);
                        }
                    });
                    queue.add(cardDeleteJsonObjectRequest);
                }
            });

            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            card_no = (TextView) view.findViewById(R.id.card_no);
            delete_button = (Button) view.findViewById(R.id.card_delete);
            delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The message shows the masked number currently displayed in this row.
                    builder.setMessage("Do you want to Delete? \n" + card_no.getText() + " card");
                    builder.create().show();

                }
            });

        }
    }
}
