/*
 * Loads the voice languages and the effect list once when the process starts, and keeps them in
 * static fields that every screen reads. Settings live in one private preferences file, and each
 * getter there falls back to a fixed default until a setter has written the key. The file helpers
 * build paths under the app's internal files folder. A recording ends up as saved/<id>.mp3, and a
 * render uses a render/ folder that is cleared first. Every static helper goes through instance,
 * so it works only after onCreate has run.
 */
package com.belvifen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.belvifen.entities.Effect;
import com.belvifen.entities.Language;
import com.belvifen.entities.Voice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The application: the voices and effects loaded at start, the settings, the app's files and
 * folders, the share text and the event hooks that the screens call.
 */
public class App extends Application {

    /**
     * Set in onCreate. Until then, every static helper that uses it throws NullPointerException.
     */
    public static App instance;

    /**
     * Starts as an empty list. It stays empty if effects.json is missing or can't be parsed,
     * because onCreate only logs the failure.
     */
    public static List<Effect> effects = new ArrayList<>();

    public static ArrayList<Language> languages = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before the loads below and before any screen calls the static helpers,
        // since all of them reach the Context through this field.
        instance = this;

        languages = Language.loadLanguages(this);
        try {
            // Any failure here, such as a missing asset, bad JSON or an entry without id or name,
            // drops the whole list rather than skipping the bad entry.
            effects = loadEffects(getAssets().open("effects.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a JSON array of effects whose keys are Effect's fields.
     */
    private static List<Effect> loadEffects(InputStream in) throws Exception {
        // The "\A" delimiter makes the first token the whole stream, so next() returns the full
        // text. An empty file has no token, so next() throws and the effects stay empty.
        JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();

        List<Effect> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Effect effect = new Effect();
            effect.id = item.getString("id");
            effect.name = item.getString("name");
            // Keys that are absent take neutral defaults: pitch 0, rate 1.0, the flags false, and
            // null for eq and reverb arrays (see toFloats).
            effect.pitch = item.optInt("pitch");
            effect.eq = toFloats(item.optJSONArray("eq"));
            effect.rate = (float) item.optDouble("rate", 1);
            effect.reverb = toFloats(item.optJSONArray("reverb"));
            effect.echo = item.optBoolean("echo");
            effect.flanger = item.optBoolean("flanger");
            effect.reverse = item.optBoolean("reverse");
            list.add(effect);
        }
        return list;
    }

    private static float[] toFloats(JSONArray array) {
        // A missing array stays null and is not made empty, so code using eq or reverb has to
        // handle null.
        if (array == null) return null;

        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            // An entry that is not a number becomes NaN instead of throwing. For example, [1, "x"]
            // gives {1.0, NaN}.
            values[i] = (float) array.optDouble(i);
        }
        return values;
    }

    /*
     * Settings
     */
    private static SharedPreferences getPreferences() {
        // Every setting shares this one file. apply() writes to disk in the background, but a
        // later read in the same process sees the new value at once.
        return instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isAdEnabled() {
        // True until something stores false under "ads".
        return getPreferences().getBoolean("ads", true);
    }

    public static boolean isGuideShown() {
        return getPreferences().getBoolean("guide_shown", false);
    }

    public static void setGuideShown() {
        getPreferences().edit().putBoolean("guide_shown", true).apply();
    }

    public static boolean isNotificationEnabled() {
        return getPreferences().getBoolean("notifications", true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("notifications", enabled).apply();
    }

    public static void setVoice(Voice voice) {
        getPreferences().edit().putString("voice", voice.getId()).apply();
    }

    /**
     * The voice stored by setVoice, or the first voice when none is stored.
     */
    public static Voice getVoice() {
        // When no voice has been stored, id is null, equals(null) is false for every voice, and
        // the fallback below is used. A stored id that no longer exists falls back the same way.
        String id = getPreferences().getString("voice", null);
        for (Language language : languages) {
            for (Voice voice : language.getVoices()) {
                if (voice.getId().equals(id)) return voice;
            }
        }
        // Requires at least one language with at least one voice, or get(0) throws.
        return languages.get(0).getVoice(0);
    }

    /*
     * Files and folders
     */
    public static File getSavedFile(int id) {
        File folder = new File(instance.getFilesDir(), "saved");
        // Creates the folder on every call. For example, id 12 gives files/saved/12.mp3.
        folder.mkdirs();
        return new File(folder, id + ".mp3");
    }

    public static File getWorkDirectory() {
        // Only builds the path; prepareWorkDirectory is what creates the folder.
        return new File(instance.getFilesDir(), "render");
    }

    /**
     * Creates the work folder, or clears what an earlier render left in it.
     */
    public static void prepareWorkDirectory() throws IOException {
        File folder = getWorkDirectory();
        // The mkdirs result is checked only when the folder is missing, so an existing folder goes
        // straight to clearing.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        // Deletes only the direct entries. File.delete removes files and empty folders, so a
        // subfolder that still has content is left in place.
        for (File file : folder.listFiles()) {
            file.delete();
        }
    }

    /**
     * The audio track that the encoder puts beside the frames.
     */
    public static File getAudioFile() {
        return new File(getWorkDirectory(), "audio.m4a");
    }

    public static File getRenderOutput() {
        return new File(getWorkDirectory(), "output.mp4");
    }

    public static File createVideoFile() {
        File folder = instance.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        // The name comes from the current milliseconds, so two calls in the same millisecond
        // return the same file.
        return new File(folder, "avatar_" + System.currentTimeMillis() + ".mp4");
    }

    /*
     * Sharing and events
     */
    public static String getShareText() {
        return instance.getString(R.string.share_text);
    }

    /**
     * A content URI for a file in the saved or render folder, which an app granted it may read.
     */
    public static Uri getShareUri(File file) {
        // The authority is the package name plus ".files" and has to match the FileProvider the
        // app declares. FileProvider throws IllegalArgumentException for a file outside its
        // configured paths.
        return FileProvider.getUriForFile(instance, instance.getPackageName() + ".files", file);
    }

    private static void logEvent(String event) {
        // Events only reach logcat, at info level under the tag "App".
        Log.i("App", "event: " + event);
    }

    public static void onMainCreated() {
        logEvent("main_created");
    }

    public static void onShare() {
        logEvent("share");
    }

    public static void onVideoShared() {
        logEvent("video_shared");
    }

    public static void onVideoSaved() {
        logEvent("video_saved");
    }

    public static void reportRenderError() {
        logEvent("render_error");
    }
}
