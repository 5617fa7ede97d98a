/*
 * Receives a broadcast carrying a contact under the "Contact" extra and cancels the notification
 * whose id is the hash code of that contact's number, so the posting side must use the same id.
 */
package com.quavora.handdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

public class CloseCurrentCallCardReceiver extends BroadcastReceiver {
    public CloseCurrentCallCardReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.SimpleContact contact = intent.getParcelableExtra("Contact");

        NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(context);

        notificationManager.cancel(contact.getNumber().hashCode());
    }
}
