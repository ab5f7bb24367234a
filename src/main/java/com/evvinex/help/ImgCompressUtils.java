/*
 * selectByPictures or selectByMyCamera starts a source with REQUEST_CODE, and the hosting activity
 * passes its onActivityResult arguments to onActivityResultCompressImg. That method reads the
 * picture twice, first for its size and then scaled down, and writes a JPEG into the cache folder.
 * The object only holds the activity, which is needed to start the pickers and to resolve content
 * Uris and the cache folder.
 */
package com.evvinex.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvinex.zhjs.activity.CameraGetFaceActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the album or takes one with the app's own face camera
 * (CameraGetFaceActivity), and turns the result into a smaller JPEG file.
 * Both sources use request code {@link #REQUEST_CODE}; a result carries either a content Uri
 * (album) or the extra "filePath" (camera).
 */
public class ImgCompressUtils {

    /**
     * Shared by both sources, so the request code alone does not tell which one answered; the
     * presence of the "filePath" extra decides that.
     */
    public static final int REQUEST_CODE = 666;
    // Longest side of the compressed picture, in pixels, and its JPEG quality.
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 85;

    private final Activity activity;

    public ImgCompressUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the album.
     */
    public void selectByPictures() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Opens the app's face camera, which returns the saved picture's path as "filePath".
     */
    public void selectByMyCamera() {
        Intent intent = new Intent(activity, CameraGetFaceActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The compressed picture of an album or camera result, or null when the result is not one of
     * them, was cancelled, or holds no readable picture.
     */
    public File onActivityResultCompressImg(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        String filePath = data.getStringExtra("filePath");
        // The camera's path takes precedence; the Uri is only read when no path came back.
        Uri uri = filePath == null ? data.getData() : null;
        if (filePath == null && uri == null) {
            return null;
        }
        try {
            return compress(filePath, uri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call opens a new stream, because the size pass has already consumed the first one.
     */
    private InputStream open(String filePath, Uri uri) throws IOException {
        return filePath != null ? new FileInputStream(filePath)
                : activity.getContentResolver().openInputStream(uri);
    }

    /**
     * Reads the picture's size, decodes it scaled down by a power of two so that the longest side
     * is at most about MAX_SIDE, and writes it as JPEG to the cache folder.
     */
    private File compress(String filePath, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read in this pass; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream boundsIn = open(filePath, uri);
        try {
            BitmapFactory.decodeStream(boundsIn, null, options);
        } finally {
            boundsIn.close();
        }
        // When the picture cannot be decoded, outWidth and outHeight are -1. sample then stays 1,
        // the second decode returns null, and so does this method.
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while halving once more still leaves the longest side at or above
        // MAX_SIDE. Example: with 3000 px, 3000/2=1500 ≥ 1280 gives sample 2, and 3000/4=750 stops
        // the loop, so the decode is about 1500 px. A 2000 px picture keeps sample 1.
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // A new Options object, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        InputStream pixelsIn = open(filePath, uri);
        try {
            bitmap = BitmapFactory.decodeStream(pixelsIn, null, options);
        } finally {
            pixelsIn.close();
        }
        if (bitmap == null) {
            return null;
        }
        // The name carries a timestamp, so each call writes a new file in the cache folder;
        // nothing here deletes earlier ones.
        File file = new File(activity.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // The bitmap is recycled whether or not the write succeeded. An IOException from the
            // write still leaves compress, and onActivityResultCompressImg turns it into null.
            bitmap.recycle();
        }
        return file;
    }
}
