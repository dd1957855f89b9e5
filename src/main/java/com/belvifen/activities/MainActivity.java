/*
 * Runs the app's main screen: a four-page tab pager under a toolbar, a first-run guide layer and a
 * wait overlay, and brings up the BASS audio engine once. onCreate wires these in a fixed order
 * and then exposes public methods such as showWaitOverlay, refreshSaved, shareAudio and initBass.
 * The pager's keyboard listener hides the action bar and tabs while the soft keyboard is up and
 * forwards the change to mainFragment. Page changes hide the keyboard and retitle the action bar
 * from the adapter's title list. Startup and back presses both test App.isAdEnabled() and
 * adManager.b() to choose what to do.
 */
package com.belvifen.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rey.material.widget.ProgressView;
import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.fragments.HelperFragment;
import com.belvifen.fragments.MainFragment;
import com.belvifen.fragments.RecordFragment;
import com.belvifen.fragments.SavedFragment;
import com.belvifen.fragments.SettingsFragment;
import com.belvifen.utils.KeyboardDetectorViewPager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four tabs in a pager, the first-run guide and a wait overlay, and sets up BASS. The
 * ViewPager.OnPageChangeListener callbacks onPageScrolled, onPageSelected and
 * onPageScrollStateChanged are registered through pager.addOnPageChangeListener(this) in setupTabs.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    /**
     * Set only by setupTabs and null before it runs; these are the same instances the adapter
     * hands to the pager.
     */
    public MainFragment mainFragment;
    public SavedFragment savedFragment;
    public RecordFragment recordFragment;
    public SettingsFragment settingsFragment;

    private KeyboardDetectorViewPager pager;
    private TabPagerAdapter pagerAdapter;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private RelativeLayout guideLayout;
    private RelativeLayout startButtonLayout;
    private RelativeLayout overlayLayout;
    private ProgressView progressView;
    private TextView waitText;

    /**
     * Guards initBass so that once BASS_Init succeeds, later calls on this activity instance do
     * nothing.
     */
    private boolean bassInitialized = false;

    /**
     * Created first in onCreate; onBackPressed and the exit dialog call into it, so it must be
     * non-null before either runs.
     */
    private c.a.a.a.a.a_2 adManager;

    /**
     * Sets the message and shows the overlay with its spinner running; it stays up until
     * hideOverlay is called. Needs onCreate to have bound waitText, overlayLayout and
     * progressView.
     */
    public void showWaitOverlay(String text)
    {
        waitText.setText(text);
        overlayLayout.setVisibility(View.VISIBLE);
        progressView.start();
    }

    public void hideOverlay()
    {
        overlayLayout.setVisibility(View.GONE);
    }

    public void hideGuide()
    {
        guideLayout.setVisibility(View.GONE);
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Find the currently focused view, so we can grab the correct window token from it.
        View view = MainActivity.this.getCurrentFocus();

        // Nothing to hide when no view has focus
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void initBass()
    {
        if (!bassInitialized) {
            // Set before the attempt and cleared again only on failure, so a failed init leaves
            // the flag false and the next call retries.
            bassInitialized = true;

            // -1 asks BASS for the default output device, at 44100 Hz and with no flags; a false
            // return means the device could not be opened.
            if (!BASS.BASS_Init(-1, 44100, 0)) {
                new Exception("Can't initialize device").printStackTrace();
                bassInitialized = false;
                return;
            }

            // The add-ons are loaded by absolute path from the app's native library directory,
            // where Android installs the packaged .so files.
            String path = this.getApplicationInfo().nativeLibraryDir;
            try {
                BASS.BASS_PluginLoad(path + "/libbass_fx.so", 0);
                BASS.BASS_PluginLoad(path + "/libbassenc.so", 0);
                BASS.BASS_PluginLoad(path + "/libbassmix.so", 0);
                BASS.BASS_PluginLoad(path + "/libbasswv.so", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until setupTabs runs; any exception thrown by refreshList is logged and dropped, so
     * callers never see it.
     */
    public void refreshSaved()
    {
        if (savedFragment != null) {
            try {
                savedFragment.refreshList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before tabLayout.setupWithViewPager(pager) in onCreate, since that call needs pager
     * assigned.
     */
    public void setupViewPager()
    {
        pager = findViewById(R.id.viewpager);
        pager.addListener(keyboardListener);
    }

    /**
     * Field initializers run when the activity is constructed, so this listener already exists
     * when setupViewPager registers it in onCreate.
     */
    private KeyboardDetectorViewPager.KeyboardVisibilityListener keyboardListener = new KeyboardDetectorViewPager.KeyboardVisibilityListener() {
        @Override
        public void onKeyboardShown() {
            // Hides both the action bar and the tabs while typing; onKeyboardHidden restores both.
            // Any exception from mainFragment, including it being null, is ignored.
            getSupportActionBar().hide();
            tabLayout.setVisibility(View.GONE);
            try {
                mainFragment.onKeyboardShown();
            } catch (Exception e) {}
        }

        @Override
        public void onKeyboardHidden() {
            getSupportActionBar().show();
            tabLayout.setVisibility(View.VISIBLE);
            try {
                mainFragment.onKeyboardHidden();
            } catch (Exception e) {}
        }
    };

    /**
     * Every share calls App.onShare first. The same text goes into subject, title and body, and
     * the file is passed as a content URI that the chosen app may read.
     */
    public void shareAudio(File path)
    {
        App.onShare();
        String title = App.getShareText();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        shareIntent.putExtra(Intent.EXTRA_STREAM, App.getShareUri(path));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.str_menu_share)));
    }
    /**
     * Builds the same intent as shareAudio, but setPackage limits the target to the single package
     * com.whatsapp; the chooser still wraps it.
     */
    public void shareToWhatsApp(File path)
    {
        App.onShare();
        String title = App.getShareText();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        shareIntent.putExtra(Intent.EXTRA_STREAM, App.getShareUri(path));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.str_menu_share)));
    }

    /**
     * Only the negative button finishes the activity; the positive button calls adManager.e() and
     * leaves it open, and dismissing the dialog triggers neither.
     */
    public void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.ext_dialog_title);
        builder.setMessage(R.string.ext_dialog_text);
        builder.setPositiveButton(R.string.ext_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                adManager.e();
            }
        });
        builder.setNegativeButton(R.string.ext_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.this.finish();
            }
        });

        builder.create().show();
    }

    /**
     * The order of addFragment calls fixes the pager order: main, record, saved, settings. Page
     * titles in onPageSelected() and icons follow the same positions. tabLayout must already be
     * bound to the pager, because setTabIcons addresses tabs by index, so this runs after setupWithViewPager.
     */
    public void setupTabs()
    {
        String mainTitle = getString(R.string.tab_main);
        String savedTitle = getString(R.string.tab_saved);
        String settingsTitle = getString(R.string.tab_configure);
        String recordTitle = getString(R.string.tab_record);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mainFragment = new MainFragment();
        savedFragment = new SavedFragment();
        recordFragment = new RecordFragment();
        new HelperFragment();
        settingsFragment = new SettingsFragment();

        pagerAdapter.addFragment(mainFragment, mainTitle, R.drawable.ic_sound_48dp);
        pagerAdapter.addFragment(recordFragment, recordTitle, R.drawable.ic_mic_48dp);
        pagerAdapter.addFragment(savedFragment, savedTitle, R.drawable.ic_folder_48dp);
        pagerAdapter.addFragment(settingsFragment, settingsTitle, R.drawable.ic_settings_48dp);

        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.setTabIcons();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * On page selection, hides the keyboard and passes the title at the same position to
     * getSupportActionBar().setTitle.
     */
    @Override
    public void onPageSelected(int position)
    {
        hideKeyboard();
        getSupportActionBar().setTitle(pagerAdapter.getTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onBackPressed()
    {
        // The exit dialog replaces the normal back action only when App.isAdEnabled() is true and
        // adManager.b() returns false; every other case takes the default back behaviour.
        if (App.isAdEnabled() && !adManager.b()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the guide layer itself and its start button dismiss the guide, after marking it
        // shown through App.setGuideShown.
        switch (view.getId()) {
            case R.id.btAppStart:
            case R.id.guide:
                App.setGuideShown();
                hideGuide();
                break;
        }
    }

    /**
     * Order matters here. adManager comes first. setupViewPager must assign pager before
     * setupWithViewPager. setupTabs needs tabLayout. The getSupportActionBar() calls follow
     * setSupportActionBar(toolbar).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adManager = new c.a.a.a.a.a_2(this);

        // BASS is set up before any view work, so it is ready before setupTabs creates the
        // fragments.
        initBass();

        // Setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup Pager
        setupViewPager();
        tabLayout = findViewById(R.id.tabs);
        // Binds the tabs to a pager that has no adapter yet; TabLayout builds its tabs later, when
        // setupTabs sets the adapter.
        tabLayout.setupWithViewPager(pager);

        guideLayout = findViewById(R.id.guide);
        startButtonLayout = findViewById(R.id.btAppStart);
        overlayLayout = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progressRender);
        waitText = findViewById(R.id.txtWait);

        // Setup tabs
        setupTabs();

        // Setup title
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        guideLayout.setOnClickListener(this);
        startButtonLayout.setOnClickListener(this);

        if (App.isNotificationEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_notification_topic));
        }

        // Hidden at once when App.isGuideShown() is true; otherwise the guide stays until tapped,
        // see onClick.
        if (App.isGuideShown()) {
            hideGuide();
        }

        App.onMainCreated();

        // Same condition that onBackPressed uses for the exit dialog.
        if (App.isAdEnabled() && !adManager.b()) {
            adManager.i();
        }
    }

    /**
     * Three parallel lists are filled together only by addFragment, so index i means the same tab
     * in each. getCount() is their shared size.
     */
    class TabPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<String>();
        private final List<Integer> iconResIds = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Grows by one with each addFragment; after setupTabs it is 4.
         */
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null, so the tabs carry no text and show only the icons from setTabIcons;
            // titles reach the action bar through getTitle instead.
            return null;
        }

        /**
         * Hands back the instance built in setupTabs; FragmentPagerAdapter asks for it only when
         * its FragmentManager holds no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The only way to add to the three lists, which keeps their indices aligned; call it
         * before setAdapter so getCount is right when the pager first reads it.
         */
        public void addFragment(Fragment fragment, String title, int iconResId) {
            fragments.add(fragment);
            titles.add(title);
            iconResIds.add(iconResId);
        }

        public String getTitle(int pos) {
            return titles.get(pos);
        }

        // Apply tab icons
        public void setTabIcons() {
            int iconResId;
            // getTabAt(i) returns null if TabLayout has fewer tabs than icons, and the call on it
            // would throw; in setupTabs both counts come from this adapter, so they match.
            for (int i = 0; i < iconResIds.size(); i++) {
                iconResId = iconResIds.get(i);
                tabLayout.getTabAt(i).setIcon(iconResId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData)
    {
        super.onActivityResult(requestCode, resultCode, returnData);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
