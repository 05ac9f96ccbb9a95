package se.lornedor.give;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import se.lornedor.give.model.Constants;
import se.lornedor.give.util.GiveApplication;

/**
 * Entry screen with no UI. It initialises the tracker (Parse is initialised once per process by
 * GiveApplication), then routes by token validity and closes itself so it is not kept on the back
 * stack.
 */
public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GiveApplication application = (GiveApplication) getApplication();
        application.getTracker(GiveApplication.TrackerName.GLOBAL_TRACKER);
        boolean validToken = Constants.isValidToken(this);
        if(validToken){
            Intent homeScreenActivity = new Intent(this,HomeScreenActivity.class);
            startActivity(homeScreenActivity);
        }else{
            Intent startscreenActivity = new Intent(this,MainActivity.class);
            startActivity(startscreenActivity);
        }
        finish();
    }
}
