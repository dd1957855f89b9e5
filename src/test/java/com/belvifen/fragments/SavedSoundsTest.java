/*
 * Tests the Saved tab: recording through the microphone into numbered mp3 files, listing them
 * newest first, and each row's share, avatar and delete buttons. Before each test, FileProvider's
 * cache is cleared, Robolectric's AudioRecord is fed silence, the microphone permission is granted
 * and tab 2 is opened. Recordings come either from the record button or straight from
 * RecordingStore followed by refreshSaved. Their ids name the files App.getSavedFile returns.
 */
package com.belvifen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.Wait;
import com.belvifen.activities.AvatarTest;
import com.belvifen.activities.MainActivity;
import com.belvifen.db.RecordingStore;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedSoundsTest {

    private MainActivity main;
    private ListView savedList;

    @Before
    public void openSavedTab() {
        // FileProvider keeps the folders of the first test's app; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The host's microphone: silence, delivered at the pace of 44.1 kHz 16-bit mono.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 44100 samples of 2 bytes is 88200 bytes a second, so a 4410-byte read sleeps
                    // 50 ms and recordings take real time.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes instead of throwing.
                    return 0;
                }
                return size;
            }
        });
        // Granted before the activity is built, so its microphone permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        savedList = main.findViewById(R.id.savedList);
    }

    /**
     * Inflates a new view for the position on each call, so every lookup reflects the adapter's
     * current data.
     */
    private View row(int position) {
        return savedList.getAdapter().getView(position, null, savedList);
    }

    @Test
    public void recordingTwiceListsTwoMp3s() throws Exception {
        View recordButton = main.findViewById(R.id.btRecord);
        for (int count = 1; count <= 2; count++) {
            recordButton.performClick();
            // Just over a second of recording, which the duration check below reads as 00:00:01.
            Thread.sleep(1100);
            recordButton.performClick();
            assertEquals(View.VISIBLE, main.findViewById(R.id.overlay).getVisibility());
            final int expected = count;
            // Rows appear only after background work, so this waits for the count to reach this
            // round's number.
            Wait.until(() -> savedList.getAdapter().getCount() == expected);
        }
        assertEquals(View.GONE, main.findViewById(R.id.overlay).getVisibility());

        // Newest first: the second recording is row 0.
        assertEquals("Sound #2", ((TextView) row(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Sound #1", ((TextView) row(1).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("00:00:01", ((TextView) row(1).findViewById(R.id.txtDuration)).getText().toString());
        for (int id = 1; id <= 2; id++) {
            byte[] head = new byte[3];
            try (FileInputStream in = new FileInputStream(App.getSavedFile(id))) {
                in.read(head);
            }
            // Both files start with an ID3 tag header, so both were written as tagged mp3.
            assertEquals("ID3", new String(head, "US-ASCII"));
        }
    }

    @Test
    public void rowSharesSendsToWhatsAppAndOpensAvatar() throws Exception {
        // The returned id names the file App.getSavedFile gives for it.
        int id = new RecordingStore(App.instance).add(2000);
        main.refreshSaved();
        File file = App.getSavedFile(id);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("ID3".getBytes("US-ASCII"));
        }

        row(0).findViewById(R.id.btRowShare).performClick();
        // Share sends a chooser, so the share intent itself is its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Without the read grant, the receiving app could not open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Size 3 proves the URI resolves to the 3 bytes written above.
        assertEquals(3, main.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        row(0).findViewById(R.id.btRowWhatsApp).performClick();
        Intent whatsApp = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());

        row(0).findViewById(R.id.btRowAvatar).performClick();
        Intent avatar = shadowOf(main).getNextStartedActivity();
        assertEquals(AvatarTest.class.getName(), avatar.getComponent().getClassName());
        assertEquals(file, avatar.getSerializableExtra("file"));
    }

    @Test
    public void deleteRemovesRowAndFile() throws Exception {
        RecordingStore store = new RecordingStore(App.instance);
        // Two rows are added, so the deletion can be seen leaving one.
        store.add(1000);
        int id = store.add(1000);
        new FileOutputStream(App.getSavedFile(id)).close();
        main.refreshSaved();

        // Row 0 is the newest, the second add, whose file was created.
        row(0).findViewById(R.id.btRowDelete).performClick();
        assertEquals(1, savedList.getAdapter().getCount());
        assertFalse(App.getSavedFile(id).exists());
    }
}
