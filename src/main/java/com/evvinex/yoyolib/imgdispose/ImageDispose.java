/*
 * Decodes an image file or a drawable resource into a small bitmap in two passes. A bounds-only
 * decode reads the size, sampleSize picks a power-of-two subsample from it, and a second decode
 * produces the pixels. scale then shrinks the result exactly so that its longer side fits the
 * limit. Both public entry points share sampleSize and scale and differ only in the source they
 * read and the limit they pass.
 */
package com.evvinex.yoyolib.imgdispose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Small bitmaps for display from image files and drawable resources, decoded with subsampling
 * and scaled so that their longer side stays within a limit, keeping the aspect ratio.
 */
public class ImageDispose {

    /** Longer side of a decoded file: picked photos shown as previews in image slots and grids. */
    public static final int MAX_FILE_SIDE = 480;
    /** Longer side of a decoded resource: WeChat share thumbnails (which must stay under 32 KB) and placeholders. */
    public static final int MAX_RES_SIDE = 120;

    /**
     * The image file at path, reduced so that its longer side is at most MAX_FILE_SIDE px.
     * Throws FileNotFoundException when there is no such file; returns null when it is no image.
     */
    public static Bitmap BitmapCompressed(String path) throws FileNotFoundException {
        // The check comes first because decodeFile reports a missing file only as a null result,
        // so a null from this method means the file exists but does not decode.
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, MAX_FILE_SIDE);
        // The bounds pass left outWidth and outHeight set; without clearing this flag the second
        // decode would again return no pixels.
        options.inJustDecodeBounds = false;
        return scale(BitmapFactory.decodeFile(path, options), MAX_FILE_SIDE);
    }

    /**
     * The drawable resource resId, reduced so that its longer side is at most MAX_RES_SIDE px.
     * Each call returns a new bitmap (ShareDispose recycles the one it is given).
     */
    public static Bitmap BitmapCompressed(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, MAX_RES_SIDE);
        options.inJustDecodeBounds = false;
        return scale(BitmapFactory.decodeResource(context.getResources(), resId, options), MAX_RES_SIDE);
    }

    /** Largest power of two that keeps the longer side at least maxSide. */
    private static int sampleSize(BitmapFactory.Options bounds, int maxSide) {
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Halves while the halved side still reaches maxSide, so the decode is never below the
        // limit. Example: a 3000 px long side with maxSide 480 gives 1500, 750, then 375 < 480, so
        // sample is 4 and the decode is 750 px, which scale takes to 480. Bounds of 0 keep sample
        // at 1.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Returns bitmap unchanged when its longer side is within maxSide. Otherwise it makes a new
     * bitmap scaled by maxSide/longSide, with each side rounded and at least 1 px, and recycles
     * the input. A null bitmap passes through as null.
     */
    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSide) {
            return bitmap;
        }
        float f = (float) maxSide / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * f)), Math.max(1, Math.round(bitmap.getHeight() * f)), true);
        // createScaledBitmap may hand back the same instance; recycling it then would destroy the
        // bitmap being returned.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
