/*
 * Holds a configuration record of state, interval and type codes plus a tip text, filled by Gson
 * from the JSON keys named in each @SerializedName; it implements Serializable so the whole object
 * can be serialized.
 */
package app.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FcmConfig implements Serializable {
    @SerializedName("fcmstate")
    public int fcmState;
    @SerializedName("fcminterval")
    public int fcmInterval;
    @SerializedName("fcmtype")
    public int fcmType;

    @SerializedName("fcmtip")
    public String fcmTip;


    /**
     * A new Gson is built on each call; JSON keys missing from the input leave the int fields at 0
     * and fcmTip null.
     */
    public static FcmConfig parse(String jsonString) {
        return new Gson().fromJson(jsonString, FcmConfig.class);
    }

    public int getFcmState() {
        return fcmState;
    }

    public void setFcmState(int fcmState) {
        this.fcmState = fcmState;
    }

    public int getFcmInterval() {
        return fcmInterval;
    }

    public int getFcmType() {
        return fcmType;
    }

    public void setFcmType(int fcmType) {
        this.fcmType = fcmType;
    }

    public String getFcmTip() {
        return fcmTip;
    }

    public void setFcmTip(String fcmTip) {
        this.fcmTip = fcmTip;
    }
}
