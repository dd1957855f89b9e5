/*
 * Opens an asset by path and decodes it, closing the stream in all cases.
 */
package com.belvifen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images from the app's assets; null when the asset can't be read.
 */
public class AssetLoader {

    public static Drawable loadDrawable(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // createFromStream returns null for data it can't decode, so null covers both a
            // missing asset and an unreadable image.
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // decodeStream also returns null for undecodable data, so callers get null in both
            // failure cases.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
