/*
 * Static bitmap helpers that each take a path or a bitmap and return a new bitmap, sharing no
 * state between calls. getBitmapWithWidth decodes in two passes (bounds, then subsampled pixels)
 * and hands the result to scaleToLongSide for the exact size. compressImage round-trips a bitmap
 * through JPEG bytes. The two rounding helpers first draw a mask shape, then paint the source
 * through it with SRC_IN.
 */
package com.evvinex.yoyolib.lib.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: decode a file with a size limit, JPEG-compress to a byte budget, round corners
 * and cut a circle. None of them recycles the bitmap it is given (ImageLoader keeps those in its
 * memory cache).
 */
public class BitmapDispose {

    /**
     * Decodes the image file at path so that its longer side is at most maxLong px, keeping the
     * aspect ratio. Returns null when the file is missing or is not an image.
     */
    public static Bitmap getBitmapWithWidth(String path, int maxLong) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds pass on a missing or unreadable file leaves the out sizes at 0 or below, so
        // this check returns null before any pixel decode is tried.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Power-of-two subsampling first (cheap, saves memory), exact scaling after.
        int sample = 1;
        // Example: a 2000 px long side with maxLong 300 gives sample 4 (500 px), because 8 would
        // give 250, below the limit; the decode is therefore never smaller than maxLong.
        while (longSide / (sample * 2) >= maxLong) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return scaleToLongSide(bitmap, maxLong);
    }

    /**
     * Scales bitmap down (never up) so that its longer side is maxLong px, keeping the aspect
     * ratio; the given bitmap is recycled when a new one is made.
     */
    private static Bitmap scaleToLongSide(Bitmap bitmap, int maxLong) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxLong) {
            return bitmap;
        }
        // Example: a 500x375 decode with maxLong 300 gives scale 0.6 and a 300x225 result.
        float scale = (float) maxLong / longSide;
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap may return the same instance, and recycling it would destroy the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * JPEG-encodes image, lowering the quality in steps of 10 (not below 10) until the data is at
     * most size KB, and returns the decoded result.
     */
    public static Bitmap compressImage(Bitmap image, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // baos.size()/1024 counts whole KB rounded down, so up to size KB plus 1023 bytes passes.
        // Quality runs 100, 90 and so on down to 10. At 10 the loop stops even if the data is
        // still over budget, so the result can exceed size.
        while (baos.size() / 1024 > size && quality > 10) {
            // Without reset the next encode would be appended to the previous bytes and the size
            // would only grow.
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        // The result is decoded anew from the JPEG bytes, so it is a separate instance carrying
        // JPEG artefacts and no transparency.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * A copy of bitmap with its corners rounded to radius r px (outside the corners transparent).
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int r) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle drawn with the plain opaque paint is the mask: SRC_IN then keeps
        // source pixels only where this shape has alpha, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used as source and destination, so the bitmap is copied 1:1 without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The largest centred circle of bitmap, as a square bitmap with a transparent outside.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the square on the longer axis. Example: 400x300 gives side 300, left
        // 50 and top 0.
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        // A side-by-side source square maps onto a destination of the same size, so there is no
        // scaling; the circle drawn before acts as the mask.
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        return output;
    }
}
