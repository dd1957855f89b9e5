/*
 * Carries one synthesizer voice's display name, id, gender, flag code and language, filled by
 * setters and serializable with a fixed serialVersionUID; getFlagBitmap loads its flag image from
 * assets.
 */
package com.belvifen.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.Serializable;

public class Voice implements Serializable {

	public static final long serialVersionUID = 100L;

	private String name;
	private String id;
	private String languageName;
	private String gender;
	private String flag;
	private String languageCode;

	public String getFlag() {
		return flag;
	}

	public String getGender() {
		return gender;
	}

	public Bitmap getFlagBitmap(Context context) {
		String flagCode = getFlag();

		// Reads assets/flag/<flag>.png; only an exception, not a null decode, switches to
		// flag/none.png, and if that also fails the method returns null.
		try (InputStream stream = context.getAssets().open("flag/" + flagCode + ".png")) {
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			try (InputStream stream = context.getAssets().open("flag/none.png")) {
				return BitmapFactory.decodeStream(stream);
			} catch (Exception e2) {
			}
		}

		return null;
	}

	public String getId() {
		return id;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getLanguageName() {
		return languageName;
	}

	public String getName() {
		return name;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Joins three fields with hyphens, so language English, flag us and name Anna give
		// English-us-Anna.
		return getLanguageName() + "-" + getFlag() + "-" + getName();
	}

}
