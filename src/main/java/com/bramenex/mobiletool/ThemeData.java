/*
 * Carries three theme strings across a Parcel. writeToParcel writes primary, secondary and
 * tertiary in that order, and CREATOR must read them back in the same order.
 */
package com.bramenex.mobiletool;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeData implements Parcelable {
    /**
     * The fields default to empty strings, but after unparceling they hold whatever readString
     * returns, which can be null.
     */
    public String primary = "";
    public String secondary = "";
    public String tertiary = "";


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primary);
        dest.writeString(secondary);
        dest.writeString(tertiary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ThemeData> CREATOR = new Parcelable.Creator<ThemeData>() {
        public ThemeData createFromParcel(Parcel in) {
            // The creator builds the object with the no-arg constructor, then overwrites each
            // field.
            ThemeData mRoute = new ThemeData();
            mRoute.primary = in.readString();
            mRoute.secondary = in.readString();
            mRoute.tertiary = in.readString();
            return mRoute;
        }

        public ThemeData[] newArray(int size) {
            return new ThemeData[size];
        }
    };

}
