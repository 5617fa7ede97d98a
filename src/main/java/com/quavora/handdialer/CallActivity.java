/*
 * Shows an in-call screen for the contact passed in the launching intent, keeps the display on,
 * and exchanges one-byte messages with connected Wearable nodes. The GoogleApiClient built in
 * onCreate connects in onStart, and the activity registers as a message listener only once
 * onConnected fires; it finishes when a "current_call" message carries state 0. The end-call and
 * speakerphone buttons each look up the connected nodes on a background task and then send the new
 * state to every one of them. The contact photo is fetched from the first node whose data item
 * yields a readable asset. A StopWatch updates the elapsed-time label every second until onDestroy
 * stops it and disconnects the client.
 */
package com.quavora.handdialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends Activity implements
        MessageApi.MessageListener,
        GoogleApiClient.ConnectionCallbacks {

    private String TAG = "----SimplPb----";
    /**
     * Static, so every instance shares one lock; it is created once in onCreate, acquired in
     * onResume and released in onPause, which ties holding it to the time the screen is in the
     * foreground.
     */
    private static PowerManager.WakeLock sWakeLock;
    private StopWatch timer;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Holds only 0 or 1; it starts at 0, so the first tap sends 1, the second sends 0, and so on.
     */
    private int speakerphoneState = 0;

    /**
     * The listener is removed before finishing so no more messages reach an activity that is going
     * away; finishing here means the call screen closes whenever it stops being visible rather
     * than staying in the back stack.
     */
    protected void onStop() {
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        finish();
        super.onStop();
    }

    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; the message listener is registered later, in onConnected,
        // not here.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Any path ending in "current_call" matches, including "/current_call", the path
        // sendCallState writes to.
        if (messageEvent.getPath().endsWith("current_call")) {
            byte[] data = messageEvent.getData();
            // Only the first byte is read, so a payload must hold at least one byte; an empty one
            // would throw ArrayIndexOutOfBoundsException.
            int state = data[0];
            // state 0: the call is over
            if (state == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        sWakeLock.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        sWakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call);

        // Sticky immersive mode hides the status and navigation bars, and a swipe brings them back
        // only briefly.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // These flags let the call screen turn the display on, show over the keyguard and keep the
        // screen lit while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        // Only the first instance creates the lock; later instances reuse the same static one.
        if(sWakeLock == null) {
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "Call");
        }

        mGoogleApiClient = new GoogleApiClient.Builder(CallActivity.this)
                .addConnectionCallbacks(CallActivity.this)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(Wearable.API)
                .build();

        Intent i = getIntent();
        // The lowercase "contact" key is the one OpenCurrentCallReceiver uses when it starts this
        // activity.
        MainActivity.SimpleContact contact = i.getParcelableExtra("contact");
        TextView tv_name = findViewById(R.id.textView);
        TextView tv_number = findViewById(R.id.textView2);
        final TextView tv_time = findViewById(R.id.textView3);
        tv_name.setText(contact.getDisplayName());
        tv_number.setText(contact.getNumber());
        tv_time.setText("00:00");

        ImageView imageView = findViewById(R.id.imageView);
        loadPhoto(imageView, contact.getLookupKey());

        ImageButton endCallButton = findViewById(R.id.button);
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCallState(2); //disconnect
                finish();
            }
        });

        ImageButton speakerphoneButton = findViewById(R.id.button2);
        speakerphoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton button = (ImageButton) v;

                // Flips 0 to 1 or 1 to 0, then the icon below is picked from the new value.
                speakerphoneState = (speakerphoneState == 0) ? 1 : 0;
                sendSpeakerphoneState(speakerphoneState);

                if (speakerphoneState == 1) {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.speaker_off));
                }
                else {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.speaker_on));
                }
                button.requestLayout();
            }
        });

        // Counting starts when the screen is created; the label set to "00:00" above is replaced
        // on the first tick.
        timer = new StopWatch();
        timer.setInvalidateView(tv_time);
        timer.start();
    }

    /**
     * Reads in 8 KB chunks until read returns -1 and returns everything read, or an empty array
     * for an empty stream; the caller still owns and closes the stream.
     */
    public static byte[] readFully(InputStream input) throws IOException
    {
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }

    private void loadPhoto(final ImageView imageView, final String lookupKey) {
        new AsyncTask<Void, Void, Bitmap>() {
        @Override
            protected Bitmap doInBackground(Void... params) {
                // await blocks, which is why the lookup runs in doInBackground and not on the main
                // thread.
                NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                // Nodes are tried in order; the first one that produces bytes ends the loop, and
                // null is returned if none do.
                for (Node node : result.getNodes())
                {
                    String id = node.getId();
                    Uri uri = Uri.parse("wear://" + id + "/handdialer/contacts/" + lookupKey + "/photo");

                    DataApi.DataItemResult dataItemResult = Wearable.DataApi.getDataItem(mGoogleApiClient, uri).await();
                    if (!dataItemResult.getStatus().isSuccess())
                    {
                        continue;
                    }
                    DataItem dataItem = dataItemResult.getDataItem();
                    if (dataItem == null)
                    {
                        continue;
                    }
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    Asset photoAsset = dataMapItem.getDataMap().getAsset("photo");
                    DataApi.GetFdForAssetResult assetResult = Wearable.DataApi.getFdForAsset(mGoogleApiClient, photoAsset).await();

                    // try-with-resources closes the asset stream; an IOException skips to the next
                    // node instead of ending the search.
                    try (InputStream assetInputStream = assetResult.getInputStream())
                    {
                        byte[] buffer = CallActivity.readFully(assetInputStream);
                        // decodeByteArray returns null for bytes it cannot decode, and that null
                        // is returned at once without trying later nodes.
                        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        continue;
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                // A null result leaves whatever image the layout already shows.
                if (result != null) {
                    imageView.setImageBitmap(result);
                    imageView.requestLayout();
                }
            }
        }.execute((Void[])null);
    }

    /**
     * Counts whole seconds on a java.util.Timer thread and hands each formatted mm:ss value to the
     * UI thread, since the TextView may only be touched there.
     */
    public class StopWatch {
        private int count;
        private Timer timer;
        private TextView invalidateView;
        private String time;
        public String getTime() {
            return time;
        }

        public void start() {
            count = 0;
            timer = new Timer();
            // The first run has delay 0, and count is incremented before formatting, so the label
            // reads 00:01 straight away rather than 00:00.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    count++;
                    // min and sec are computed on the timer thread and captured as finals for the
                    // UI runnable; for example count 75 gives 1 and 15, shown as "01:15".
                    final int min = count/60;
                    final int sec = count%60;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time = String.format("%02d:%02d", min, sec);
                            StopWatch.this.invalidateView.setText(time);
                            StopWatch.this.invalidateView.getParent().requestLayout();
                        }
                    });
                }
            }, 0, 1000); // 1 second
        }

        /**
         * A cancelled Timer cannot be reused, but start builds a fresh Timer each time, so start
         * can follow stop.
         */
        public void stop() {
            timer.cancel();
        }

        public void setInvalidateView(TextView view) {
            this.invalidateView = view;
        }
    }
    public void onDestroy(){
        // Stops the timer thread so no further text updates are posted, and lets go of the
        // connection that onStart made.
        timer.stop();
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Nodes are looked up off the main thread, then one message per node is sent from
     * onPostExecute; the send results are ignored.
     */
    private void sendSpeakerphoneState(final int state) {
        new AsyncTask<Void, Void, List<Node>>() {
            @Override
            protected List<Node> doInBackground(Void... params) {
                return getNodes();
            }

            @Override
            protected void onPostExecute(List<Node> result) {
                for (Node node : result) {
                    byte[] data = { (byte) state };
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/speakerphone_state", data).setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {

                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                }
                            }
                    );
                }
            }
        }.execute();
    }

    /**
     * Same pattern as sendSpeakerphoneState, with path "/current_call" and a one-byte payload
     * holding state.
     */
    private void sendCallState(final int state) {
        new AsyncTask<Void, Void, List<Node>>() {
            @Override
            protected List<Node> doInBackground(Void... params) {
                return getNodes();
            }

            @Override
            protected void onPostExecute(List<Node> result) {
                for (Node node : result) {
                    byte[] data = { (byte) state };
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/current_call", data).setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {

                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                }
                            }
                    );
                }
            }
        }.execute();
    }

    /**
     * Blocks on await, so it is called only from doInBackground; it copies the connected nodes
     * into a new list, which is empty when none are connected.
     */
    private List<Node> getNodes() {
        List<Node> results = new ArrayList<Node>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

        for (Node node : nodes.getNodes()) {
            results.add(node);
        }

        return results;
    }
}
