/*
 * Lists voices grouped by language from App.languages, marks the voice that MainFragment currently
 * reports, and returns the one the user taps. The choice is saved and sent back with RESULT_OK
 * before the activity finishes.
 */
package com.belvifen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.adapters.VoiceAdapter;
import com.belvifen.entities.Voice;
import com.belvifen.fragments.MainFragment;

public class SelectVoice extends AppCompatActivity implements ExpandableListView.OnChildClickListener
{
    private ExpandableListView voiceList;
    private VoiceAdapter voiceAdapter;

    /**
     * groupPosition indexes App.languages and childPosition the voice within it. The voice is
     * stored through App.setVoice and also returned under "voice".
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
    {
        Voice voice = App.languages.get(groupPosition).getVoice(childPosition);
        App.setVoice(voice);
        Intent retIntent = new Intent();
        retIntent.putExtra("voice", voice);
        setResult(Activity.RESULT_OK, retIntent);

        finish();

        // Returning false reports the click as not handled to the list view; the activity is
        // already finishing by this point.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voice);
        voiceList = findViewById(R.id.languageList);
        voiceAdapter = new VoiceAdapter(SelectVoice.this, App.languages);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setOnChildClickListener(this);

        // Read through MainFragment's static getter, so no fragment instance is needed;
        // selectVoice receives the list view along with the voice.
        Voice currentVoice = MainFragment.getCurrentVoice();
        voiceAdapter.selectVoice(currentVoice, voiceList);
    }
}
