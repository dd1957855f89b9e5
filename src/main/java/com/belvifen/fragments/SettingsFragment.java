/*
 * Shows the notifications switch with the stored value and writes every change straight to App's
 * settings.
 */
package com.belvifen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.belvifen.App;
import com.belvifen.R;

/**
 * The notifications switch writes the setting that App.isNotificationEnabled reads.
 */
public class SettingsFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        CompoundButton notifications = view.findViewById(R.id.swNotifications);
        // The stored value is set before the listener is attached, so showing it does not trigger
        // a write back.
        notifications.setChecked(App.isNotificationEnabled());
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                App.setNotificationEnabled(checked);
            }
        });
        return view;
    }
}
