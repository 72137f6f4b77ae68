package com.mivorio.dev137436.app223351;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Decodes a background picture scaled down to the largest texture the device can draw.
 */
public class TextureSizeHelper {
    // 0 while unknown; MaxTextureSizeView sets them when it first draws
    public static int maxTextureWidth;
    public static int maxTextureHeight;

    public static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        // Until the probe has drawn, 2048 x 2048 is assumed
        int maxWidth = maxTextureWidth > 0 ? maxTextureWidth : 2048;
        int maxHeight = maxTextureHeight > 0 ? maxTextureHeight : 2048;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableId, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageDrawable(new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, drawableId, options)));
    }

    public static void setBackgroundImage(ImageView imageView, Resources resources, int drawableId) {
        loadImage(imageView, resources, drawableId);
    }
}
