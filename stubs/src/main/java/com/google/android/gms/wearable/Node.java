// Stand-in for Google Play services' Node (see stubs/ in the README): a connected client of the
// in-process data layer, with the message listeners it added and the data items it put.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node {
    /** Every connected client's node, in the order they connected. */
    static final List<Node> CONNECTED = new CopyOnWriteArrayList<Node>();

    private final GoogleApiClient client;
    private final String id = UUID.randomUUID().toString();
    final List<MessageApi.MessageListener> listeners = new CopyOnWriteArrayList<MessageApi.MessageListener>();
    /** Data items by path. */
    final Map<String, DataItem> items = new ConcurrentHashMap<String, DataItem>();

    private Node(GoogleApiClient client) {
        this.client = client;
    }

    public String getId() {
        return id;
    }

    /** A client that connects again stays the same node. */
    static synchronized void connect(GoogleApiClient client) {
        if (find(client) == null) {
            CONNECTED.add(new Node(client));
        }
    }

    /** The client's node leaves, with its listeners and data items. */
    static synchronized void disconnect(GoogleApiClient client) {
        CONNECTED.remove(find(client));
    }

    static Node of(GoogleApiClient client) {
        Node node = find(client);
        if (node == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet");
        }
        return node;
    }

    static Node withId(String id) {
        for (Node node : CONNECTED) {
            if (node.id.equals(id)) {
                return node;
            }
        }
        return null;
    }

    boolean belongsTo(GoogleApiClient client) {
        return this.client == client;
    }

    private static Node find(GoogleApiClient client) {
        for (Node node : CONNECTED) {
            if (node.belongsTo(client)) {
                return node;
            }
        }
        return null;
    }
}
