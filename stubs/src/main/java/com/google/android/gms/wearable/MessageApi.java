// Stand-in for Google Play services' MessageApi (see stubs/ in the README). A message goes at once to
// the listeners that the addressed node's client has added and not removed.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class MessageApi {
    public void addListener(GoogleApiClient client, MessageListener listener) {
        Node.of(client).listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        Node.of(client).listeners.remove(listener);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        Node node = Node.withId(nodeId);
        if (node != null) {
            for (MessageListener listener : node.listeners) {
                listener.onMessageReceived(new MessageEvent(path, data));
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult());
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult {
    }
}
