/*
 * Parcelable value object that holds one tab's display and behaviour settings: title, icon,
 * fragment name, position, flags and a last-used timestamp. Both constructors set every field, the
 * shorter one defaulting hidden to false. extraFlags always starts at 0 and differs only when read
 * from a parcel. writeToParcel and the Parcel constructor must walk the fields in the same order,
 * which is not the order of the constructor arguments, and CREATOR lets Android rebuild instances
 * through that constructor.
 */
package com.lorrilio.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class TabFragmentSpecification implements Parcelable {

    private String title;

    private String subtitle;

    private int tabId;

    private int order;

    private int iconRes;

    private String fragmentName;

    private int position;

    private boolean enabled;

    /**
     * No constructor takes this value, so it is 0 unless a parcel carries another number.
     */
    private int extraFlags;

    private int priority;

    private boolean visible;

    private boolean pinned;

    private boolean cacheable;

    private boolean retained;

    private boolean hidden;

    private long lastUsed;

    public final boolean isHidden()
    {
		return hidden;
	}

    /**
     * drawableResource is stored as iconRes, and extraFlags is forced to 0 whatever the other
     * arguments are.
     */
    public TabFragmentSpecification(String title, String subtitle, int tabId, int order,
                                    int drawableResource, int position, String fragmentName, boolean enabled, int priority,
                                    boolean visible, boolean pinned, boolean cacheable, boolean retained, long lastUsed, boolean hidden) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.tabId = tabId;
        this.iconRes = drawableResource;
        this.position = position;
        this.fragmentName = fragmentName;
        this.order = order;
        this.enabled = enabled;
        this.extraFlags = 0;
        this.priority = priority;
        this.visible = visible;
        this.pinned = pinned;
        this.cacheable = cacheable;
        this.retained = retained;
        this.lastUsed = lastUsed;
        this.hidden = hidden;
    }
    /**
     * Delegates with hidden set to false, so callers that never hide tabs can omit it.
     */
    public TabFragmentSpecification(String title, String subtitle, int tabId, int order,
                                    int drawableResource, int position, String fragmentName, boolean enabled, int priority,
                                    boolean visible, boolean pinned, boolean cacheable, boolean retained, long lastUsed)
    {
    	this(title, subtitle, tabId, order, drawableResource, position, fragmentName, enabled, priority, visible, pinned, cacheable, retained, lastUsed, false);
    }
    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final int getOrder() {
        return order;
    }

    public final int getTabId() {
        return tabId;
    }

    public final int getPosition() {
        return position;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getFragmentName() {
        return fragmentName;
    }

    /**
     * fragmentName is the only field with a setter.
     */
    public final void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getExtraFlags() {
        return extraFlags;
    }

    public final int getPriority() {
        return priority;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final boolean isCacheable() {
        return cacheable;
    }

    public final boolean isRetained() {
        return retained;
    }

    public final long getLastUsed() {
        return lastUsed;
    }

    public int describeContents() {
        // No special contents such as file descriptors.
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, order and hidden last.
     */
    public TabFragmentSpecification(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.tabId = in.readInt();
        this.iconRes = in.readInt();
        this.position = in.readInt();
        this.fragmentName = in.readString();
        // Booleans travel as one byte, and only 1 reads back as true; any other byte, including 2,
        // gives false.
        this.enabled = 1 == in.readByte();
        this.extraFlags = in.readInt();
        this.priority = in.readInt();
        this.visible = 1 == in.readByte();
        this.pinned = 1 == in.readByte();
        this.cacheable = 1 == in.readByte();
        this.retained = 1 == in.readByte();
        this.lastUsed = in.readLong();
        // order and hidden are read last because writeToParcel writes them last; moving either
        // shifts every later read.
        this.order = in.readInt();
        this.hidden = 1 == in.readByte();
    }

    /**
     * Android looks this field up by name to turn parcels back into instances, and newArray
     * supplies typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<TabFragmentSpecification> CREATOR = new Parcelable.Creator() {
        public TabFragmentSpecification createFromParcel(Parcel in) {
            return new TabFragmentSpecification(in);
        }

        public TabFragmentSpecification[] newArray(int size) {
            return new TabFragmentSpecification[size];
        }
    };

    /**
     * Order must mirror the Parcel constructor field for field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null again, so a missing title or
        // subtitle survives the round trip.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(tabId);
        dest.writeInt(iconRes);
        dest.writeInt(position);
        dest.writeString(fragmentName);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(extraFlags);
        dest.writeInt(priority);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (cacheable ? 1 : 0));
        dest.writeByte((byte) (retained ? 1 : 0));
        dest.writeLong(lastUsed);
        dest.writeInt(order);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }
}
