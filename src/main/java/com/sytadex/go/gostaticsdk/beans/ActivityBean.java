/*
 * Holds one activity event record, made of an activity name, a millisecond timestamp and start and
 * stop flags, and maps it to and from a database row using the ActivityColumns names. parse fills
 * the fields from a Cursor row, and getContentValues builds the values for an insert or update.
 * Both flags are stored as the integers 1 and 0.
 */
package com.sytadex.go.gostaticsdk.beans;

import android.content.ContentValues;
import android.database.Cursor;

import com.sytadex.go.gostaticsdk.database.ActivityColumns;

public class ActivityBean {

	private long time; // 毫秒时间

	private String activityName;

	private boolean onStart;

	private boolean onStop;

	public ActivityBean() {
		super();
	}

	public ActivityBean(String activityName) {
		this.setActivityName(activityName);
		// The timestamp is the moment the bean is created.
		setTime(System.currentTimeMillis());
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return the activityName
	 */
	public String getActivityName() {
		return activityName;
	}

	/**
	 * @param activityName
	 *            the activityName to set
	 */
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * @return the onStart
	 */
	public boolean isOnStart() {
		return onStart;
	}

	/**
	 * @param onStart
	 *            the onStart to set
	 */
	public void setOnStart(boolean onStart) {
		this.onStart = onStart;
	}

	/**
	 * @return the onStop
	 */
	public boolean isOnStop() {
		return onStop;
	}

	/**
	 * @param onStop
	 *            the onStop to set
	 */
	public void setOnStop(boolean onStop) {
		this.onStop = onStop;
	}

	public void parse(Cursor cursor) {
		// Reads the cursor's current row; a null cursor changes nothing, and a column whose index
		// is -1 leaves its field at its previous value.
		if (null != cursor) {
			final int INVALID_INDEX = -1;
			int columnIndex;
			// 时间 毫秒
			columnIndex = cursor.getColumnIndex(ActivityColumns.TIME);
			if (columnIndex != INVALID_INDEX) {
				setTime(cursor.getLong(columnIndex));
			}
			// activityName
			columnIndex = cursor.getColumnIndex(ActivityColumns.ACTIVITY_NAME);
			if (columnIndex != INVALID_INDEX) {
				setActivityName(cursor.getString(columnIndex));
			}
			// onStart
			columnIndex = cursor.getColumnIndex(ActivityColumns.ON_START);
			if (columnIndex != INVALID_INDEX) {
				// Only the exact value 1 counts as true, so 0 or 2 both give false.
				setOnStart(cursor.getInt(columnIndex) == 1);
			}
			// onStop
			columnIndex = cursor.getColumnIndex(ActivityColumns.ON_STOP);
			if (columnIndex != INVALID_INDEX) {
				setOnStop(cursor.getInt(columnIndex) == 1);
			}
		}
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(ActivityColumns.TIME, time);
		values.put(ActivityColumns.ACTIVITY_NAME, activityName);
		// Booleans are written as 1 or 0, which parse turns back into the same flags.
		values.put(ActivityColumns.ON_START, onStart ? 1 : 0);
		values.put(ActivityColumns.ON_STOP, onStop ? 1 : 0);
		return values;
	}

}
