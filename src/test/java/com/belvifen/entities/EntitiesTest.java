/*
 * Checks entity helpers against the app's bundled resources: language grouping and voice sorting,
 * the flag fallback and the duration text.
 */
package com.belvifen.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void languagesGroupCodesIgnoringCaseKeepFirstNameAndSortVoices() {
        ArrayList<Language> languages = Language.loadLanguages(context);

        // Three groups remain because en-us merges into en-US instead of forming its own.
        assertEquals(3, languages.size());
        Language english = languages.get(0);
        // "en-us" joins "en-US"; the name of its first entry stays.
        assertEquals("English", english.getName());
        assertEquals(3, english.getVoices().size());
        // Sorted by voice name: Ivy, Joanna, Matthew (the resources list Matthew, Joanna, Ivy).
        assertEquals("Ivy", english.getVoice(0).getName());
        // Index 2 is the last of three, so this confirms ascending order by name.
        assertEquals("Matthew", english.getVoice(2).getName());
        assertEquals("Portuguese", languages.get(1).getName());
        assertEquals("Camila", languages.get(1).getVoice(0).getName());
    }

    @Test
    public void flagFallsBackToNone() {
        Voice voice = new Voice();
        voice.setFlag("xx");
        // xx has no flag image, so a non-null bitmap shows getFlagBitmap fell back.
        assertNotNull(voice.getFlagBitmap(context));
    }

    @Test
    public void durationTextIsHoursMinutesSeconds() {
        Saved saved = new Saved();
        saved.setDuration(75000);
        // 75000 ms is 75 s, that is 0 h 1 min 15 s, each field padded to two digits.
        assertEquals("00:01:15", saved.getDurationText());
    }
}
