/*
 * Drives AvatarTest end to end with host tools. Before each test, the host's ffmpeg makes a 2 s
 * tone mp3, Robolectric's MediaPlayer is told its length, the screen is launched with the file and
 * the test waits for the conversion. buildAvatarFrom answers the screen's started picker or camera
 * and reads the build's return code from the RETURN log tag. render() does the GL host's part for
 * save and share, and output is checked with ffprobe, toasts, the media store insert and the
 * FileProvider URI.
 */
package com.belvifen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.Wait;
import com.belvifen.activities.AvatarTest;
import com.belvifen.activities.SelectFace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Scanner;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class AvatarVideoTest {

    private File sound;
    private AvatarTest avatar;

    /**
     * Makes a two-second mp3, gives the host's media info for it, starts AvatarTest
     * with it and waits for the conversion.
     */
    @Before
    public void startWithSound() throws Exception {
        // FileProvider keeps the folders of the first test's app; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        sound = new File(App.instance.getFilesDir(), "speech.mp3");
        // lavfi's sine source makes 2 s of 440 Hz tone; -y overwrites a file left by an earlier
        // test.
        assertEquals(0, FFmpeg.execute(new String[] {"-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", sound.getPath()}));
        // Robolectric's MediaPlayer knows nothing of real files, so this registers duration 2000
        // ms and preparation delay 0 for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.instance, Uri.fromFile(sound)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        Intent intent = new Intent(App.instance, AvatarTest.class).putExtra("file", sound);
        avatar = Robolectric.buildActivity(AvatarTest.class, intent).setup().get();
        Wait.until(() -> avatar.findViewById(R.id.overlay).getVisibility() == View.GONE);
    }

    private void buildAvatarFrom(Intent result) throws Exception {
        ShadowLog.clear();
        // Answers the intent the button just started, as Android returns an activity result.
        shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivity(), Activity.RESULT_OK, result);
        // Waits for both the logged return code and the hidden overlay, so the next build starts
        // on an idle screen.
        Wait.until(() -> !ShadowLog.getLogsForTag("RETURN").isEmpty()
                && avatar.findViewById(R.id.overlay).getVisibility() == View.GONE);
        assertEquals("0", ShadowLog.getLogsForTag("RETURN").get(0).msg);
    }

    /**
     * The GL host's part: sizes the surface, here before the frame count grows from 4 units to 5
     * (as when the screen is laid out before a longer sound is measured), and draws until the
     * renderer has recorded its frames, with a GL10 whose glReadPixels gives a solid colour.
     */
    private void render() throws Exception {
        // Every other GL10 method returns null, which Proxy allows only for void or object
        // results.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels")) {
                        // Argument 6 of glReadPixels is the pixel buffer; it is filled one int per
                        // pixel, then clear rewinds it so the reader starts at 0.
                        ByteBuffer pixels = (ByteBuffer) args[6];
                        while (pixels.hasRemaining()) pixels.putInt(0x3366CCFF);
                        pixels.clear();
                    }
                    return null;
                });
        AvatarRenderer renderer = ((AvatarView) avatar.findViewById(R.id.avatarview)).renderer;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 640, 480);
        AvatarView.setNumFrameRecord(5);
        // Each onDrawFrame renders and reads back one frame; the loop ends when the renderer
        // clears recording.
        while (renderer.recording) {
            renderer.onDrawFrame(gl);
        }
        // Encoding goes on after drawing, so the test waits for the screen to stop being busy.
        Wait.until(() -> !avatar.isBusy());
    }

    /**
     * A camera or gallery app of the host's, for the action.
     */
    private void addHostActivity(String action) throws Exception {
        ComponentName component = new ComponentName("host", action);
        IntentFilter filter = new IntentFilter(action);
        // startActivity resolves implicit intents only to filters with CATEGORY_DEFAULT, so the
        // button's intent can reach this one.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(avatar.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(avatar.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static String probe(File video) throws Exception {
        // Asks for each stream's codec type and the container's duration as bare CSV lines,
        // streams first.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", video.getPath()).start();
        // The start-of-input delimiter makes next() return the whole output as one token.
        return new Scanner(process.getInputStream()).useDelimiter("\\A").next();
    }

    @Test
    public void convertsSoundToM4aAndWav() {
        assertTrue(new File(sound.getParent(), "speech.m4a").length() > 0);
        assertTrue(new File(sound.getParent(), "speech.wav").length() > 0);
        // frameLimit is static; after this 2 s sound's conversion it holds 4 units of 19 frames.
        assertEquals(4 * 19, AvatarRenderer.frameLimit);
    }

    @Test
    public void buildsAvatarFromPresetFaceCameraAndGallery() throws Exception {
        avatar.findViewById(R.id.btChangeFace).performClick();
        assertEquals(SelectFace.class.getName(), shadowOf(avatar).peekNextStartedActivity().getComponent().getClassName());
        buildAvatarFrom(new Intent().putExtra("path", "face/albert.jpg"));

        addHostActivity(MediaStore.ACTION_IMAGE_CAPTURE);
        avatar.findViewById(R.id.btTakePicture).performClick();
        // A camera's answer carries a small bitmap in the data extra, not a file.
        buildAvatarFrom(new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));

        Uri picked = Uri.parse("content://gallery/face.jpg");
        // Serves a bundled face image at the picked URI through the shadow resolver.
        shadowOf(App.instance.getContentResolver()).registerInputStream(picked, App.instance.getAssets().open("face/lincoln.jpg"));
        addHostActivity(Intent.ACTION_PICK);
        avatar.findViewById(R.id.btSelectPicture).performClick();
        buildAvatarFrom(new Intent().setData(picked));
    }

    @Test
    public void noFaceOnNullBitmap() {
        // A null bitmap gives false and the no-face toast rather than an exception.
        assertFalse(avatar.createAvatar(null));
        assertEquals("Can't find face", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRendersCopiesAndAddsMediaRow() throws Exception {
        // The host's media store, which takes the row as the app gives it.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        avatar.findViewById(R.id.btSave).performClick();
        render();

        assertEquals(avatar.getString(R.string.notice_video_saved), ShadowToast.getTextOfLatestToast());
        // Exactly one video in the app's Movies folder, so save wrote a single file.
        File[] saved = App.instance.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), shadowOf(App.instance.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Video.Media.DATA));
        String streams = probe(saved[0]);
        // A video line, an audio line, then a duration starting 2., matching the 2 s sound.
        assertTrue(streams, streams.startsWith("video\naudio\n2."));
    }

    @Test
    public void shareRendersOnceAndOpensChooser() throws Exception {
        avatar.findViewById(R.id.btShare).performClick();
        render();
        Intent chooser = shadowOf(avatar).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The shared URI opens a file as long as the render output, so it points at that output.
        assertEquals(App.getRenderOutput().length(), avatar.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        // Kept to prove that the second share reuses the output without rendering again.
        long rendered = App.getRenderOutput().lastModified();
        avatar.findViewById(R.id.btShare).performClick();
        assertEquals(stream,
                ((Intent) shadowOf(avatar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(rendered, App.getRenderOutput().lastModified());
    }

    @Test
    public void failedRenderLetsTheNextOneStart() throws Exception {
        // The conversion gave no m4a, so the synthesizer can't copy the audio track.
        new File(sound.getParent(), "speech.m4a").delete();
        avatar.findViewById(R.id.btSave).performClick();
        render();
        AvatarRenderer renderer = ((AvatarView) avatar.findViewById(R.id.avatarview)).renderer;
        // Waits for encoding to end and the unsupported-device toast, so the failure path has
        // fully run before the retry.
        Wait.until(() -> !renderer.encoding
                && avatar.getString(R.string.notice_device_not_supported).equals(ShadowToast.getTextOfLatestToast()));

        avatar.findViewById(R.id.btSave).performClick();
        // Still true after the click, which means the failed render did not block a new one from
        // starting.
        assertTrue(renderer.recording);
    }

    @Test
    public void avatarAndSurfaceStaySquareInLandscape() {
        AvatarView view = avatar.findViewById(R.id.avatarview);
        // 800 by 480 is landscape; the view takes the smaller side, 480, for its width and for
        // both sides of its surface.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        assertEquals(480, view.getMeasuredWidth());
        assertEquals(480, view.surface.getMeasuredWidth());
        assertEquals(480, view.surface.getMeasuredHeight());
    }
}
