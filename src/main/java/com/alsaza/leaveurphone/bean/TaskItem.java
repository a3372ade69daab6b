/*
 * A Parcelable task holding a countdown length (hour, minute, second), a reason label, a buildTime
 * that serves as its database key, and a nextTime. writeToParcel and CREATOR must read and write
 * the fields in the same order: buildTime, hour, minute, second, reason, nextTime.
 */
package com.alsaza.leaveurphone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskItem implements Parcelable {
	public long buildTime; // 主键
	public int hour;
	public int minute;
	public int second;
	public String reason;
	/**
	 * Starts at -1 until something sets it; the tasks table has no column for it, so items loaded
	 * from the database keep -1.
	 */
	public long nextTime = -1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(buildTime);
		dest.writeInt(hour);
		dest.writeInt(minute);
		dest.writeInt(second);
		dest.writeString(reason);
		dest.writeLong(nextTime);
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them; any change to one side
	 * must be mirrored in the other.
	 */
	public static final Parcelable.Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
		@Override
		public TaskItem createFromParcel(Parcel source) {
			TaskItem item = new TaskItem();
			item.buildTime = source.readLong();
			item.hour = source.readInt();
			item.minute = source.readInt();
			item.second = source.readInt();
			item.reason = source.readString();
			item.nextTime = source.readLong();
			return item;
		}

		@Override
		public TaskItem[] newArray(int size) {
			return new TaskItem[size];
		}
	};
}
