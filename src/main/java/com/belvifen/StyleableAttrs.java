package com.belvifen;

/**
 * Styleable attributes of the custom views.
 */
public class StyleableAttrs {

    /**
     * TextViewPlus: index 0 is customFont, the asset path of the font.
     */
    public static final int[] attrs = R.styleable.TextViewPlus;
}
