/*
 * BASS_Init always reports success here; real BASS can fail.
 */
package com.un4seen.bass;

/**
 * Stand-in for the BASS audio library, which no registry serves: the two calls MainActivity makes.
 * The output device opens; no plugin is loaded (BASS answers 0 for a plugin it can't load).
 */
public class BASS {

    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }
}
