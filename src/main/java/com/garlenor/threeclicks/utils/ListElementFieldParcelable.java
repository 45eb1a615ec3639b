/*
 * Holds a name, a value and an integer type, and can be written to an Android Parcel and rebuilt
 * from one. writeToParcel and the private Parcel constructor must use the same order: a two-string
 * array first, then the int.
 */
package com.garlenor.threeclicks.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ListElementFieldParcelable implements Parcelable {

    private String mName;
    private String mValue;
    private int mType;

    public ListElementFieldParcelable(String name, String value, int type){
        mName = name;
        mValue = value;
        mType = type;
    }
    public String getName(){return mName;}
    public String getValue(){return mValue;}
    public int getType(){return mType;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] nameAndValue = {mName,mValue};
        dest.writeStringArray(nameAndValue);
        dest.writeInt(mType);
    }

    /**
     * The Parcelable framework uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ListElementFieldParcelable> CREATOR
            = new Parcelable.Creator<ListElementFieldParcelable>() {
        public ListElementFieldParcelable createFromParcel(Parcel in) {
            return new ListElementFieldParcelable(in);
        }

        public ListElementFieldParcelable[] newArray(int size) {
            return new ListElementFieldParcelable[size];
        }
    };

    private ListElementFieldParcelable(Parcel in) {
        // The array length must match the two strings written by writeToParcel.
        String[] nameAndValue = new String[2];
        in.readStringArray(nameAndValue);
        mName = nameAndValue[0];
        mValue = nameAndValue[1];
        mType = in.readInt();
    }
}
