/*
 * Walks the real start path under Robolectric: Wait pumps the main looper until the splash has
 * queued its next activity, that exact intent is replayed into MainActivity so any extras carry
 * over, and every tab is then selected and its title read.
 */
package com.belvifen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvifen.activities.MainActivity;
import com.belvifen.activities.SplashActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would: launches SplashActivity, lets its background work run, follows
 * the intent it starts to MainActivity and prints what the main screen shows. Run it with
 * mvn -B -q test -Dtest=StartExample (the README's start command); the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek, not get, so the intent stays queued for the next line; the splash starts it only
        // after its background work, hence the polling.
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView title = (TextView) main.getSupportActionBar().getCustomView();
        TabLayout tabs = main.findViewById(R.id.tabs);
        System.out.println("Main screen: " + title.getText() + ", " + tabs.getTabCount() + " tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Runs what the selection posted to the main looper before the title is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The action bar shows only its custom view; the page's title is set behind it.
            Object bar = ReflectionHelpers.getField(main.getSupportActionBar(), "mDecorToolbar");
            // mTitle is a private AppCompat field, so this read relies on that internal name.
            System.out.println("  tab " + i + ": title " + ReflectionHelpers.getField(bar, "mTitle")
                    + (tabs.getTabAt(i).getIcon() != null ? ", with its icon" : ", no icon"));
        }
    }
}
