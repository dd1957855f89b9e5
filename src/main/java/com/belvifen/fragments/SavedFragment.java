/*
 * Lists the saved recordings from RecordingStore, newest first, in custom rows. Each row's buttons
 * act on that row's Saved: sharing through MainActivity, opening AvatarTest with the file, or
 * deleting it and reloading the list. refreshList is the only way the list changes, and it always
 * reloads from the store.
 */
package com.belvifen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.activities.AvatarTest;
import com.belvifen.activities.MainActivity;
import com.belvifen.db.RecordingStore;
import com.belvifen.entities.Saved;

/**
 * The saved sounds, newest first; each row shares, sends to WhatsApp, opens the avatar or deletes.
 */
public class SavedFragment extends Fragment
{
    private ArrayAdapter<Saved> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_saved, container, false);
        // The layout id is passed to the superclass, but getView inflates rows itself because a
        // row is not a single TextView.
        adapter = new ArrayAdapter<Saved>(getActivity(), R.layout.row_saved) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.row_saved, parent, false);
                }
                // Texts and listeners are set again for every position, so a recycled row acts on
                // its new Saved and not the one it showed before.
                bindRow(view, getItem(position));
                return view;
            }
        };
        list.setAdapter(adapter);
        refreshList();
        return list;
    }

    /**
     * Reloads the list from the store. The list exists once the tab's view is created.
     */
    public void refreshList()
    {
        // Clearing and then adding replaces the whole list, so deleted rows disappear. Each call
        // notifies the list view.
        adapter.clear();
        // The query runs on the calling thread, which is the UI thread here.
        adapter.addAll(new RecordingStore(App.instance).getAll());
    }

    private void bindRow(View row, final Saved saved)
    {
        ((TextView) row.findViewById(R.id.txtTitle)).setText(saved.getTitle(getActivity()));
        ((TextView) row.findViewById(R.id.txtDuration)).setText(saved.getDurationText());
        ((TextView) row.findViewById(R.id.txtDate)).setText(saved.getRelativeDate());

        // A single listener serves all four buttons of the row. It switches on the clicked view's
        // id and captures this row's Saved.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                switch (view.getId()) {
                    case R.id.btRowShare:
                        activity.shareAudio(saved.getFile());
                        break;
                    case R.id.btRowWhatsApp:
                        activity.shareToWhatsApp(saved.getFile());
                        break;
                    case R.id.btRowAvatar:
                        Intent intent = new Intent(activity, AvatarTest.class);
                        // File is Serializable, so it can travel as an extra.
                        intent.putExtra("file", saved.getFile());
                        startActivity(intent);
                        break;
                    case R.id.btRowDelete:
                        saved.delete();
                        // Reloads from the store so the removed row is gone.
                        refreshList();
                        break;
                }
            }
        };
        row.findViewById(R.id.btRowShare).setOnClickListener(listener);
        row.findViewById(R.id.btRowWhatsApp).setOnClickListener(listener);
        row.findViewById(R.id.btRowAvatar).setOnClickListener(listener);
        row.findViewById(R.id.btRowDelete).setOnClickListener(listener);
    }
}
