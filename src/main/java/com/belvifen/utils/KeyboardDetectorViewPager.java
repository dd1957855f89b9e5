/*
 * A ViewPager that infers on-screen keyboard visibility from its own height changes during
 * measurement and tells registered listeners. Each measure pass compares the last laid-out height
 * with the newly proposed height, and a change larger than a third of the root view height counts
 * as the keyboard being shown or hidden.
 */
package com.belvifen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class KeyboardDetectorViewPager extends ViewPager {

    public interface KeyboardVisibilityListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }

    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private ArrayList<KeyboardVisibilityListener> listeners = new ArrayList<>();

    public KeyboardDetectorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(KeyboardVisibilityListener listener) {
        listeners.add(listener);
    }

    private void notifyKeyboardHidden() {
        Log.d("HIDDEN","SIM");
        for (KeyboardVisibilityListener listener : listeners) {
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown() {
        Log.d("SHOW","SIM");
        for (KeyboardVisibilityListener listener : listeners) {
            listener.onKeyboardShown();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // This is the height from the previous layout, so it is 0 on the first pass; any positive
        // proposed height above the threshold then reports hidden.
        final int actualHeight = getHeight();
        final int rootViewHeight = getRootView().getHeight();

        // With a root height of 1800 the threshold is 600, so shrinking from 1700 to 900 reports
        // shown, while a 500-pixel drop reports nothing.
        if (actualHeight > proposedHeight) {
            // Keyboard is shown
            if (actualHeight - proposedHeight > rootViewHeight / 3) {
                notifyKeyboardShown();
            }
        }
        else if ( actualHeight < proposedHeight ) {
            if (proposedHeight - actualHeight > rootViewHeight / 3) {
                // Keyboard is hidden
                notifyKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
