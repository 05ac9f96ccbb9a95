/*
 * Schedules birthday notification alarms when it receives a broadcast. If notifications are
 * enabled, onReceive sends a notification-settings request. The response, wrapped in Birthday,
 * supplies the message, time offset, retry interval and sound flag. BirthdayView then gives the
 * upcoming birthday contacts, and one RTC alarm per contact is set to fire MyReceiver with that
 * contact's extras. context, alarmManager and queue are fields set in onReceive and read later by
 * the callbacks.
 */
package se.lornedor.give;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import se.lornedor.give.model.Birthday;
import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Contact;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.DateUtility;
import se.lornedor.give.views.BirthdayView;

public class DateChangeReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private Context context;
    private RequestQueue queue;
    /**
     * Base added to each contact's id to form the PendingIntent request code and the "not_id"
     * extra; for example, contact id "12" gives 9780.
     */
    public static final int notificationID = 9768;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Constants.isNotify(context)) {

            // The queue is created only when notifications are on; whichever listener answers
            // stops it.
            queue = Volley.newRequestQueue(context);
            Api.AuthJsonObjectRequest jsObjRequest = new Api.Notification(new ApiListener(), new ApiErrorListener());
            queue.add(jsObjRequest);
        }


    }

    private void onResponse(final Birthday birthday) {

        new BirthdayView(context).fetchBirthdayList(BirthdayView.UPCOMING_COUNT, new BirthdayView.OnBirthdayFindListener() {
            @Override
            public void OnBirthdayFind(List<Contact> beans, View view, boolean isNotify) {
                if (isNotify) {
                    for (int i = 0; i < beans.size(); i++) {

                        Contact contact = beans.get(i);
                        Date date = new Date();
                        DateUtility utility = new DateUtility();
                        // Seconds since local midnight: 14:30 gives (14*60+30)*60 = 52200.
                        int sec = (date.getHours() * 60 + date.getMinutes()) * 60;
                        // For today's birthdays only schedule if the notification time has not passed yet
                        if (utility.isBirthdayToday(contact.getBday())) {
                            // For a birthday today, an offset of 32400 (09:00) with sec 52200 is
                            // already past, so no alarm is set; later birthdays always get an
                            // alarm.
                            if (birthday.getOffset() > sec) {
                                // Integer.parseInt throws NumberFormatException for a non-numeric
                                // contact id, which ends the loop there.
                                addAlarm(contact, birthday, Integer.parseInt(contact.getId()) + notificationID, i, utility);
                            }
                        } else {
                            addAlarm(contact, birthday, Integer.parseInt(contact.getId()) + notificationID, i, utility);
                        }

                    }
                }


            }
        });
    }

    private void addAlarm(Contact contact, Birthday birthday, int notificationID, int i, DateUtility utility) {
        Intent notificationIntent = new Intent(context, MyReceiver.class);
        notificationIntent.putExtras(contact.getBundle());
        notificationIntent.putExtra("message", birthday.getMessage());
        notificationIntent.putExtra("retry_interval", birthday.getRetry_interval());
        notificationIntent.putExtra("sound", birthday.isSound());
        notificationIntent.putExtra("not_id", notificationID);

        // One request code per contact with FLAG_UPDATE_CURRENT means rescheduling a contact
        // updates the extras of the existing PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.set with a matching PendingIntent replaces that contact's earlier alarm;
        // RTC does not wake the device. The trigger time is the next birthday in milliseconds plus
        // the offset in seconds times 1000.
        alarmManager.set(AlarmManager.RTC, utility.getNextBirthdayDate(contact.getBday()) + (birthday.getOffset() * 1000), resultPendingIntent);
    }

    private class ApiListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Errors only log, so no alarms are scheduled when the request fails. Either way the
            // queue, made for this one request, is stopped.
            queue.stop();
            // The queue is stopped before the alarms are scheduled; scheduling does not use it.
            DateChangeReceiver.this.onResponse(new Birthday(response));
        }

    }

    private class ApiErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            queue.stop();
            error.printStackTrace();

        }
    }

}
