/*
 * Holds a weight and a waist reading, each with an integer unit code. It is stored as JSON through
 * Gson and passed through a Parcel, for instance as the nested item of ItemRecord. The Parcel
 * constructor reads the four fields in exactly the order writeToParcel writes them: weight,
 * weightUnit, waist, waistUnit.
 */
package com.obdeto.compareapp.entry.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdeto.compareapp.parcelable.BaseParcelable;
import com.google.gson.annotations.SerializedName;

public class BodyMeasurement extends BaseParcelable implements Parcelable {

    // Stored under short keys; the long names are still accepted when reading.
    @SerializedName(value = "a", alternate = "weight")
    public float weight;

    /**
     * Plain integer code. Neither Gson nor the Parcel code checks its range, so any int
     * round-trips unchanged.
     */
    @SerializedName(value = "b", alternate = "weightUnit")
    public int weightUnit;

    @SerializedName(value = "c", alternate = "waist")
    public float waist;

    @SerializedName(value = "d", alternate = "waistUnit")
    public int waistUnit;


    public BodyMeasurement() {
    }

    /**
     * Does not call a superclass Parcel constructor. Only these four fields are restored, in the
     * order writeToParcel wrote them.
     */
    protected BodyMeasurement(Parcel in) {
        weight = in.readFloat();
        weightUnit = in.readInt();
        waist = in.readFloat();
        waistUnit = in.readInt();
    }

    /**
     * Parcel.readParcelable finds this CREATOR when the written class is BodyMeasurement.
     */
    public static final Creator<BodyMeasurement> CREATOR = new Creator<BodyMeasurement>() {
        @Override
        public BodyMeasurement createFromParcel(Parcel in) {
            return new BodyMeasurement(in);
        }

        @Override
        public BodyMeasurement[] newArray(int size) {
            return new BodyMeasurement[size];
        }
    };

    public float getWaist() {
        return waist;
    }

    public void setWaist(float waist) {
        this.waist = waist;
    }

    public void setWaistUnit(int waistUnit) {
        this.waistUnit = waistUnit;
    }

    public int getWaistUnit() {
        return waistUnit;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public float getWeight() {
        return weight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: float, int, float, int. Swapping a float and an
        // int would read back garbage without any error.
        dest.writeFloat(weight);
        dest.writeInt(weightUnit);
        dest.writeFloat(waist);
        dest.writeInt(waistUnit);
    }
}
