/*
 * Lets the user pick a Facebook friend and returns that friend as a contact. onCreate registers
 * this activity as the friend-list listener of the Facebook helper, binds the adapter to contacts,
 * asks for the "user_friends" permission and starts the fetch. onFriendList fills and sorts the
 * list on code 0, opens a new session and fetches again on code 190, and finishes otherwise.
 * Tapping a row stores the contact and finishes. finish() returns the contact's bundle, built with
 * the session access token, as RESULT_OK, or returns RESULT_CANCELED when no row was tapped.
 * Activity results and saved state are forwarded to the helper.
 */
package se.lornedor.give;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Response;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Contact;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.Facebook;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.FbCustomArrayAdapter;

public class FacebookFriendPickerActivity extends Activity implements AdapterView.OnItemClickListener, Facebook.OnFriendListListener {


    private FbCustomArrayAdapter fbCustomArrayAdapter;
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private ListView listView;
    private Facebook fb;
    /**
     * Set only by onItemClick; if it is still null when finish() runs, the caller gets
     * RESULT_CANCELED.
     */
    private Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_picker_view);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        fb = new Facebook(this);
        // The listener is registered before the fetch starts, so the result has a receiver.
        fb.setOnFriendListListener(this);


        listView = (ListView) findViewById(R.id.list);

        listView.setOnItemClickListener(FacebookFriendPickerActivity.this);

        fbCustomArrayAdapter = new FbCustomArrayAdapter(FacebookFriendPickerActivity.this, contacts);
        listView.setAdapter(fbCustomArrayAdapter);

        fb.handleAnnounce("user_friends");
        fb.fetchFacebookFriendList();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the helper, which may be completing a login or permission
        // request.
        fb.onActivityResult(this, requestCode, resultCode, data);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The helper restores its own state alongside the activity's.
        fb.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fb.onSaveInstanceState(outState);
    }


    /**
     * Appends to contacts without clearing it; a JSONException stops the loop and keeps the
     * entries already added.
     */
    public void getContactList(JSONArray friendsListArray) {

        try {
            for (int i = 0; i < friendsListArray.length(); i++) {
                contacts.add(new Contact(friendsListArray.getJSONObject(i)));
                fbCustomArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will be invoked when an item in the AdapterView is clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes contacts directly; the ListView has no header rows to shift it.
        contact = contacts.get(position);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ContactFetchController.optionItemSelected(this, item);

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void finish() {
        if (contact != null) {
            Intent returnIntent = new Intent();
            // The returned bundle includes the current session's access token.
            returnIntent.putExtras(contact.getBundle(fb.session.getAccessToken()));
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

        super.finish();
    }

    @Override
    public void onFriendList(Response response, JSONArray friends, int responseCode) {

        // Code 0 means success: a non-null list is added and sorted, while a null list ends the
        // activity with RESULT_CANCELED.
        if (responseCode == 0) {
            if (friends != null) {

                getContactList(friends);
                if (contacts != null && !contacts.isEmpty()) {
                    // Sorts using Contact's own natural ordering.
                    Collections.sort(contacts);
                    fbCustomArrayAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "Contact List is Empty", Toast.LENGTH_LONG).show();
                }
            } else {
                finish();
            }
        } else if (responseCode == 190) {
            // Error 190: the session is invalid, so start a new one and fetch again
            fb.session = fb.createSession();
            fb.handleAnnounce("user_friends");
            fb.fetchFacebookFriendList();
        } else {
            // Any other code closes the picker and returns RESULT_CANCELED.
            finish();
        }
    }
}
