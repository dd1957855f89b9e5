/*
 * Describes one saved recording by id, date string and duration in milliseconds, and turns them
 * into display text; delete and getFile hand the id to the record store and to App.
 */
package com.belvifen.entities;

import android.content.Context;
import android.text.format.DateUtils;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.db.RecordingStore;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Saved {

	private int id;

	private boolean video;

	private String date;

	private int duration;

	public boolean delete() {
		new RecordingStore(App.instance).delete(Saved.this);
		return true;
	}

	public String getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public String getDurationText() {

		// Formats milliseconds as a UTC clock time, so 75000 gives 00:01:15; HH wraps at 24 hours.
		int millis = getDuration();

		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(tz);

		String currentTime = sdf.format(new Date(millis));
		return currentTime;
	}

	public File getFile() {
		return App.getSavedFile(getId());
	}

	public int getId() {
		return id;
	}

	public String getRelativeDate() {
		// The date must be in JDBC timestamp form such as yyyy-mm-dd hh:mm:ss; this parse runs
		// outside the try, and only a failure in building the relative text falls back to the raw
		// date.
		Timestamp timestamp = Timestamp.valueOf(getDate());
		Date now = new Date();

		String relativeDate;
		try {
			relativeDate = DateUtils.getRelativeTimeSpanString(timestamp.getTime(), now.getTime(), DateUtils.SECOND_IN_MILLIS).toString();
		} catch (Exception e) {
			relativeDate = getDate();
		}

		return relativeDate;
	}

	public String getTitle(Context context) {
		return "" + context.getString(R.string.str_sound) + " #" + getId();
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
