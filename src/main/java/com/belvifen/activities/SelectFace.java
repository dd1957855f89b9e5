/*
 * Offers five bundled face pictures and a gallery option, and returns the choice to the calling
 * activity. setupFaceButtons loads each picture from assets into its button and makes the activity
 * the click listener. A face button replies with RESULT_OK and its asset path under "path"; the
 * gallery button replies with RESULT_OK and "gallery" set to true, leaving the picking to the
 * caller. Either reply finishes the activity.
 */
package com.belvifen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belvifen.R;
import com.belvifen.utils.AssetLoader;

public class SelectFace extends AppCompatActivity implements View.OnClickListener
{
    public RelativeLayout albertButton;
    public RelativeLayout monalisaButton;
    public RelativeLayout jesusButton;
    public RelativeLayout dumpButton;
    public RelativeLayout lincolnButton;
    public RelativeLayout galleryButton;

    /**
     * Each face button layout must hold a child ImageView tagged "picture", or findViewWithTag
     * returns null and setImageDrawable throws. The gallery button gets no picture.
     */
    public void setupFaceButtons()
    {
        albertButton = findViewById(R.id.btFaceAlbert);
        ((ImageView) albertButton.findViewWithTag("picture"))
                .setImageDrawable(AssetLoader.loadDrawable(SelectFace.this, "face/albert.jpg"));
        albertButton.setOnClickListener(this);

        dumpButton = findViewById(R.id.btFaceDump);
        ((ImageView) dumpButton.findViewWithTag("picture"))
                .setImageDrawable(AssetLoader.loadDrawable(SelectFace.this, "face/dump.jpg"));
        dumpButton.setOnClickListener(this);

        jesusButton = findViewById(R.id.btFaceJesus);
        ((ImageView) jesusButton.findViewWithTag("picture"))
                .setImageDrawable(AssetLoader.loadDrawable(SelectFace.this, "face/jesus.jpg"));
        jesusButton.setOnClickListener(this);

        monalisaButton = findViewById(R.id.btFaceMonalisa);
        ((ImageView) monalisaButton.findViewWithTag("picture"))
                .setImageDrawable(AssetLoader.loadDrawable(SelectFace.this, "face/monalisa.jpg"));
        monalisaButton.setOnClickListener(this);

        lincolnButton = findViewById(R.id.btFaceLincoln);
        ((ImageView) lincolnButton.findViewWithTag("picture"))
                .setImageDrawable(AssetLoader.loadDrawable(SelectFace.this, "face/lincoln.jpg"));
        lincolnButton.setOnClickListener(this);

        galleryButton = findViewById(R.id.btFromGallery);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Returns only a flag; no image is chosen here.
     */
    public void pickFromGallery()
    {
        Intent retIntent = new Intent();
        retIntent.putExtra("gallery", true);
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }

    /**
     * The path is the same asset-relative string that setupFaceButtons loaded for the thumbnail,
     * for example face/albert.jpg.
     */
    public void returnFacePath(String path)
    {
        Intent retIntent = new Intent();
        retIntent.putExtra("path", path);
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // Each case's path must match the one loaded for that button in setupFaceButtons; an id
        // with no case sets no result and leaves the activity open.
        switch (view.getId()) {
            case R.id.btFaceAlbert:
                returnFacePath("face/albert.jpg");
                break;
            case R.id.btFaceDump:
                returnFacePath("face/dump.jpg");
                break;
            case R.id.btFaceJesus:
                returnFacePath("face/jesus.jpg");
                break;
            case R.id.btFaceMonalisa:
                returnFacePath("face/monalisa.jpg");
                break;
            case R.id.btFaceLincoln:
                returnFacePath("face/lincoln.jpg");
                break;
            case R.id.btFromGallery:
                pickFromGallery();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_face);
        setupFaceButtons();
    }
}
