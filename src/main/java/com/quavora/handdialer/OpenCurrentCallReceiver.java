/*
 * Wakes the screen with a short-lived wake lock and starts CallActivity for the contact in the
 * "Contact" extra, passing it on under the lowercase "contact" key that CallActivity reads.
 */
package com.quavora.handdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class OpenCurrentCallReceiver extends BroadcastReceiver {
    public OpenCurrentCallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.SimpleContact contact = intent.getParcelableExtra("Contact");

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");

        wl.acquire();

        Intent i = new Intent(context, CallActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("contact", contact);
        context.startActivity(i);

        // The lock is released as soon as startActivity returns; from then on CallActivity
        // acquires its own lock in onResume.
        wl.release();
    }
}
