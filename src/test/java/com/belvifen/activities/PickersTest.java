/*
 * Exercises the voice, effect and face pickers against one MainActivity per test. open() clicks a
 * main button, checks which screen it asked for, builds that screen from the very intent, lets the
 * test pick, then feeds the screen's result back into main. Tests then read both the result extras
 * and the button text main sets from them. SelectFace is built on its own, since its results are
 * read directly.
 */
package com.belvifen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvifen.R;
import com.belvifen.entities.Effect;
import com.belvifen.entities.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh MainActivity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Clicks the main tab's button, runs the screen it opens and hands its result back to main.
     */
    private <T extends Activity> T open(int buttonId, Class<T> screen, java.util.function.Consumer<T> pick) {
        main.findViewById(buttonId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails early if the button opens a screen other than the one the caller expects.
        assertEquals(screen.getName(), started.getComponent().getClassName());

        // Building from the started intent hands over main's extras, such as the current effect
        // index.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        pick.accept(activity);
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // receiveResult calls main's onActivityResult with the finished screen's code and data, as
        // Android does on return.
        shadowOf(main).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        // Runs what main posted while handling the result, before the caller reads its buttons.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pickingVoiceReturnsItAndMainShowsIt() {
        SelectVoice selectVoice = open(R.id.btVoice, SelectVoice.class, activity -> {
            ExpandableListView list = activity.findViewById(R.id.languageList);
            // Three language groups, as Language.loadLanguages builds them from the resources.
            assertEquals(3, list.getExpandableListAdapter().getGroupCount());
            // The current voice's group (the first, English) is open: its third voice is at 3.
            assertTrue(list.isGroupExpanded(0));
            list.performItemClick(null, 3, 0);
        });

        Voice voice = (Voice) shadowOf(selectVoice).getResultIntent().getSerializableExtra("voice");
        assertEquals("Matthew", voice.getName());
        assertEquals("Voice: Matthew", ((Button) main.findViewById(R.id.btVoice)).getText().toString());
    }

    @Test
    public void pickingEffectReturnsItAndMarksItNextTime() {
        SelectEffect selectEffect = open(R.id.btEffect, SelectEffect.class, activity -> {
            ListView list = activity.findViewById(R.id.effectList);
            // With no effect picked yet, row 0 is the checked one.
            assertTrue(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
            list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        });

        Effect effect = (Effect) shadowOf(selectEffect).getResultIntent().getSerializableExtra("effect");
        assertEquals("Robot", effect.getName());
        assertEquals("Effect: Robot", ((Button) main.findViewById(R.id.btEffect)).getText().toString());

        open(R.id.btEffect, SelectEffect.class, activity -> {
            ListView list = activity.findViewById(R.id.effectList);
            // Main now passes the picked index 3, and the list checks that row on reopening.
            assertEquals(3, activity.getIntent().getIntExtra("effect", 0));
            assertTrue(((CheckedTextView) list.getAdapter().getView(3, null, list)).isChecked());
            // A pick is still needed, since open() asserts the screen finishes.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        });
    }

    @Test
    public void selectFaceReturnsEachFaceOrGallery() {
        int[] buttons = {R.id.btFaceAlbert, R.id.btFaceDump, R.id.btFaceJesus, R.id.btFaceMonalisa, R.id.btFaceLincoln};
        String[] paths = {"face/albert.jpg", "face/dump.jpg", "face/jesus.jpg", "face/monalisa.jpg", "face/lincoln.jpg"};
        for (int i = 0; i < buttons.length; i++) {
            // A new SelectFace each round, so each result read comes from one click.
            SelectFace face = Robolectric.buildActivity(SelectFace.class).setup().get();
            View button = face.findViewById(buttons[i]);
            assertNotNull(((ImageView) button.findViewWithTag("picture")).getDrawable());
            button.performClick();
            assertEquals(paths[i], shadowOf(face).getResultIntent().getStringExtra("path"));
        }

        SelectFace face = Robolectric.buildActivity(SelectFace.class).setup().get();
        face.findViewById(R.id.btFromGallery).performClick();
        // getBooleanExtra defaults to false, so true here shows the gallery extra was actually
        // set.
        assertTrue(shadowOf(face).getResultIntent().getBooleanExtra("gallery", false));
    }
}
