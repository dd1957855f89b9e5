/*
 * Shows the effect list with the selected row checked, and tags each row with its Effect so a
 * click handler can get the item back from the view.
 */
package com.belvifen.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.belvifen.entities.Effect;

import java.util.List;

/**
 * Effect names in rows of a CheckedTextView layout; the selected effect is checked and each row
 * is tagged with its Effect.
 */
public class EffectAdapter extends ArrayAdapter<Effect> {

    /**
     * A position in the list, not an id. It starts at 0, so the first row is checked until
     * setSelectedEffect is called.
     */
    private int selectedEffect = 0;

    public EffectAdapter(Context context, int resource, List<Effect> effects) {
        super(context, resource, effects);
    }

    public void setSelectedEffect(int position) {
        selectedEffect = position;
        // Redraws every row, so the previously checked row is unchecked too.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter fills the row from the item's toString(). The layout's root must be a
        // CheckedTextView, or this cast throws.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setChecked(position == selectedEffect);
        view.setTag(getItem(position));
        return view;
    }
}
