/*
 * Describes one payment method entry, a pay type plus its state, read from JSON and passable as a
 * Parcelable; parsePayTypes turns a JSON array string into a list of these.
 */
package com.brivivia.sdk.common.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PayTypeInfo implements Parcelable {

    @SerializedName("paytype")
    public int payType;
    @SerializedName("state")
    public int state;

    public int getPayType() {
        return payType;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as two ints in the same order the Parcel constructor reads them.
        dest.writeInt(this.payType);
        dest.writeInt(this.state);
    }

    public PayTypeInfo() {
    }

    public PayTypeInfo(Parcel in) {
        this.payType = in.readInt();
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<PayTypeInfo> CREATOR = new Parcelable.Creator<PayTypeInfo>() {
        @Override
        public PayTypeInfo createFromParcel(Parcel source) {
            return new PayTypeInfo(source);
        }

        @Override
        public PayTypeInfo[] newArray(int size) {
            return new PayTypeInfo[size];
        }
    };

    /**
     * The anonymous TypeToken subclass keeps the ArrayList<PayTypeInfo> element type at runtime,
     * so Gson builds PayTypeInfo objects rather than maps. A null input string yields null, and
     * malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static List<PayTypeInfo> parsePayTypes(String payTypeDataStr) {
        TypeToken<ArrayList<PayTypeInfo>> typeToken = new TypeToken<ArrayList<PayTypeInfo>>() {
        };
        return new Gson().fromJson(payTypeDataStr, typeToken.getType());
    }

}
