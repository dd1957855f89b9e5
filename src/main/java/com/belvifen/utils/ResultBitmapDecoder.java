/*
 * Turns an activity result that carries an image into a Bitmap, or null when there is none.
 */
package com.belvifen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ResultBitmapDecoder {

    /**
     * The Bitmap of a camera result (the "data" extra) or of a picked image (the Intent's Uri);
     * null for any other result.
     */
    public static Bitmap decodeResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;

        // A Bitmap in the "data" extra is used first, and the Uri is only tried when that extra is
        // missing or not a Bitmap.
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (thumbnail instanceof Bitmap) return (Bitmap) thumbnail;
        if (data.getData() == null) return null;

        // Any failure while opening or decoding the Uri, such as a missing file or denied access,
        // gives null.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
