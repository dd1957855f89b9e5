/*
 * A button toggles recording from the microphone. Starting writes raw 16-bit mono samples to a
 * temporary PCM file on a separate thread. Stopping waits for that thread, adds a row to
 * RecordingStore, and converts the PCM with FFmpeg into the mp3 named by the row's id. The
 * conversion runs behind MainActivity's wait overlay, which is hidden and followed by a refresh of
 * the saved list when it ends.
 */
package com.belvifen.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.activities.MainActivity;
import com.belvifen.db.RecordingStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records from the microphone: the first tap starts, the second stops and saves the sound as an
 * mp3 with its row in RecordingStore.
 */
public class RecordFragment extends Fragment implements View.OnClickListener
{
    /**
     * One rate has to serve recording, the duration sum and FFmpeg's -ar input. If they differ,
     * the mp3 plays at the wrong speed and the stored duration is off.
     */
    private static final int SAMPLE_RATE = 44100;

    private Button recordButton;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private File pcmFile;
    /**
     * volatile because the UI thread clears it and the record thread polls it.
     */
    private volatile boolean recording = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        recordButton = view.findViewById(R.id.btRecord);
        recordButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        if (recording) {
            stopRecording();
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // This tap only asks for the permission; recording starts on a later tap once it is
            // granted.
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            startRecording();
        }
    }

    /**
     * A thread copies the microphone's 16-bit mono samples into a new PCM file until stopped.
     */
    private void startRecording()
    {
        try {
            pcmFile = File.createTempFile("recording", ".pcm", App.instance.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            // recording is still false, so the next tap tries again.
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;

        // Local copies let the thread keep the objects of this recording even if the fields are
        // later reassigned.
        final AudioRecord record = audioRecord;
        final File pcm = pcmFile;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (FileOutputStream out = new FileOutputStream(pcm)) {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // read can return 0 or a negative error code, and only positive counts are
                        // written.
                        if (read > 0) out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        recordThread.start();
        recordButton.setText(R.string.str_stop);
    }

    /**
     * Adds the recording's row and converts the PCM into the mp3 of that id behind the wait
     * overlay, then refreshes the saved sounds.
     */
    private void stopRecording()
    {
        // The flag is cleared first and then the thread is joined, so the PCM file is complete and
        // closed before its length is read below.
        recording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // stop and release come after the join, so the thread is no longer reading from the
        // recorder.
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        recordButton.setText(R.string.str_record);

        final MainActivity activity = (MainActivity) getActivity();
        activity.showWaitOverlay(getString(R.string.notice_wait));
        final File pcm = pcmFile;
        // Each sample is 2 bytes, so the file holds 88200 bytes per second. For example, 882000
        // bytes gives 882000 * 1000 / 88200 = 10000 ms.
        final int duration = (int) (pcm.length() * 1000 / (2 * SAMPLE_RATE));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The row is added before the conversion because its id names the output file.
                int id = new RecordingStore(App.instance).add(duration);
                // The raw input has no header, so its format, rate and channel count are given.
                // The .mp3 extension of the output selects the encoder, and -y overwrites an
                // existing file.
                FFmpeg.execute(new String[] {
                        "-y", "-f", "s16le", "-ar", "" + SAMPLE_RATE, "-ac", "1",
                        "-i", pcm.getPath(),
                        App.getSavedFile(id).getPath()
                });
                // The temporary PCM is removed once FFmpeg returns, whatever its result.
                pcm.delete();
                // Overlay and list updates touch views, so they are posted back to the main
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideOverlay();
                        activity.refreshSaved();
                    }
                });
            }
        }).start();
    }
}
