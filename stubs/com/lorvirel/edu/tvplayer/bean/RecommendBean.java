/*
 * Stand-in for the player library's recommendation item, a library no registry serves.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendBean implements Parcelable {
    public int type;
    public String imageUrl;

    public RecommendBean() {
    }

    private RecommendBean(Parcel in) {
        type = in.readInt();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean createFromParcel(Parcel in) {
            return new RecommendBean(in);
        }

        @Override
        public RecommendBean[] newArray(int size) {
            return new RecommendBean[size];
        }
    };
}
