package com.belvifen.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rey.material.widget.ProgressView;
import com.belvifen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends AppCompatActivity
{
    private ProgressView progressView;
    private String resPath;

    static {
        // Loaded in the static initializer so nativeSetResourcePath is bound before its first
        // call.
        System.loadLibrary("belvifen");
    }

    private native static int nativeSetResourcePath(String path);

    /**
     * Recursively copies the asset folder at path into files/path, over what an earlier copy that
     * was cut off left there.
     */
    private void copyAssets(String path) throws IOException
    {
        File targetDir = new File(getFilesDir().toString() + "/" + path);

        targetDir.mkdir();

        AssetManager assetManager = getResources().getAssets();
        String[] files = assetManager.list(path);
        // A file path or empty folder lists nothing, which leaves an empty directory behind.
        if (files == null || files.length == 0) return;

        for (String filename : files) {
            InputStream in = null;
            String filePath = path + "/" + filename;

            try {
                in = assetManager.open(filePath);
            } catch (Exception e) {
                // Not a file: copy it as a directory
                copyAssets(filePath);
            }

            if (in != null) {
                File targetFile = new File(targetDir, filename);
                try (InputStream source = in; OutputStream out = new FileOutputStream(targetFile)) {
                    int size;
                    byte[] buffer = new byte[4 * 1024];
                    // Copies in chunks of at most 4096 bytes, as many as each read gives, until the
                    // end of the asset.
                    while ((size = source.read(buffer)) > 0) {
                        out.write(buffer, 0, size);
                    }
                }
            }
        }
    }

    private void extractResources(String path)
    {
        // Relies on resPath being assigned before this call. The mark is made only once the whole
        // folder is copied, so a copy that failed or was cut off is made again at the next start.
        File doneMark = new File(this.resPath + ".done");
        if (doneMark.exists()) return;

        try {
            copyAssets(path);
            doneMark.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setTitle("");

        progressView = findViewById(R.id.progressPlay);
        progressView.start();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects)
            {
                // resPath must be set before extractResources, which reads it. Native code
                // receives the path before the files exist.
                resPath = getFilesDir().toString() + "/res";
                nativeSetResourcePath(resPath);

                extractResources("res");

                return null;
            }

            // Starts MainActivity only after extraction returns. An IOException is only logged, so
            // this runs even after a failed copy, which the next start makes again.
            @Override
            protected void onPostExecute(Object o)
            {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }.execute();
    }
}
