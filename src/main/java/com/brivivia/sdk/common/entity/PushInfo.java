/*
 * Holds one pushed message, including fields for an app package such as file size, hash, version
 * and download address. parseList turns a JSON array into a list of these objects. Each instance
 * passes between components as a Parcelable of sixteen values mixing ints, longs and strings.
 * writeToParcel and the Parcel constructor must therefore match type for type and position for
 * position.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息推送数据
 */
public class PushInfo implements Parcelable {

    // 消息类型
    @SerializedName("msgtype")
    public int msgType;

    // 消息ID
    @SerializedName("msgid")
    public int msgId;

    // 时间
    @SerializedName("time")
    public long time;

    // 消息显示样式
    @SerializedName("showtype")
    public int showType;

    // 是否强制
    @SerializedName("isforce")
    public int isForce;

    // 标题
    @SerializedName("title")
    public String title;

    // 内容
    @SerializedName("content")
    public String content;

    // 应用名
    @SerializedName("name")
    public String appName;

    // 文件大小
    @SerializedName("filesize")
    public long fileSize;

    // 文件Hash
    @SerializedName("filehash")
    public String fileHash;

    // 版本号
    @SerializedName("versioncode")
    public int versionCode;

    // 版本名
    @SerializedName("versionname")
    public String versionName;

    // 包名
    @SerializedName("packagename")
    public String packageName;

    // 下载地址
    @SerializedName("downloadurl")
    public String downloadUrl;

    // 应用图标
    @SerializedName("icon")
    public String iconUrl;

    // 跳转动作
    @SerializedName("acttype")
    public int actType;

    public PushInfo() {
    }

    /**
     * Getters cover eleven of the sixteen fields. time, versionName, packageName, iconUrl and
     * actType are reachable only through the public fields.
     */
    public int getMsgType() {
        return msgType;
    }

    public int getShowType() {
        return showType;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAppName() {
        return appName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getMsgId() {
        return msgId;
    }

    /**
     * The TypeToken keeps ArrayList<PushInfo> as the target type at run time. Generic types are
     * erased, so with a raw List.class Gson would fill the list with maps instead of PushInfo
     * objects. For example, a JSON array of two objects yields an ArrayList of size two, and []
     * yields an empty list.
     */
    public static List<PushInfo> parseList(String jsonStr) {
        Type type = new TypeToken<ArrayList<PushInfo>>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // msgType and msgId go first as ints, then time as a long, and the constructor reads them
        // in that order.
        dest.writeInt(this.msgType);
        dest.writeInt(this.msgId);
        dest.writeLong(this.time);
        dest.writeInt(this.showType);
        dest.writeInt(this.isForce);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.appName);
        // fileSize is a long and versionCode is an int, and the constructor matches them with
        // readLong and readInt at these same positions.
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileHash);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.packageName);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.actType);
    }

    /**
     * Reads all sixteen values in the written order. A mismatch at any position would misplace
     * every value after it.
     */
    public PushInfo(Parcel in) {
        this.msgType = in.readInt();
        this.msgId = in.readInt();
        this.time = in.readLong();
        this.showType = in.readInt();
        this.isForce = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.appName = in.readString();
        this.fileSize = in.readLong();
        this.fileHash = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.packageName = in.readString();
        this.downloadUrl = in.readString();
        this.iconUrl = in.readString();
        this.actType = in.readInt();
    }

    /**
     * Parcel uses this to rebuild messages. newArray returns an array of nulls sized for reading a
     * typed array.
     */
    public static final Creator<PushInfo> CREATOR = new Creator<PushInfo>() {
        @Override
        public PushInfo createFromParcel(Parcel source) {
            return new PushInfo(source);
        }

        @Override
        public PushInfo[] newArray(int size) {
            return new PushInfo[size];
        }
    };
}
