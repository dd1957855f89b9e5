/*
 * Activity that turns a spoken audio file and a face picture into a talking-avatar video, then
 * saves or shares it. onCreate reads the audio File extra and starts convertAudio, which makes m4a
 * and wav copies and creates the SpeechSynthesizer in the background. Pictures from the camera,
 * the gallery or the face selector come back through onActivityResult and are handed to native
 * code on a worker thread. Save and share both go through generateVideo, which records the
 * AvatarView while the synthesizer drives native speech, then exports frames with VideoExportTask.
 * The busy and avatarReady flags are shared by all of these paths, and generateVideo and playAudio
 * do nothing until convertAudio has assigned the converted files.
 */
package com.belvifen.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.widget.ProgressView;
import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.ui.AvatarView;
import com.belvifen.utils.AssetLoader;
import com.belvifen.utils.ResultBitmapDecoder;
import com.belvifen.utils.SpeechProgressListener;
import com.belvifen.utils.SpeechSynthesizer;
import com.belvifen.utils.VideoExportTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AvatarTest extends AppCompatActivity implements View.OnClickListener {

    /**
     * Implemented in the native library loaded by the static block; createAvatar treats a return
     * of 0 from nativeCreateAvatar as a face found.
     */
    private static native void nativeOnClick(String buttonName);
    private static native void nativeSpeechPrepare(String soundPath);
    private static native void nativeSpeech();
    private static native int nativeCreateAvatar(Bitmap data);

    /**
     * Assigned in finally blocks of convertAudio, so they become non-null once each conversion has
     * been attempted, whether or not ffmpeg succeeded.
     */
    private File m4aFile,wavFile;

    /**
     * Audio length in whole seconds plus two, e.g. 7500 ms gives 7 + 2 = 9, and it sets how many
     * frames AvatarView records.
     */
    private int durationSeconds;

    private RelativeLayout overlay;
    private RelativeLayout speechButton;
    private RelativeLayout takePictureButton;
    private RelativeLayout selectPictureButton;
    private RelativeLayout shareButton;
    private RelativeLayout saveButton;
    private RelativeLayout changeFaceButton;

    private ProgressView renderProgress;
    private AdView topAdView, bottomAdView;
    private TextView waitText;
    private TextView progressText;
    private TextView dontCloseText;

    /**
     * True after a video has been exported for the current face; reset to false whenever a new
     * face is built.
     */
    private boolean avatarReady = false;
    /**
     * Set for the whole render and export; while true, onPause ends the process and generateVideo
     * refuses to start another render.
     */
    private boolean busy = false;
    private boolean audioPlaying = false;

    private SpeechSynthesizer speechSynthesizer;
    private MediaPlayer mediaPlayer;

    /**
     * inputAudioFile comes from the "file" intent extra; outputVideo is the last exported video,
     * returned again without re-rendering while avatarReady is true.
     */
    private File inputAudioFile, outputVideo;

    static {
        System.loadLibrary("belvifen");
    }

    /**
     * Streams src into dst in 1 KB chunks; the nested finally blocks close the output before the
     * input, and the input is still closed if the output cannot be opened or a write fails.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);

        try {
            OutputStream out = new FileOutputStream(dst);

            try {
                byte[] buffer = new byte[1024];

                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Builds the avatar off the UI thread so the native call does not block it; the overlay is
     * shown first and hidden about 100 ms after the native call returns.
     */
    private void createAvatarAsync(final Bitmap bitmap) {
        prepareState();
        showNotice(getString(R.string.notice_creating_3d_model));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker needs its own Looper because createAvatar may show a Toast and the
                // Handler created below binds to the current thread's Looper.
                Looper.prepare();

                // Clearing the flag means the next save or share renders a fresh video for the new
                // face instead of reusing outputVideo.
                setAvatarReady(false);
                createAvatar(bitmap);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay();
                        // Quitting lets Looper.loop return so the worker thread ends once the
                        // overlay is hidden.
                        Looper.myLooper().quit();
                    }
                },100);
                // Keeps this thread alive until the delayed hideOverlay posted above has run.
                Looper.loop();
            }
        }).start();
    }

    public void hideOverlay() {
        hideOverlayWithMessage(null);
    }

    /**
     * The UI changes are posted to the main thread so this can be called from worker threads and
     * export callbacks; the progress text is then reset so the next render starts at 0%.
     */
    public void hideOverlayWithMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(message != null) {
                    Toast.makeText(AvatarTest.this, message, Toast.LENGTH_LONG).show();
                }
                overlay.setVisibility(View.GONE);
                dontCloseText.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        });

        updateProgress(0);
    }

    /**
     * A null message switches to render mode, with the default rendering text, the don't-close
     * warning and the percent counter; any other message shows a plain wait notice with both
     * hidden.
     */
    public void showNotice(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(View.VISIBLE);
                if(message != null) {
                    waitText.setText(message);
                    dontCloseText.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
                else {
                    waitText.setText(R.string.notice_rendering_wait);
                    dontCloseText.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns true only when the native call returns 0; any other code shows a "Can't find face"
     * toast and returns false.
     */
    public boolean createAvatar(Bitmap bitmap) {
        boolean result = false;
        int returnCode = nativeCreateAvatar(bitmap);
        Log.e("RETURN", "" + returnCode );

        if (returnCode != 0) {
            Toast.makeText(AvatarTest.this, "Can't find face",Toast.LENGTH_LONG).show();
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public void prepareState() {


    }

    public File getInputFile() {
        return inputAudioFile;
    }

    public boolean isAvatarReady() {
        return avatarReady;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * The gallery result comes back with request code 1999; nothing is launched when no app can
     * handle the pick intent.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.setType("image/*");
            startActivityForResult(intent, 1999);
        }
    }

    /**
     * Runs on the thread pool so the overlay stays up while ffmpeg works; the overlay is hidden in
     * onPostExecute only once both converted files have been assigned.
     */
    public void convertAudio() {
        showNotice(getString(R.string.notice_wait));
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (wavFile != null && m4aFile != null)
                    hideOverlay();
            }

            @Override
            protected Object doInBackground(Object[] params) {

                MediaPlayer mp = MediaPlayer.create(AvatarTest.this, Uri.fromFile(inputAudioFile));
                // MediaPlayer.create returns null when the file cannot be opened, in which case
                // the duration counts as 0 and the frame count becomes 2.
                durationSeconds = (mp != null ? mp.getDuration()/1000 : 0) + 2;
                if (mp != null) mp.release();

                Log.e("DURATION", ""+durationSeconds);
                AvatarView.setNumFrameRecord(durationSeconds);

                Log.e("VAIIII","FOOOOI");

                // Convert the input audio to m4a and wav with ffmpeg
                try {
                    // Output names come from replacing ".mp3" in the input path, e.g. /x/voice.mp3
                    // becomes /x/voice.m4a here and /x/voice.wav in the next call; "-y" overwrites
                    // earlier outputs.
                    com.arthenica.mobileffmpeg.FFmpeg.execute(new String[] {
                            "-y",
                            "-i",
                            getInputFile().getPath(),
                            getInputFile().getPath().replace(".mp3", ".m4a")
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    m4aFile = new File(getInputFile().getPath().replace(".mp3", ".m4a"));
                }
                Log.e("VAIIII","FOOOOI");

                try {
                    com.arthenica.mobileffmpeg.FFmpeg.execute(new String[] {
                            "-y",
                            "-i",
                            getInputFile().getPath(),
                            getInputFile().getPath().replace(".mp3", ".wav")
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    wavFile = new File(getInputFile().getPath().replace(".mp3", ".wav"));
                }

                // The synthesizer is created only here, after both conversions, so generateVideo
                // depends on this task having finished.
                speechSynthesizer = new SpeechSynthesizer(App.getWorkDirectory().getAbsolutePath());

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Result handler for generateVideo: onSuccess receives the exported video, onError the
     * synthesizer's error message.
     */
    abstract class SpeechCallback {
        abstract void onSuccess(File file);
        abstract void onError(String message);
    }


    /**
     * Silently returns when the audio is not converted yet or a render is running, and reuses
     * outputVideo when a video already exists for this face.
     */
    public void generateVideo(final SpeechCallback callback) {
        if (m4aFile == null) return;
        if (isBusy()) return;

        if (isAvatarReady()) {
            Log.e("Video Path",outputVideo.getAbsolutePath());
            callback.onSuccess(outputVideo);
            hideOverlay();
            return;
        }

        // busy stays true until export finishes or encoding fails. While it is set, onPause ends
        // the process, which is why the don't-close text is shown.
        setBusy(true);
        showNotice(null);
        renderProgress.start();

        Log.e("BELVIFEN LOG","1");
        // The native side is given the wav path and told to speak before recording starts, the
        // same sequence playAudio uses for preview.
        nativeSpeechPrepare(wavFile.getAbsolutePath());
        Log.e("BELVIFEN LOG","2");
        nativeSpeech();
        Log.e("BELVIFEN LOG","3");
        nativeOnClick("Speech");
        Log.e("BELVIFEN LOG","4");

        speechSynthesizer.setProgressListener(new SpeechProgressListener() {
            @Override
            public void onStart() {
                // Export starts when the synthesizer reports its start; it reads frames from the
                // work directory and writes to App.getRenderOutput().
                VideoExportTask videoExportTask = new VideoExportTask(AvatarTest.this);
                videoExportTask.setExportListener(new VideoExportTask.ExportListener() {
                    @Override
                    public void onExported(final File file) {
                        // busy is cleared before the UI work is posted, so onPause can no longer
                        // kill the process once export is done.
                        setBusy(false);
                        outputVideo = file;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideOverlay();
                                // Marking the avatar ready caches this file so later save or share
                                // taps skip rendering until a new face is built.
                                setAvatarReady(true);
                                callback.onSuccess(file);
                                final AvatarView avatarView = findViewById(R.id.avatarview);
                                avatarView.stopRecording();
                            }
                        });
                    }
                });
                videoExportTask.setSourceDirectory(App.getWorkDirectory());
                videoExportTask.setOutput(App.getRenderOutput());
                 videoExportTask.execute();
            }

            @Override
            public void onError(String message) {
                // avatarReady stays false on failure, so the next tap tries to render again.
                setBusy(false);
                callback.onError(message);
            }

            @Override
            public void onProgress(float progressComplete) {
                // updateProgress rounds to a whole percent, e.g. 42.6 is shown as "43%".
                updateProgress(progressComplete);
            }
        });

        final AvatarView avatarView = findViewById(R.id.avatarview);
        // Recording uses the m4a file for audio and the synthesizer whose listener was just
        // installed.
        avatarView.startRecording(speechSynthesizer, m4aFile);

    }

    /**
     * Request codes match the launchers: 1888 camera, 1997 face selector, 1999 gallery; cancelled
     * or failed results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        Bitmap newImage = null;

        switch (requestCode) {
            case 1888:
                newImage = ResultBitmapDecoder.decodeResult(this, resultCode, data);
                break;
            case 1997:
                // The face selector can ask for the gallery instead, which chains to pickImage and
                // returns here later under 1999.
                boolean gallery = data.getBooleanExtra("gallery", false);
                if (gallery) {
                    pickImage();
                    return;
                } else {
                    String path = data.getStringExtra("path");
                    if ( path!=null) {
                        newImage = AssetLoader.loadBitmap(this, path);
                    }
                }
                break;
            case 1999:
                newImage = ResultBitmapDecoder.decodeResult(this, resultCode, data);
                break;
        }

        // Any successfully decoded image, from any of the three sources, replaces the current
        // face.
        if (newImage != null) {
            Log.e("BITMAP SIZE", ""+newImage.getByteCount() );
            Log.e("BITMAP DENS", ""+newImage.getDensity() );
            Log.e("BITMAP ROWS", ""+newImage.getRowBytes() );

            createAvatarAsync(newImage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the calling screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSpeech:
                playAudio();
                break;
            case R.id.btTakePicture:
                takePicture();
                break;
            case R.id.btSelectPicture:
                pickImage();
                break;
            case R.id.btShare:
                shareAvatar();
                break;
            case R.id.btSave:
                saveVideo();
                break;
            case R.id.btChangeFace:
                selectFace();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_test);

        Log.e("AVATAR WINDOW", "CREATE");

        setAvatarReady(false);
        setBusy(false);

        // Expects a File stored under the "file" extra; without extras this line throws before any
        // view is set up.
        setInputFile((File) getIntent().getExtras().get("file"));


        try {
            // A failure to prepare the work directory is only logged, and the activity carries on.
            App.prepareWorkDirectory();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Views are looked up before convertAudio runs because showNotice touches overlay and the
        // text views.
        overlay = findViewById(R.id.overlay);
        renderProgress = findViewById(R.id.progressRender);
        waitText = findViewById(R.id.txtWait);
        dontCloseText = findViewById(R.id.txtDontClose);
        progressText = findViewById(R.id.txtProgress);

        speechButton = findViewById(R.id.btSpeech);
        speechButton.setOnClickListener(this);

        takePictureButton = findViewById(R.id.btTakePicture);
        takePictureButton.setOnClickListener(this);

        selectPictureButton = findViewById(R.id.btSelectPicture);
        selectPictureButton.setOnClickListener(this);

        shareButton = findViewById(R.id.btShare);
        shareButton.setOnClickListener(this);

        saveButton = findViewById(R.id.btSave);
        saveButton.setOnClickListener(this);

        changeFaceButton = findViewById(R.id.btChangeFace);
        changeFaceButton.setOnClickListener(this);

        topAdView = findViewById(R.id.adViewT);
        AdRequest adRequestTop = new AdRequest.Builder().build();
        topAdView.loadAd(adRequestTop);

        bottomAdView = findViewById(R.id.adViewB);
        AdRequest adRequestBottom = new AdRequest.Builder().build();
        bottomAdView.loadAd(adRequestBottom);

        convertAudio();

        prepareState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isBusy())
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies the exported video to a new file from App.createVideoFile and registers it with
     * MediaStore so it shows up in the device's video library.
     */
    public void saveVideo() {
        generateVideo(new SpeechCallback() {
            @Override
            void onSuccess(final File file) {
                final File videoFile = App.createVideoFile();
                try {
                    AvatarTest.copyFile(file, videoFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On copy failure the user sees the not-saved notice and the file is neither
                    // registered nor counted as saved.
                    hideOverlayWithMessage(getString(R.string.notice_video_not_saved));
                    return;
                }

                ContentValues values = new ContentValues(4);
                // MediaStore DATE_ADDED is in seconds, hence the division of the millisecond clock
                // by 1000.
                long current = System.currentTimeMillis() / 1000;

                values.put(MediaStore.Video.Media.DATE_ADDED, current);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                Log.e("PATH", file.getAbsolutePath() );

                getApplicationContext().getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values);
                App.onVideoSaved();
                hideOverlayWithMessage(getString(R.string.notice_video_saved));
            }

            @Override
            void onError(String message) {
                // The render error is reported only when a message was given, and any exception
                // from reporting is dropped; the user sees the same notice either way.
                if (message != null) {
                    try {
                        App.reportRenderError();
                    } catch (Exception e) {

                    }
                }

                hideOverlayWithMessage(getString(R.string.notice_device_not_supported));
            }
        });
    }

    public void setInputFile(File file) {
        inputAudioFile = file;
    }

    public void updateProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(Math.round(progress) + "%");
            }
        });
    }

    public void setAvatarReady(boolean avatarReady) {
        this.avatarReady = avatarReady;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }


    /**
     * Sends the video through the system chooser with a stream URI from App.getShareUri; the
     * read-grant flag lets the receiving app open that URI.
     */
    public void shareVideo(File videoPath) {
        App.onVideoShared();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, App.getShareText());
        intent.putExtra(Intent.EXTRA_TITLE, App.getShareText());
        intent.putExtra(Intent.EXTRA_TEXT, App.getShareText());
        Uri uri = App.getShareUri(videoPath);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.str_menu_share)));
    }

    public void shareAvatar() {
        generateVideo(new SpeechCallback() {
            @Override
            void onSuccess(File file) {
                shareVideo(file);
            }

            @Override
            void onError(String message) {
                if (message != null) {
                    try {
                        App.reportRenderError();
                    } catch (Exception e) {

                    }
                }

                hideOverlayWithMessage(getString(R.string.notice_device_not_supported));
            }
        });
    }

    /**
     * Ignores taps until the wav exists and while a previous playback is still running; the native
     * avatar is driven with the same wav that MediaPlayer plays.
     */
    public void playAudio() {
        if (wavFile == null) return;
        if (audioPlaying) return;

        Log.e("Play", "SIM");
        nativeSpeechPrepare(wavFile.getAbsolutePath());
        nativeSpeech();
        nativeOnClick("Speech");

        audioPlaying = true;
        try {
            // Any earlier player is released before a new one is created, so at most one is held
            // at a time.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(wavFile));
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioPlaying = false;
                }
            });
        } catch (Exception e) {
            // MediaPlayer.create returns null on failure, and the resulting exception lands here
            // and clears the flag so later taps can retry.
            audioPlaying = false;
        }

    }

    public void selectFace() {
        // The result arrives in onActivityResult under 1997, either as a face asset path or as a
        // request to open the gallery.
        startActivityForResult(new Intent(this, SelectFace.class), 1997);
    }

    public void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // These extras are hints for camera apps to open the front camera; apps that do not read
        // them ignore them.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1888);
        }
    }
}
