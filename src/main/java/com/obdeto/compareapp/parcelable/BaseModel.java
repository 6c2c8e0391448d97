/*
 * Common fields for parcelable records (id, timestamp, deleted flag and modification time), with
 * parcel read and write methods that subclasses extend. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so subclasses must call super first in both and add
 * their own fields after.
 */
package com.obdeto.compareapp.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseModel implements Parcelable {

    public int id;
    public long timestamp;
    public boolean deleted;
    public long modifiedTime;

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }



    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    public int getId() {
        return id;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public BaseModel(){

    }

    protected BaseModel(Parcel in) {
        id = in.readInt();
        timestamp = in.readLong();
        // Any nonzero byte reads as true.
        deleted = in.readByte() != 0;
        modifiedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(modifiedTime);
    }




}
