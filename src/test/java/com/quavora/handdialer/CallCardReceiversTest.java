/*
 * Tests the two call-card broadcast receivers, which both take the contact under the extra key
 * "Contact". The open receiver must start the call screen with that contact and without leaving a
 * wake lock held. The close receiver must cancel only the notification whose id is the contact
 * number's hash code.
 */
package com.quavora.handdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CallCardReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity.SimpleContact contact =
            new MainActivity.SimpleContact("Ann Lee", "+15550100", "lookup-1");

    @Test
    public void openBroadcastStartsTheCallScreenWithTheContact() {
        app.sendBroadcast(new Intent(app, OpenCurrentCallReceiver.class).putExtra("Contact", contact));
        // Idling the main looper runs the receiver's onReceive.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(flags, started.getFlags() & flags);
        // A wake lock must exist by this point, or this line throws; it must not be left held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The contact crosses processes as a Parcelable.
        Parcel parcel = Parcel.obtain();
        // Writing the extra into a Parcel and reading it back tests writeToParcel against CREATOR.
        // The three strings come back correctly only if they are read in the order they were
        // written.
        parcel.writeParcelable(started.getParcelableExtra("contact"), 0);
        parcel.setDataPosition(0);
        MainActivity.SimpleContact carried = parcel.readParcelable(MainActivity.SimpleContact.class.getClassLoader());
        parcel.recycle();
        assertEquals("Ann Lee", carried.getDisplayName());
        assertEquals("+15550100", carried.getNumber());
        assertEquals("lookup-1", carried.getLookupKey());
    }

    @Test
    public void closeBroadcastCancelsOnlyTheContactsCard() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification card = new Notification.Builder(app, "calls")
                .setSmallIcon(android.R.drawable.sym_call_incoming).build();
        // A card with the id the close receiver is expected to cancel; id 7 stands for another
        // card, which must survive.
        manager.notify("+15550100".hashCode(), card);
        manager.notify(7, card);

        app.sendBroadcast(new Intent(app, CloseCurrentCallCardReceiver.class).putExtra("Contact", contact));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(manager).getNotification("+15550100".hashCode()));
        assertNotNull(shadowOf(manager).getNotification(7));
    }
}
