package com.sollanix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the image viewer (ImageReview): key is its URL. Passed in an Intent.
 */
public class ActivityData implements Parcelable {
    public String key;

    public ActivityData(String key) {
        this.key = key;
    }

    protected ActivityData(Parcel in) {
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityData> CREATOR = new Creator<ActivityData>() {
        @Override
        public ActivityData createFromParcel(Parcel in) {
            return new ActivityData(in);
        }

        @Override
        public ActivityData[] newArray(int size) {
            return new ActivityData[size];
        }
    };
}
