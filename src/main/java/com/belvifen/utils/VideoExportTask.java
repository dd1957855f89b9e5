/*
 * Builds one mp4 with FFmpeg on a background thread. The video comes from the numbered PPM frames
 * in the source folder and the sound from App's audio file. The listener then receives the output
 * file on the main thread. The source folder, output and listener must all be set before execute.
 */
package com.belvifen.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.belvifen.App;

import java.io.File;

/**
 * Makes the mp4 from the frames in the source folder (19 per second) and the audio track that
 * SpeechSynthesizer put there.
 */
public class VideoExportTask extends AsyncTask<Void, Void, Integer> {

    public interface ExportListener {
        /**
         * Called on the main thread with the output path, even when FFmpeg failed.
         */
        void onExported(File file);
    }

    private ExportListener exportListener;
    private File sourceDirectory;
    private File output;

    public VideoExportTask(Activity activity) {
    }

    public void setExportListener(ExportListener exportListener) {
        this.exportListener = exportListener;
    }

    public void setSourceDirectory(File sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public void setOutput(File output) {
        this.output = output;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The %04d pattern matches SpeechSynthesizer's frame0000.ppm names. The audio is taken
        // from App.getAudioFile, not from the source folder, and is copied without re-encoding.
        return FFmpeg.execute(new String[] {
                "-y",
                "-framerate", "19",
                "-i", new File(sourceDirectory, "frame%04d.ppm").getPath(),
                "-i", App.getAudioFile().getPath(),
                "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "copy",
                // Ends with the sound: the frames cover two seconds more.
                "-shortest", "-fflags", "+shortest", "-max_interleave_delta", "100M",
                output.getPath()
        });
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        // A nonzero FFmpeg result is only logged; the listener below is still called.
        if (returnCode != 0) Log.e("VideoExportTask", "ffmpeg returned " + returnCode);
        exportListener.onExported(output);
    }
}
