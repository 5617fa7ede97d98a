// Stand-in for Google Play services' DataMap (see stubs/ in the README), holding assets by key.
package com.google.android.gms.wearable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataMap {
    private final Map<String, Asset> assets = new ConcurrentHashMap<String, Asset>();

    public void putAsset(String key, Asset asset) {
        assets.put(key, asset);
    }

    public Asset getAsset(String key) {
        return assets.get(key);
    }
}
