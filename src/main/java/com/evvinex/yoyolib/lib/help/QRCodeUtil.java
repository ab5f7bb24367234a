/*
 * Turns text into a QR bitmap: ZXing's QRCodeWriter encodes content into a BitMatrix of at least
 * size x size cells, and each cell is copied into one ARGB pixel. No state is kept between calls.
 */
package com.evvinex.yoyolib.lib.help;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes as bitmaps (encoding by ZXing).
 */
public class QRCodeUtil {

    /**
     * A size x size bitmap (larger if the code needs more) of the QR code of content (UTF-8),
     * black on white with ZXing's standard quiet zone of 4 modules; null when content cannot be
     * encoded.
     */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Sets the character set explicitly, so text outside ASCII, such as Chinese, is encoded as
        // UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // A WriterException is printed and turned into a null result, so callers must check
            // for null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // ZXing returns a larger matrix when the code does not fit into size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One int per cell in row-major order: cell (x, y) sits at y*width+x. This is the layout
        // setPixels reads with a stride of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
