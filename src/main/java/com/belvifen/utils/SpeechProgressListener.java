/*
 * Callbacks for frame progress, completion and errors of an encode run.
 */
package com.belvifen.utils;

/**
 * Events of SpeechSynthesizer.encode.
 */
public interface SpeechProgressListener {

    /**
     * The frames and the audio track are in the work folder: the export can start.
     */
    void onStart();

    void onError(String message);

    /**
     * Percent of the frames written.
     */
    void onProgress(float progressComplete);
}
