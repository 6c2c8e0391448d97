/*
 * A named label that crosses component boundaries as a Parcel. The base class reads and writes its
 * own part first, then the name, then the inherited id, timestamp, deleted flag and modifiedTime.
 * The read order in the Parcel constructor and the write order in writeToParcel must match.
 */
package com.obdeto.compareapp.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdeto.compareapp.parcelable.BaseModel;

public class Label extends BaseModel implements Parcelable {
    public String name;

    public Label() {
    }

    protected Label(Parcel in) {
        super(in);
        name = in.readString();
        // Read in the same order as the writes after the name in writeToParcel.
        id = in.readInt();
        timestamp = in.readLong();
        deleted = in.readByte() != 0;
        modifiedTime = in.readLong();
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first to mirror super(in). The remaining writes must keep the constructor's
        // read order.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(modifiedTime);
    }
}
