/*
 * Turns an incoming broadcast into a birthday notification. The intent's extras build a Contact,
 * and the text is the extra "message" with its "%1$@" marker replaced by the contact's name.
 * Tapping the notification opens HomeScreenActivity with the contact's bundle, and each
 * notification id is recorded in Constants.notificationList.
 */
package se.lornedor.give;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Contact;
import se.lornedor.give.util.DateUtility;

public class MyReceiver extends BroadcastReceiver {

	private Context context;
	private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
    	this.context = context;
    	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle data = intent.getExtras();

        displayNotification(data);

    }

    protected void displayNotification(Bundle data) {
    	Contact contact = new Contact(data);

    	// Without a "not_id" extra the id falls back to DateChangeReceiver.notificationID, so such
    	// notifications replace one another.
    	int notId = data.getInt("not_id", DateChangeReceiver.notificationID);

    	Constants.notificationList.add(notId);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("give now");

		String bDay = "today";
		DateUtility dateUtility = new DateUtility();
		if(!dateUtility.isBirthdayToday(contact.getBday())){
			bDay = contact.getBday();
		}

		String text = data.getString("message").replace("%1$@", contact.getName())+" birthday is "+bDay+"!";

		mBuilder.setContentText(text);
		mBuilder.setTicker(text);
		mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        Intent resultIntent = new Intent(context, HomeScreenActivity.class);
		resultIntent.putExtras(contact.getBundle());
        // The id is also the request code, and FLAG_CANCEL_CURRENT replaces an older pending
        // intent with the same id, so each shown notification opens its own contact.
        PendingIntent mIntent = PendingIntent.getActivity(context, notId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(mIntent);

        mNotificationManager.notify(notId, mBuilder.build());

    }


}
