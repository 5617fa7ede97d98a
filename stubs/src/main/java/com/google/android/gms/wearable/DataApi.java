// Stand-in for Google Play services' DataApi (see stubs/ in the README). A data item is read from the
// node that a wear://<node id>/<path> address names.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {
    /** Puts the item at the path on the client's own node. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, String path, DataMap dataMap) {
        DataItem item = new DataItem(dataMap);
        Node.of(client).items.put(path, item);
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(true), item));
    }

    /** Fails for a node that is not connected; a node with nothing at the path gives no item. */
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        Node node = Node.withId(uri.getHost());
        DataItem item = node == null ? null : node.items.get(uri.getPath());
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(node != null), item));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(
                new GetFdForAssetResult(new ByteArrayInputStream(asset.getBytes())));
    }

    public static class DataItemResult {
        private final Status status;
        private final DataItem dataItem;

        DataItemResult(Status status, DataItem dataItem) {
            this.status = status;
            this.dataItem = dataItem;
        }

        public Status getStatus() {
            return status;
        }

        public DataItem getDataItem() {
            return dataItem;
        }
    }

    public static class GetFdForAssetResult {
        private final InputStream inputStream;

        GetFdForAssetResult(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }
    }
}
