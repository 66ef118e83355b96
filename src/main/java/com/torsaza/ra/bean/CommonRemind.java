/*
 * Holds one reminder's settings (frequency, time, type and update time) and lets Android pass it
 * between components as a Parcelable. The constructor that takes a Parcel and readFromParcel both
 * read the fields in the order writeToParcel writes them. getFormatTime turns the stored time into
 * a display form with a colon.
 */
package com.torsaza.ra.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonRemind implements Parcelable {
    //提醒频率
    private int frequency;
    private String remindTime;
    private String type;
    private long updateTime;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getRemindTime() {
        return remindTime;
    }

    /**
     * Puts a colon after the first two characters, so "0830" becomes "08:30"; remindTime must be
     * at least two characters long, since a null value or a shorter string throws.
     */
    public String getFormatTime() {
        return remindTime.substring(0, 2) + ":" + remindTime.substring(2);
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.frequency);
        dest.writeString(this.remindTime);
        dest.writeString(this.type);
        dest.writeLong(this.updateTime);
    }

    /**
     * Fills an existing instance from a Parcel, using the same field order as the Parcel
     * constructor, instead of building a new object.
     */
    public void readFromParcel(Parcel source) {
        this.frequency = source.readInt();
        this.remindTime = source.readString();
        this.type = source.readString();
        this.updateTime = source.readLong();
    }

    public CommonRemind() {
    }

    protected CommonRemind(Parcel in) {
        this.frequency = in.readInt();
        this.remindTime = in.readString();
        this.type = in.readString();
        this.updateTime = in.readLong();
    }

    /**
     * Android uses this Creator to rebuild objects and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<CommonRemind> CREATOR = new Parcelable.Creator<CommonRemind>() {
        @Override
        public CommonRemind createFromParcel(Parcel source) {
            return new CommonRemind(source);
        }

        @Override
        public CommonRemind[] newArray(int size) {
            return new CommonRemind[size];
        }
    };
}
