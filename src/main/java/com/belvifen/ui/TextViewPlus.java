/*
 * A text view that takes an asset path from a styled attribute and loads that font when it is
 * constructed.
 */
package com.belvifen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvifen.StyleableAttrs;

/**
 * Support for custom font as TextView attribute.
 */
public class TextViewPlus extends AppCompatTextView {
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Index 0 of StyleableAttrs.attrs holds the font path; recycle returns the TypedArray to
        // the pool, so it must come after the read.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.attrs);
        loadTypefaceAsset(context, attributes.getString(0));
        attributes.recycle();
    }

    //sets font from assets
    public boolean loadTypefaceAsset(Context context,  String typefaceName) {
        Typeface typeface = null;

        // On any load failure it logs, returns false and keeps the current typeface.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
        } catch (Exception e) {
            Log.e("TextView", "Could not get typeface: (" + typefaceName + ") " + e.getMessage());
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
