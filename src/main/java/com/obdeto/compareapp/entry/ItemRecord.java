/*
 * Holds one saved entry (title, local and cloud photo references, a type code, JSON text for the
 * item and its tags, notes and a nested parcelable item) and carries it between Android components
 * through a Parcel. The Parcel constructor and writeToParcel must handle the fields in the same
 * order. Each lets the base class go first, then the subclass fields, then the inherited id,
 * timestamp, deleted flag and modifiedTime. The selected flag is never written, so a copy rebuilt
 * from a Parcel always has it false.
 */
package com.obdeto.compareapp.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdeto.compareapp.parcelable.BaseModel;
import com.obdeto.compareapp.parcelable.BaseParcelable;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;

public class ItemRecord extends BaseModel {

    /**
     * Nested item. When read back, only classes visible to BodyMeasurement's class loader can be
     * restored here.
     */
    public BaseParcelable item;
    public String title;
    public String photoPath;
    public String cloudPhoto;
    public int itemType;
    public String itemJson;
    public String tagsJson;
    public String notes;
    /**
     * Transient, so Java serialization and Gson's default settings skip it. writeToParcel does not
     * write it either.
     */
    public transient boolean selected;

    public ItemRecord() {
    }

    protected ItemRecord(Parcel in) {
        super(in);
        // Parcel.writeParcelable records the concrete class, and that class's CREATOR rebuilds it.
        // A null item is written and read back as null.
        item = in.readParcelable(BodyMeasurement.class.getClassLoader());
        title = in.readString();
        photoPath = in.readString();
        cloudPhoto = in.readString();
        itemType = in.readInt();
        itemJson = in.readString();
        tagsJson = in.readString();
        notes = in.readString();
        // These four inherited fields are read after the subclass fields, matching the writes at
        // the end of writeToParcel. Moving either side alone shifts every later value.
        id = in.readInt();
        timestamp = in.readLong();
        deleted = in.readByte() != 0;
        modifiedTime = in.readLong();
    }

    public static final Parcelable.Creator<ItemRecord> CREATOR = new Parcelable.Creator<ItemRecord>() {
        @Override
        public ItemRecord createFromParcel(Parcel in) {
            return new ItemRecord(in);
        }

        @Override
        public ItemRecord[] newArray(int size) {
            return new ItemRecord[size];
        }
    };

    public void setCloudPhoto(String cloudPhoto) {
        this.cloudPhoto = cloudPhoto;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCloudPhoto() {
        return cloudPhoto;
    }

    // Deliberately ignores the given value.
    public void skipTimestamp(long timestamp) {

    }

    public void setItemJson(String itemJson) {
        this.itemJson = itemJson;
    }

    public String getNotes() {
        return notes;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItemJson() {
        return itemJson;
    }

    public void setTagsJson(String tagsJson) {
        this.tagsJson = tagsJson;
    }

    public int getItemType() {
        return itemType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getTagsJson() {
        return tagsJson;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, mirroring super(in) at the start of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(item, flags);
        dest.writeString(title);
        dest.writeString(photoPath);
        dest.writeString(cloudPhoto);
        dest.writeInt(itemType);
        dest.writeString(itemJson);
        dest.writeString(tagsJson);
        dest.writeString(notes);
        // Kept in the same position as the reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(modifiedTime);
    }
}
