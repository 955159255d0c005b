/*
 * Carries one site-list row between screens as a Parcelable. The public constructor fills every
 * field, writeToParcel writes them in a fixed order, and the Parcel constructor reads them back in
 * that same order through the public constructor. A Parcel holds no field names, so the write
 * order and the read order must change together.
 */
package com.jaltara.gavi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the campaign site lists: value1..value8 are the texts shown, value9 the colour flag,
 * value10 the evidence task's start id, uuid the site's field_2.
 */
public class DisplayEntity implements Parcelable {
    public String value1, value2, value3, value4, value5, value6, value7, value8;
    /**
     * Declared as Integer, but it travels through the parcel as a plain int, written with writeInt
     * and read back with readInt.
     */
    public Integer value9;
    public String value10, uuid, screated;
    public int id, village_id;

    public DisplayEntity(String value1, String value2, String value3, String value4, String value5, String value6,
                         String value7, String value8, int value9, String value10, String uuid, int id,
                         int village_id, String proofUpDate) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.value10 = value10;
        this.uuid = uuid;
        this.id = id;
        this.village_id = village_id;
        // The proofUpDate argument is stored as screated, and toString and the parcel use that
        // name for it.
        this.screated = proofUpDate;
    }

    protected DisplayEntity(Parcel in) {
        // Reads in exactly the order writeToParcel writes: eight strings, the int value9, value10,
        // uuid, id, village_id, then screated. Moving any one read or write shifts every later
        // value into the wrong field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readInt(),
                in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeString(value3);
        dest.writeString(value4);
        dest.writeString(value5);
        dest.writeString(value6);
        dest.writeString(value7);
        dest.writeString(value8);
        dest.writeInt(value9);
        dest.writeString(value10);
        dest.writeString(uuid);
        dest.writeInt(id);
        dest.writeInt(village_id);
        dest.writeString(screated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisplayEntity> CREATOR = new Creator<DisplayEntity>() {
        @Override
        public DisplayEntity createFromParcel(Parcel in) {
            return new DisplayEntity(in);
        }

        @Override
        public DisplayEntity[] newArray(int size) {
            return new DisplayEntity[size];
        }
    };

    @Override
    public String toString() {
        return "DisplayEntity{" + value1 + ", " + value2 + ", " + value3 + ", " + value4 + ", " + value5 + ", "
                + value6 + ", " + value7 + ", " + value8 + ", " + value9 + ", " + value10 + ", uuid=" + uuid
                + ", id=" + id + ", village_id=" + village_id + ", screated=" + screated + "}";
    }
}
