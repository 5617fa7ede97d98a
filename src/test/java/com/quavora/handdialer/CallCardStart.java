/*
 * Runs the app the way the call card would start it: it sends the open broadcast and builds the
 * call screen from the intent that the receiver started. After waiting just over a second, it
 * prints the screen's name, number and time text instead of asserting anything.
 */
package com.quavora.handdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android would from the call card (see the README): left out of
 * the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCardStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.SimpleContact contact = new MainActivity.SimpleContact("Ann Lee", "+15550100", "ann");
        app.sendBroadcast(new Intent(app, OpenCurrentCallReceiver.class).putExtra("Contact", contact));
        shadowOf(Looper.getMainLooper()).idle();
        // This is the intent the receiver started, carrying the contact under "contact", so the
        // screen is built just as the card would start it.
        Intent started = shadowOf(app).getNextStartedActivity();

        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started).setup().get();
        // Sleeping longer than a second and then idling gives the time text a chance to change
        // from its first value.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();

        // Prints the name, the number and the elapsed time, in that order.
        for (int id : new int[] {R.id.textView, R.id.textView2, R.id.textView3}) {
            System.out.println(((TextView) screen.findViewById(id)).getText());
        }
    }
}
