package droid.framework.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label put on a photo: a built-in one (negative id) or a custom one kept by CustomTagDao. The
 * name is also the stored title. It travels in a Bundle as a Parcelable and as Gson JSON.
 */
public class Tag implements Parcelable {
    public int id;
    public String iconName;
    public String name;
    public int category;

    public Tag() {
    }

    public Tag(int id, String iconName, String name, int category) {
        this.id = id;
        this.iconName = iconName;
        this.name = name;
        this.category = category;
    }

    protected Tag(Parcel in) {
        id = in.readInt();
        iconName = in.readString();
        name = in.readString();
        category = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(iconName);
        dest.writeString(name);
        dest.writeInt(category);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
