/*
 * Writes each frame buffer as a binary PPM image and copies the audio beside them, so that
 * VideoExportTask can read both. Progress is reported after each frame, and onStart only after the
 * last frame and the audio are in place. Every call goes straight to the listener, so
 * setProgressListener must be called before encode.
 */
package com.belvifen.utils;

import com.belvifen.activities.AvatarTest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Puts the recorded avatar frames and the audio track into the work folder, for VideoExportTask.
 */
public class SpeechSynthesizer {

    private final File workDirectory;
    /**
     * No null check is made, so a missing listener throws on the first progress call.
     */
    private SpeechProgressListener listener;

    public SpeechSynthesizer(String workDirectory) {
        this.workDirectory = new File(workDirectory);
    }

    public void setProgressListener(SpeechProgressListener listener) {
        this.listener = listener;
    }

    public SpeechProgressListener getListener() {
        return listener;
    }

    /**
     * Writes frameCount RGBA frames as frame0000.ppm, frame0001.ppm, ... (glReadPixels gives rows
     * bottom-up, so they are written in reverse), copies audio to audioOut, then calls onStart.
     */
    public void encode(int width, int height, int frameCount, int fps, ByteBuffer[] frames, File audio,
                       File audioOut) throws IOException {
        // A binary PPM header with 8-bit channels. For example, 640 by 480 gives "P6\n640
        // 480\n255\n".
        byte[] header = ("P6\n" + width + " " + height + "\n255\n").getBytes("US-ASCII");
        // One row buffer is reused for every line. Only R, G and B are copied, so alpha is
        // dropped.
        byte[] row = new byte[width * 3];

        for (int i = 0; i < frameCount; i++) {
            String name = String.format(Locale.US, "frame%04d.ppm", i);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(workDirectory, name)))) {
                out.write(header);
                for (int y = height - 1; y >= 0; y--) {
                    for (int x = 0; x < width; x++) {
                        // Four bytes per pixel in the RGBA buffer. For width 4, pixel x=1, y=2
                        // starts at (2 * 4 + 1) * 4 = 36.
                        int pixel = (y * width + x) * 4;
                        row[x * 3] = frames[i].get(pixel);
                        row[x * 3 + 1] = frames[i].get(pixel + 1);
                        row[x * 3 + 2] = frames[i].get(pixel + 2);
                    }
                    out.write(row);
                }
            }
            // For frameCount 4, the values sent are 25, 50, 75 and 100.
            listener.onProgress(100f * (i + 1) / frameCount);
        }

        AvatarTest.copyFile(audio, audioOut);
        // Called only when every frame and the audio copy are done. An IOException above skips it.
        listener.onStart();
    }
}
