/*
 * Holds the main tab's two buttons, which show the current voice and effect and open their
 * pickers. The voice is not kept here: it is read back from App's settings each time. The effect
 * is kept as an index into App.effects and updated from the picker's result. The keyboard
 * callbacks hide and show both buttons.
 */
package com.belvifen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.activities.SelectEffect;
import com.belvifen.activities.SelectVoice;
import com.belvifen.entities.Effect;
import com.belvifen.entities.Voice;

/**
 * The main tab: opens SelectVoice and SelectEffect and shows their picks.
 */
public class MainFragment extends Fragment implements View.OnClickListener
{
    /**
     * These request codes tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_VOICE = 1;
    private static final int REQUEST_EFFECT = 2;

    private Button voiceButton;
    private Button effectButton;

    /**
     * Index of the current effect in App.effects.
     */
    private int currentEffect = 0;

    /**
     * Reads the preferences on every call, so a voice stored by SelectVoice shows up without being
     * passed back.
     */
    public static Voice getCurrentVoice()
    {
        return App.getVoice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        voiceButton = view.findViewById(R.id.btVoice);
        voiceButton.setOnClickListener(this);
        effectButton = view.findViewById(R.id.btEffect);
        effectButton.setOnClickListener(this);
        // Needs both buttons assigned first, since it sets their text.
        showPicks();
        return view;
    }

    private void showPicks()
    {
        voiceButton.setText(getString(R.string.str_voice, getCurrentVoice().getName()));
        // Requires App.effects to hold currentEffect. An empty effect list throws here.
        effectButton.setText(getString(R.string.str_effect, App.effects.get(currentEffect).getName()));
    }

    @Override
    public void onClick(View view)
    {
        // Only the two buttons have this listener, so any other view reaching this method is
        // treated as the effect button.
        if (view == voiceButton) {
            startActivityForResult(new Intent(getActivity(), SelectVoice.class), REQUEST_VOICE);
        } else {
            Intent intent = new Intent(getActivity(), SelectEffect.class);
            // Sends the current index so SelectEffect can show which effect is current.
            intent.putExtra("effect", currentEffect);
            startActivityForResult(intent, REQUEST_EFFECT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, and the labels stay as they are.
        if (resultCode != Activity.RESULT_OK || data == null) return;

        // SelectVoice has stored its pick through App.setVoice; an Effect comes back as a copy,
        // found again by its id.
        if (requestCode == REQUEST_EFFECT) {
            Effect effect = (Effect) data.getSerializableExtra("effect");
            for (int i = 0; i < App.effects.size(); i++) {
                // The loop does not break, so if several effects share the id the last one wins.
                // An unknown id leaves currentEffect unchanged.
                if (App.effects.get(i).getId().equals(effect.getId())) currentEffect = i;
            }
        }
        // Runs for both request codes, so a new voice also updates its label.
        showPicks();
    }

    public void onKeyboardShown()
    {
        // GONE rather than INVISIBLE, so the buttons stop taking layout space while the keyboard
        // is up.
        voiceButton.setVisibility(View.GONE);
        effectButton.setVisibility(View.GONE);
    }

    public void onKeyboardHidden()
    {
        voiceButton.setVisibility(View.VISIBLE);
        effectButton.setVisibility(View.VISIBLE);
    }
}
