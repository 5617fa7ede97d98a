package com.quavora.handdialer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the part of the dialer's main screen that the call screen and the call card's receivers
 * use: the contact they hand on to each other.
 */
public class MainActivity {

    /**
     * A contact as the call card carries it: display name, phone number and lookup key.
     */
    public static class SimpleContact implements Parcelable {
        private final String displayName;
        private final String number;
        private final String lookupKey;

        public SimpleContact(String displayName, String number, String lookupKey) {
            this.displayName = displayName;
            this.number = number;
            this.lookupKey = lookupKey;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getNumber() {
            return number;
        }

        public String getLookupKey() {
            return lookupKey;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayName);
            dest.writeString(number);
            dest.writeString(lookupKey);
        }

        public static final Parcelable.Creator<SimpleContact> CREATOR =
                new Parcelable.Creator<SimpleContact>() {
            @Override
            public SimpleContact createFromParcel(Parcel in) {
                return new SimpleContact(in.readString(), in.readString(), in.readString());
            }

            @Override
            public SimpleContact[] newArray(int size) {
                return new SimpleContact[size];
            }
        };
    }
}
