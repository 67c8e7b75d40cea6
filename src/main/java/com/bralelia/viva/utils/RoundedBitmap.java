package com.bralelia.viva.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that shows a picture as a circle (avatars).
 */
public class RoundedBitmap implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap rounded = GeneralUtil.getRoundedBitmap(source);
        if (rounded != source) {
            source.recycle();
        }
        return rounded;
    }

    @Override
    public String key() {
        return "rounded";
    }
}
