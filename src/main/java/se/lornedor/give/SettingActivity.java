/*
 * Settings screen that shows the stored name and phone and routes to card management, history,
 * terms, logout, feedback and Facebook linking. The Facebook helper is created in onCreate and
 * receives activity results and saved state; its login listener and fbActionPersorm keep the link
 * button's text in step with whether its session is open. The notification checkbox stores its
 * choice through Constants and then broadcasts to DateChangeReceiver.
 */
package se.lornedor.give;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import se.lornedor.give.model.Constants;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.Facebook;
import se.lornedor.give.util.GiveApplication;

  public class SettingActivity extends Activity implements  View.OnClickListener {

    private Button manage_card, term_of_use, link_facebook, logout, feedback , history;
    private TextView name, mobile;
    protected SharedPreferences session;

    private Facebook facebook ;
    private CheckBox checkBox;

    /**
     * Refreshes the link button's text whenever the helper reports a login check.
     */
    public Facebook.OnLoginCheckedListener onLoginCheckedListener = new Facebook.OnLoginCheckedListener() {
        @Override
        public void onLoginCheck(boolean isLogin) {
            changeFbText();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Name and phone come from the private "SESSION" preferences and show empty when absent.
        session = getSharedPreferences("SESSION", MODE_PRIVATE);
        facebook = new Facebook(this);
        facebook.setOnLoginCheckedListener(onLoginCheckedListener);
        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.phone_no);
        name.setText(session.getString("name", ""));
        mobile.setText(session.getString("phone", ""));
        manage_card = (Button) findViewById(R.id.manage_card);
        term_of_use = (Button) findViewById(R.id.terms_of_use);
        link_facebook = (Button) findViewById(R.id.link_facebook);
        logout = (Button) findViewById(R.id.log_out);
        feedback = (Button)findViewById(R.id.feedback);
        history  = (Button)findViewById(R.id.history);
        checkBox = (CheckBox)findViewById(R.id.notif);
        // The two-argument isNotify stores the new choice, after which an explicit broadcast goes
        // to DateChangeReceiver.
        checkBox.setChecked(Constants.isNotify(this));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constants.isNotify(SettingActivity.this,isChecked);
                // send broadcast
                sendBroadcast(new Intent(SettingActivity.this,DateChangeReceiver.class));
            }
        });

        manage_card.setOnClickListener(this);
        term_of_use.setOnClickListener(this);
        link_facebook.setOnClickListener(this);
        logout.setOnClickListener(this);
        feedback.setOnClickListener(this);
        history.setOnClickListener(this);
        changeFbText();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the Facebook helper; super is not called.
        facebook.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!GiveApplication.hasAccessToken()){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
        // Runs on every resume, including right after the redirect to MainActivity.
        AppEventsLogger.activateApp(this,
                facebook.FB_APP_ID);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        facebook.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        facebook.onSaveInstanceState(outState);
    }




    private void changeFbText() {
        // session is read from the current helper instance, which fbActionPersorm replaces after a
        // logout.
        if(!facebook.session.isOpened()){
            link_facebook.setText(R.string.link_fb);
        }else{
            link_facebook.setText(R.string.unlink_fb);
        }
    }

    private void fbActionPersorm(){
        // The text is refreshed first because the branch below decides between login and logout by
        // comparing it.
        changeFbText();
        if(link_facebook.getText().toString().equals(getString(R.string.link_fb))){
            facebook.login();
        }else{
            facebook.logout();
            // A fresh helper with the listener re-attached replaces the logged-out one, and the
            // button text is recomputed from its session.
            facebook = new Facebook(this);
            facebook.setOnLoginCheckedListener(onLoginCheckedListener);
            changeFbText();
        }

    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {


      ContactFetchController.optionItemSelected(this,item);
      return super.onOptionsItemSelected(item);
  }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.manage_card:
                intent = new Intent(SettingActivity.this, CardManageActivity.class);
                break;
            case R.id.history:
                intent = new Intent(SettingActivity.this, HistoryActivity.class);
                break;
            case R.id.terms_of_use:
                intent = new Intent(SettingActivity.this, TermsActivity.class);
                break;
            case R.id.log_out:
                // Logging out goes through Constants.LOGOUT and closes this screen without
                // starting another.
                Constants.LOGOUT(SettingActivity.this);
                finish();
                break;
            case R.id.link_facebook:
                fbActionPersorm();
                break;
            case R.id.feedback:
                Constants.SEND_EMAIL(this,"Give [app 1.0.18] Feedback");
                break;
        }
        // Only the navigation cases set an intent; logout, Facebook and feedback act directly.
        if(intent!=null) {
            startActivity(intent);
        }
    }
  }
