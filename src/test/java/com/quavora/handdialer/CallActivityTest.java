/*
 * Tests the call screen under Robolectric against the in-process wearable data layer. Each test
 * connects its own client as the phone, records every message the phone gets and can send
 * call-state messages to every other node, which includes the screen's own client. The tests check
 * what the screen shows, its window flags and wake lock, loading a contact photo from the data
 * layer, the end and speakerphone buttons, closing when the call ends, and how the time view is
 * measured and drawn.
 */
package com.quavora.handdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * The listener adds entries as path, a space, then the first data byte in decimal (for example
     * "/current_call 2"). The test reads them while messages may still be arriving, and a
     * copy-on-write list lets it read without failing partway through an add.
     */
    private final List<String> phoneReceived = new CopyOnWriteArrayList<String>();
    private GoogleApiClient phone;

    @Before
    public void connectPhone() throws Exception {
        // The wake lock is static and counts its holds: earlier tests' call screens, left resumed in
        // this process, must not hold the lock that this test's screen takes.
        Field lock = CallActivity.class.getDeclaredField("sWakeLock");
        lock.setAccessible(true);
        lock.set(null, null);
        phone = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        phone.connect();
        // The listener can only be added after connect: the data layer throws
        // IllegalStateException for a client that is not connected.
        Wearable.MessageApi.addListener(phone,
                event -> phoneReceived.add(event.getPath() + " " + event.getData()[0]));
    }

    /**
     * The intent extra key is lowercase "contact". setup() runs the screen through create, start
     * and resume. Each test passes its own lookup key, so a photo put for one test's key is not
     * found under another's.
     */
    static <T extends CallActivity> ActivityController<T> launch(Class<T> type, String lookupKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("contact",
                new MainActivity.SimpleContact("Ann Lee", "+15550100", lookupKey));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets background work and the main thread run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds in all. Each round idles the main looper,
        // so work that background threads posted to it gets to run. The assert after the loop
        // fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Requires exactly two digits on each side of the colon, so "01:05" gives 60 + 5 = 65.
     */
    private static int seconds(TextView time) {
        String[] parts = time.getText().toString().split(":");
        assertEquals(2, parts[0].length());
        assertEquals(2, parts[1].length());
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Message delivery is synchronous, so by the time this returns the screen's listener has run.
     * The tests that call this can therefore assert straight away, without waitFor.
     */
    private void phoneSendsCallState(int state) {
        for (Node node : Wearable.NodeApi.getConnectedNodes(phone).await().getNodes()) {
            Wearable.MessageApi.sendMessage(phone, node.getId(), "/current_call", new byte[] {(byte) state});
        }
    }

    @Test
    public void showsTheCallCountsTimeAndHoldsTheWakeLockWhileResumed() throws Exception {
        ActivityController<CallActivity> controller = launch(CallActivity.class, "k3");
        CallActivity activity = controller.get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals("+15550100", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        int flags = activity.getWindow().getAttributes().flags;
        int wanted = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Masking checks only that all three flags are set; other window flags may also be
        // present.
        assertEquals(wanted, flags & wanted);

        TextView time = activity.findViewById(R.id.textView3);
        int first = seconds(time);
        // A later reading than the first shows that the clock ticks while the screen is resumed.
        waitFor(() -> seconds(time) > first);
        // The @Before method cleared the static lock, so the latest lock is the one this screen
        // took.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        controller.pause();
        assertFalse(lock.isHeld());
        int nodes = Wearable.NodeApi.getConnectedNodes(phone).await().getNodes().size();
        controller.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(nodes - 1, Wearable.NodeApi.getConnectedNodes(phone).await().getNodes().size());
        int atDestroy = seconds(time);
        // Waiting more than a second and then running posted work must leave the text unchanged,
        // which shows the clock stopped ticking once the screen was destroyed.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(atDestroy, seconds(time));
    }

    @Test
    public void showsThePhotoThePhonePut() throws Exception {
        Bitmap photo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        DataMap map = new DataMap();
        map.putAsset("photo", Asset.createFromBytes(png.toByteArray()));
        // The photo is put on the phone's own node before the screen starts, at a path built from
        // the lookup key k4. It is a 3-by-2 red PNG, and PNG is lossless, so the colour checked
        // below comes back exact.
        Wearable.DataApi.putDataItem(phone, "/handdialer/contacts/k4/photo", map);

        ImageView imageView = launch(CallActivity.class, "k4").get().findViewById(R.id.imageView);
        // The photo loads asynchronously, so the test waits for the drawable to appear.
        waitFor(() -> imageView.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
        // Checking a pixel shows the bytes were decoded into an image, not just given the right
        // size.
        assertEquals(Color.RED, shown.getPixel(1, 1));
    }

    @Test
    public void endButtonSendsStateTwoAndCloses() throws Exception {
        CallActivity activity = launch(CallActivity.class, "k5").get();
        activity.findViewById(R.id.button).performClick();
        // The phone receives call state 2 and the screen begins to finish.
        waitFor(() -> phoneReceived.contains("/current_call 2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speakerphoneButtonFlipsStateAndIcon() throws Exception {
        ImageButton button = launch(CallActivity.class, "k6").get().findViewById(R.id.button2);
        button.performClick();
        // After the first click the icon comes from speaker_off and the message carries 1; the
        // second click gives speaker_on and 0.
        assertEquals(R.drawable.speaker_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.speaker_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The messages are awaited, and then checked in order and with no extra message.
        waitFor(() -> phoneReceived.size() == 2);
        assertEquals(List.of("/speakerphone_state 1", "/speakerphone_state 0"), phoneReceived);
    }

    @Test
    public void closesOnlyWhenThePhoneEndsTheCall() {
        CallActivity activity = launch(CallActivity.class, "k7").get();
        phoneSendsCallState(2);
        // Call state 2 coming from the phone does not close the screen; only state 0, sent next,
        // does.
        assertFalse(activity.isFinishing());
        phoneSendsCallState(0);
        assertTrue(activity.isFinishing());
    }

    /**
     * It is public and static so that Robolectric can create it without an enclosing instance. It
     * counts each message before handing it on.
     */
    public static class CountingCallActivity extends CallActivity {
        int messages;

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            messages++;
            super.onMessageReceived(messageEvent);
        }
    }

    @Test
    public void stoppingFinishesAndStopsListening() {
        ActivityController<CountingCallActivity> controller = launch(CountingCallActivity.class, "k8");
        phoneSendsCallState(1);
        controller.pause().stop();
        phoneSendsCallState(1);
        // Only the message sent before stop is counted, so stopping removes the screen's listener.
        assertEquals(1, controller.get().messages);
        assertTrue(controller.get().isFinishing());
    }

    /**
     * The qualifiers fix the display size, and native graphics mode makes draw() produce real
     * pixels for the scan below.
     */
    @Test
    @Config(qualifiers = "w320dp-h290dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeViewMeasuresToTheDisplayAndDrawsAlongACircle() throws Exception {
        CallActivity activity = launch(CallActivity.class, "k9").get();
        TextView time = activity.findViewById(R.id.textView3);
        assertTrue(time instanceof RoundPathTextView);
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        assertEquals(display.x, time.getMeasuredWidth());
        assertEquals(display.y, time.getMeasuredHeight());

        // The text sits on the circle's top, centred on the display, not at the view's top left.
        Bitmap drawn = Bitmap.createBitmap(display.x, display.y, Bitmap.Config.ARGB_8888);
        time.draw(new Canvas(drawn));
        int left = display.x, right = -1, bottom = -1;
        for (int y = 0; y < display.y; y++) {
            for (int x = 0; x < display.x; x++) {
                if (Color.alpha(drawn.getPixel(x, y)) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // For a display of 320 by 290 pixels, the ink must lie between x 107 and 212 and end above
        // y 72.
        assertTrue(left > display.x / 3 && right < display.x * 2 / 3);
        assertTrue(bottom >= 0 && bottom < display.y / 4);
    }
}
