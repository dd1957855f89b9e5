/*
 * Feeds an expandable list that shows languages as groups and their voices as child rows. The
 * selected voice is matched by id, so any Voice with the same id as a listed one will highlight
 * it. selectVoice expands the matching group, moves to the matching child and redraws.
 */
package com.belvifen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvifen.R;
import com.belvifen.entities.Language;
import com.belvifen.entities.Voice;

import java.util.ArrayList;

/**
 * Languages as groups and their voices (name, gender, flag) as children; the selected voice is
 * highlighted.
 */
public class VoiceAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<Language> languages;
    /**
     * Null means nothing is highlighted.
     */
    private Voice selectedVoice;

    public VoiceAdapter(Context context, ArrayList<Language> languages) {
        this.context = context;
        this.languages = languages;
    }

    /**
     * Marks the voice, opens its language and scrolls to it.
     */
    public void selectVoice(Voice voice, ExpandableListView listView) {
        selectedVoice = voice;
        for (int i = 0; i < languages.size(); i++) {
            for (int j = 0; j < languages.get(i).getVoices().size(); j++) {
                // The loop does not stop at the first match. If the same id appears under several
                // languages, every such group is expanded and the last match is the one selected.
                if (isSelected(languages.get(i).getVoice(j))) {
                    listView.expandGroup(i);
                    listView.setSelectedChild(i, j, true);
                }
            }
        }
        // Required so that getChildView repaints the old and the new selection.
        notifyDataSetChanged();
    }

    private boolean isSelected(Voice voice) {
        // Compares ids rather than references, so a Voice rebuilt elsewhere still matches the
        // listed one.
        return selectedVoice != null && selectedVoice.getId().equals(voice.getId());
    }

    @Override
    public int getGroupCount() {
        return languages.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return languages.get(group).getVoices().size();
    }

    @Override
    public Language getGroup(int group) {
        return languages.get(group);
    }

    @Override
    public Voice getChild(int group, int child) {
        return languages.get(group).getVoice(child);
    }

    @Override
    public long getGroupId(int group) {
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        // Child ids are only unique within their group, since they are plain positions.
        // hasStableIds returns false to match.
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        if (view == null) {
            // The platform layout's root is a TextView, which is why it is cast directly when the
            // name is set.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view).setText(getGroup(group).getName());
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        if (view == null) {
            // row_voice must contain txtVoiceName, txtGender and imgFlag, or the lookups below
            // return null.
            view = LayoutInflater.from(context).inflate(R.layout.row_voice, parent, false);
        }
        Voice voice = getChild(group, child);
        ((TextView) view.findViewById(R.id.txtVoiceName)).setText(voice.getName());
        ((TextView) view.findViewById(R.id.txtGender)).setText(voice.getGender());
        ((ImageView) view.findViewById(R.id.imgFlag)).setImageBitmap(voice.getFlagBitmap(context));
        // The background is set on both branches because recycled rows keep their last color.
        // Without the transparent case, an old highlight would show on other voices.
        view.setBackgroundColor(isSelected(voice) ? context.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        return view;
    }
}
