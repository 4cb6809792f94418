/*
 * Holds a name paired with a long value and carries it across Android component boundaries as a
 * Parcelable. writeToParcel writes name then value, and the parcel constructor reads them back in
 * that same order, so the two must change together. entityClass is never written to the parcel, so
 * it is null on any unparceled copy.
 */
package com.lorrilio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EntityInfo implements Parcelable {
	private String name;
	private long value;
	public Class<?> entityClass; 
	
	public EntityInfo(String name, String value) {
		this.name = name;
		// Long.parseLong throws NumberFormatException for null or for text that is not a decimal
		// long, so this constructor fails rather than storing a default.
		this.value = Long.parseLong(value);
	}

	public EntityInfo(String name, long value) {
		this.name = name;
		this.value = value;
	}
	
    public EntityInfo(Parcel parcel) {
        name = parcel.readString();
        value = parcel.readLong();
    }

    /**
	 * @return Returns the name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return Returns the value.
	 */
	public final long getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeLong(value);
	}

    public static final Parcelable.Creator<EntityInfo> CREATOR =
            new Parcelable.Creator<EntityInfo>() {
                public EntityInfo createFromParcel(Parcel in) {
                	return new EntityInfo(in);
                }

                public EntityInfo[] newArray(int size) {
                    return new EntityInfo[size];
                }
            };
}
