// Stand-in for Google Play services' Wearable (see stubs/ in the README): one data layer in this
// process, in which each connected GoogleApiClient is a node.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Wearable {
    public static final Api API = new Api() {
        @Override
        protected void connect(GoogleApiClient client) {
            Node.connect(client);
        }

        @Override
        protected void disconnect(GoogleApiClient client) {
            Node.disconnect(client);
        }
    };
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();
}
