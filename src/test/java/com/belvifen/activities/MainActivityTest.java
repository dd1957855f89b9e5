/*
 * Robolectric checks of MainActivity: the splash hand-off with its resource copy, hiding the
 * chrome while the keyboard is open, the notification switch, page titles, the one-time guide and
 * the exit dialog. Each test builds a fresh activity with setup(), which takes it through create,
 * start and resume. Tab and dialog actions are posted, so the main looper is idled before their
 * effects are read.
 */
package com.belvifen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.Wait;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashCopiesResourcesAndOpensMainWithFourTabs() throws Exception {
        // An earlier start was cut off once it had made the folder.
        new File(App.instance.getFilesDir(), "res").mkdir();
        // Built with the half-made res folder already present, so the splash must still fill a
        // folder that exists.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Checked once the next activity is queued, by which time the copy has finished.
        assertTrue(new File(splash.getFilesDir(), "res/avatar.txt").isFile());
        assertTrue(splash.isFinishing());

        Intent intent = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        TextView title = (TextView) main.getSupportActionBar().getCustomView();
        // Robolectric's shadow records the asset path a typeface was loaded from as its family
        // name, which is what this compares.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void keyboardHidesTabsAndActionBarUntilClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pager = main.findViewById(R.id.viewpager);
        int width = View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY);
        int height = pager.getHeight();

        // Measuring the pager 10 px tall, well under its laid-out height, is how an open keyboard
        // reaches the activity; it reacts within this measure pass.
        pager.measure(width, View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.btVoice).getVisibility());

        // Layout records the short height first, so measuring back at the full height reads as the
        // keyboard closing.
        pager.layout(0, 0, pager.getWidth(), 10);
        pager.measure(width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btVoice).getVisibility());
    }

    @Test
    public void settingsSwitchTurnsNotificationsOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // Runs the posted page switch before the settings page's switch is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.swNotifications).performClick();
        assertFalse(App.isNotificationEnabled());
    }

    @Test
    public void selectingPageSetsItsTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        // The visible title is the custom view, so the page title is read from AppCompat's private
        // decor toolbar.
        Object bar = ReflectionHelpers.getField(main.getSupportActionBar(), "mDecorToolbar");
        assertEquals(main.getString(R.string.tab_saved), ReflectionHelpers.getField(bar, "mTitle"));
    }

    @Test
    public void tappingGuideHidesItForGood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide).getVisibility());

        main.findViewById(R.id.btAppStart).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.guide).getVisibility());

        // A second activity starts with the guide gone, so the tap is stored beyond the first
        // instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.guide).getVisibility());
    }

    @Test
    public void backOpensExitDialogWhoseNoFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a posted message, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
