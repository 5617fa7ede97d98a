// Stand-in for Google Play services' DataItem (see stubs/ in the README): the data map a node put.
package com.google.android.gms.wearable;

public class DataItem {
    final DataMap dataMap;

    DataItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }
}
