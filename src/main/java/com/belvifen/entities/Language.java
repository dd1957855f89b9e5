/*
 * Builds the list of languages and their voices from six parallel string-array resources.
 * loadLanguages first creates one Language per distinct language code, then makes a Voice for each
 * array entry and files it under the language whose code matches, and finally sorts each
 * language's voices by name. Each Language owns its voices list, which callers reach through
 * getVoices and getVoice.
 */
package com.belvifen.entities;

import android.content.Context;
import android.util.Log;

import com.belvifen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Language {

	public ArrayList<Voice> voices;

	private String name;

	private String code;

	/**
	 * Leaves voices null; only the two-argument constructor creates the list that addVoice and
	 * sortVoices use.
	 */
	public Language() {

	}

	public Language(String name, String code) {
		setName(name);
		setCode(code);

		voices = new ArrayList<Voice>();
	}

	public static ArrayList<Language> loadLanguages(Context context) {

		// Every array is read by the same index up to names.length, so each must be at least as
		// long as names.
		String[] names = context.getResources().getStringArray(R.array.voice_dsc);
		String[] ids = context.getResources().getStringArray(R.array.voice_id);
		String[] lngs = context.getResources().getStringArray(R.array.voice_lng_dsc);
		String[] genders = context.getResources().getStringArray(R.array.voice_gender);
		String[] flags = context.getResources().getStringArray(R.array.voice_country);
		String[] codes = context.getResources().getStringArray(R.array.voice_lng);

		ArrayList<Language> arrayList = new ArrayList<Language>();

		for (int i = 0; i < names.length; i++) {

			String lng = lngs[i];
			String lngCode = codes[i];
			Log.e("NAME", lngCode);

			boolean lngExists = false;
			for (Language language : arrayList) {
				Log.e("PREV CODE", language.getCode() + " == " + lngCode);
				// Codes match case-insensitively, so codes en, EN, fr make only two languages, and
				// the en language takes its name from the first entry with that code.
				if (language.getCode().equalsIgnoreCase(lngCode)) {
					lngExists = true;
					break;
				}
			}

			if (!lngExists) {
				Log.e("ADD CODE", lngCode + " => " + lng);
				arrayList.add(new Language(lng, lngCode));
			}
		}

		Log.e("SIZE", "" + arrayList.size());

		// Add Voices
		for (int i = 0; i < names.length; i++) {
			String lngCode = codes[i];

			Voice voice = new Voice();
			voice.setName(names[i]);
			voice.setId(ids[i]);
			voice.setLanguageName(lngs[i]);
			voice.setGender(genders[i]);
			voice.setFlag(flags[i]);
			voice.setLanguageCode(codes[i]);

			// Since codes were deduplicated above, each voice lands in exactly one language.
			for (int j = 0; j < arrayList.size(); j++) {
				Log.e("CODE", arrayList.get(j).getCode() + " == " + lngCode);
				if (arrayList.get(j).getCode().equalsIgnoreCase(lngCode)) {
					arrayList.get(j).addVoice(voice);
				}
			}
		}

		// Sort
		for (int j = 0; j < arrayList.size(); j++) {
			arrayList.get(j).sortVoices();
		}

		return arrayList;
	}

	/*
	 * Accessor Methods
	 */
	public void addVoice(Voice voice) {
		voices.add(voice);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Voice getVoice(int position) {
		return getVoices().get(position);
	}

	public ArrayList<Voice> getVoices() {
		return voices;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void sortVoices() {
		Collections.sort(voices, new Comparator<Voice>() {
			@Override
			public int compare(Voice a, Voice b) {
				// Uses case-sensitive String order, so a name starting with Z sorts before one
				// starting with a.
				return a.getName().compareTo(b.getName());
			}
		});
	}

}
