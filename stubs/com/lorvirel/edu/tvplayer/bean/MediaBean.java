/*
 * Stand-in for the player library's play-list item, a library no registry serves. isBuy "0" means
 * the item may be played; any other value sends buyAction with buyBundle instead.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {
    public int id;
    public String name;
    public String playUrl;
    public String imageUrl;
    public String isBuy;
    public String buyAction;
    public Bundle buyBundle;

    public MediaBean() {
    }

    private MediaBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        playUrl = in.readString();
        imageUrl = in.readString();
        isBuy = in.readString();
        buyAction = in.readString();
        buyBundle = in.readBundle(MediaBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(playUrl);
        dest.writeString(imageUrl);
        dest.writeString(isBuy);
        dest.writeString(buyAction);
        dest.writeBundle(buyBundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
