/*
 * Describes one medication reminder: the drug, its dose and stock, which days and times it fires,
 * and its notification state. Days and times are stored as comma-separated strings. The getters in
 * this class parse these strings into lists; those getters are marked so that fastjson does not
 * serialize them. isEveryDay, isWeekDay and isMonthDay classify the schedule by which of the day
 * strings is empty. The class is a Parcelable whose write and read methods must list the fields in
 * the same order.
 */
package com.torsaza.ra.bean;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DrugRemindBean implements Parcelable {
    private int drugId;
    private String drugName;
    private String brand;
    private int dosage;

    private int total;
    /**
     * Starts equal to total, because setTotal resets it.
     */
    private int last;

    private String unit;
    /**
     * Comma-separated day numbers, parsed by getDaysOfWeek; monthDays works the same way for
     * getDaysOfMonth.
     */
    private String weekDays;
    private String monthDays;
    /**
     * Comma-separated times with colons, read by getDrugTimes and remindTimes.
     */
    private String remindTime;
    private String[] takeDrugTimes;
    /**
     * These int arrays are only set and sent through the Parcel; getDaysOfMonth and getDaysOfWeek
     * parse the strings, not these arrays.
     */
    private int[] daysOfMonth;
    private int[] daysOfWeek;
    private long ignoreAt;

    private long firstNotify;
    private int notifyTimes;
    private String comment;
    private boolean pause;

    public DrugRemindBean() {
    }

    /**
     * weekDay and monthDay is empty
     */
    public boolean isEveryDay() {
        return TextUtils.isEmpty(weekDays) && TextUtils.isEmpty(monthDays);
    }

    /**
     * Not exclusive with isMonthDay: both return true when both strings are set, and isEveryDay is
     * true only when both are empty.
     */
    public boolean isWeekDay() {
        return !TextUtils.isEmpty(weekDays);
    }

    public boolean isMonthDay() {
        return !TextUtils.isEmpty(monthDays);
    }

    /**
     * Excluded from fastjson output because it is derived from weekDays.
     */
    @JSONField(serialize = false)
    public List<Integer> getDaysOfWeek() {
        // Both branches give the same list, for example "1,3,5" gives [1, 3, 5]. A null weekDays
        // throws, and an empty or non-numeric part throws NumberFormatException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.asList(weekDays.split(",")).stream().map(s -> Integer.parseInt(s)).collect(Collectors.toList());
        }
        String[] split = weekDays.split(",");
        List<Integer> results = new ArrayList<>();
        for (String s : split) {
            results.add(Integer.parseInt(s));
        }
        return results;
    }

    @JSONField(serialize = false)
    public List<Integer> getDaysOfMonth() {
        // Parses monthDays in the same way as getDaysOfWeek, with the same failures on null or
        // non-numeric input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.asList(monthDays.split(",")).stream().map(s -> Integer.parseInt(s)).collect(Collectors.toList());
        }
        String[] split = monthDays.split(",");
        List<Integer> results = new ArrayList<>();
        for (String s : split) {
            results.add(Integer.parseInt(s));
        }
        return results;
    }

    @JSONField(serialize = false)
    public List<String> getDrugTimes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.asList(remindTime.split(",")).stream().map(s -> s.replace(":", "")).collect(Collectors.toList());
        }
        List<String> results = new ArrayList<>();
        for (String s : remindTime.split(",")) {
            results.add(s.replace(":", ""));
        }
        return results;
    }

    /**
     * Returns null, not an empty list, when there is nothing to show. Each part of the string is
     * passed unchanged to a RemindTime.
     */
    public List<RemindTime> remindTimes() {
        if (TextUtils.isEmpty(remindTime))
            return null;

        String[] times = remindTime.split(",");
        // The length check matters: ",".split(",") returns zero parts, so a remindTime of ","
        // returns null here.
        if (times == null || times.length == 0)
            return null;

        List<RemindTime> remindTimes = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            remindTimes.add(new RemindTime(times[i]));
        }

        return remindTimes;
    }

    /**
     * For example drugName "A", dosage 2 and unit "mg" give "A:2mg"; a null field shows as "null".
     */
    public String remindInfo() {
        return drugName + ":" + dosage + unit;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Joins the name and brand with a slash, for example "A/B"; a null brand shows as "null".
     */
    public String getFullName() {
        return drugName + "/" + brand;
    }

    public int getDosage() {
        return dosage;
    }

    public void setDosage(int dosage) {
        this.dosage = dosage;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getMonthDays() {
        return monthDays;
    }

    public void setMonthDays(String monthDays) {
        this.monthDays = monthDays;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public long getIgnoreAt() {
        return ignoreAt;
    }

    public void setIgnoreAt(long ignoreAt) {
        this.ignoreAt = ignoreAt;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Also sets last to the new total, so the remaining count starts full again. Call setLast
     * after this method if the two values must differ.
     */
    public void setTotal(int total) {
        this.total = total;
        this.last = total;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public void setTakeDrugTimes(String[] takeDrugTimes) {
        this.takeDrugTimes = takeDrugTimes;
    }

    public String[] getTakeDrugTimes() {
        return takeDrugTimes;
    }

    public void setDaysOfMonth(int[] daysOfMonth) {
        this.daysOfMonth = daysOfMonth;
    }


    public void setDaysOfWeek(int[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public long getFirstNotify() {
        return firstNotify;
    }

    public void setFirstNotify(long firstNotify) {
        this.firstNotify = firstNotify;
    }

    public int getNotifyTimes() {
        return notifyTimes;
    }

    public void setNotifyTimes(int notifyTimes) {
        this.notifyTimes = notifyTimes;
    }

    /**
     * Returns "" in place of a null or empty comment, so callers can use the result without a null
     * check.
     */
    public String getComment() {
        if (TextUtils.isEmpty(comment)) return "";
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.drugId);
        dest.writeString(this.drugName);
        dest.writeString(this.brand);
        dest.writeInt(this.dosage);
        dest.writeInt(this.total);
        dest.writeInt(this.last);
        dest.writeString(this.unit);
        dest.writeString(this.weekDays);
        dest.writeString(this.monthDays);
        dest.writeString(this.remindTime);
        dest.writeStringArray(this.takeDrugTimes);
        dest.writeIntArray(this.daysOfMonth);
        dest.writeIntArray(this.daysOfWeek);
        dest.writeLong(this.ignoreAt);
        dest.writeLong(this.firstNotify);
        dest.writeInt(this.notifyTimes);
        dest.writeString(this.comment);
        // pause is only written on Android Q and later, and the reader checks the same condition.
        // On older versions the value is not carried, so it stays false after reading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(pause);
        }

    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. createStringArray and
     * createIntArray rebuild the arrays from the Parcel.
     */
    protected DrugRemindBean(Parcel in) {
        this.drugId = in.readInt();
        this.drugName = in.readString();
        this.brand = in.readString();
        this.dosage = in.readInt();
        this.total = in.readInt();
        this.last = in.readInt();
        this.unit = in.readString();
        this.weekDays = in.readString();
        this.monthDays = in.readString();
        this.remindTime = in.readString();
        this.takeDrugTimes = in.createStringArray();
        this.daysOfMonth = in.createIntArray();
        this.daysOfWeek = in.createIntArray();
        this.ignoreAt = in.readLong();
        this.firstNotify = in.readLong();
        this.notifyTimes = in.readInt();
        this.comment = in.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.pause = in.readBoolean();
        }
    }

    public static final Creator<DrugRemindBean> CREATOR = new Creator<DrugRemindBean>() {
        @Override
        public DrugRemindBean createFromParcel(Parcel source) {
            return new DrugRemindBean(source);
        }

        @Override
        public DrugRemindBean[] newArray(int size) {
            return new DrugRemindBean[size];
        }
    };
}
