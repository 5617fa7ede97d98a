// Stand-in for Google Play services' Asset (see stubs/ in the README): bytes that a data item carries.
package com.google.android.gms.wearable;

public class Asset {
    private final byte[] bytes;

    private Asset(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Asset createFromBytes(byte[] bytes) {
        return new Asset(bytes.clone());
    }

    byte[] getBytes() {
        return bytes;
    }
}
