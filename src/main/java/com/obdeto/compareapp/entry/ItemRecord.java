package com.obdeto.compareapp.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdeto.compareapp.parcelable.BaseModel;
import com.obdeto.compareapp.parcelable.BaseParcelable;
import com.obdeto.compareapp.entry.measure.BodyMeasurement;

/**
 * A comparison entry whose item payload and text fields travel through a Parcel along with the
 * base model fields.
 */
public class ItemRecord extends BaseModel {

    public BaseParcelable item;
    public String brand;
    public String model;
    public String cloudPhoto;
    public int itemType;
    public String color;
    public String material;
    public String notes;
    /**
     * Transient, so Java serialization and Gson skip it by default. It is also never written to
     * the Parcel, so a rebuilt copy always has it false.
     */
    public transient boolean selected;

    public ItemRecord() {
    }

    protected ItemRecord(Parcel in) {
        super(in);
        // Resolves the stored item's class with BodyMeasurement's class loader. The reads after
        // this one mirror writeToParcel field for field.
        item = in.readParcelable(BodyMeasurement.class.getClassLoader());
        brand = in.readString();
        model = in.readString();
        cloudPhoto = in.readString();
        itemType = in.readInt();
        color = in.readString();
        material = in.readString();
        notes = in.readString();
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

    public void setColor(String color) {
        this.color = color;
    }

    public String getNotes() {
        return notes;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getColor() {
        return color;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public int getItemType() {
        return itemType;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public String getMaterial() {
        return material;
    }

    public String getBrand() {
        return brand;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records the item's class name so the reader can find its CREATOR. A
        // null item comes back as null.
        dest.writeParcelable(item, flags);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(cloudPhoto);
        dest.writeInt(itemType);
        dest.writeString(color);
        dest.writeString(material);
        dest.writeString(notes);
        dest.writeInt(id);
        dest.writeLong(timestamp);
        // Stored as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeLong(modifiedTime);
    }
}
