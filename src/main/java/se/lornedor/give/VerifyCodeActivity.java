/*
 * Shows a VerificationPart view, built in code, as the whole screen, with no layout resource or
 * other state.
 */
package se.lornedor.give;

import android.app.Activity;
import android.os.Bundle;

import se.lornedor.give.views.VerificationPart;

public class VerifyCodeActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedBundleState)
    {
        super.onCreate(savedBundleState);
        VerificationPart verificationPart = new VerificationPart(this);
        setContentView(verificationPart);
    }
}
