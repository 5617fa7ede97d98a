// Stand-in for Google Play services' NodeApi (see stubs/ in the README).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
    /** The nodes of every other connected client. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<Node>();
        // Here other clients in this process count as connected nodes; in Play services, nodes are
        // other devices.
        for (Node node : Node.CONNECTED) {
            if (!node.belongsTo(client)) {
                nodes.add(node);
            }
        }
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
