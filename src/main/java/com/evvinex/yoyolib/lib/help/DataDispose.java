/*
 * Two stateless helpers: getStringMD5 turns any text into a fixed 32-character hex form, and
 * dip2px forwards to the conversion in ITWindowPopupToChooseBar, so both classes give the same
 * pixel values.
 */
package com.evvinex.yoyolib.lib.help;

import android.content.Context;

import com.evvinex.yoyolib.lib.windowpopup.ITWindowPopupToChooseBar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small data helpers: MD5 text of a string (used for password fields and cache file names) and
 * dp to px.
 */
public class DataDispose {

    /**
     * MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits.
     */
    public static String getStringMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0–255 (for example, -1 becomes 255 and prints
                // as ff). %02x pads small values, so 0x0a prints as 0a and the length stays 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked exception is not expected and
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rounding and density handling are whatever ITWindowPopupToChooseBar.dip2px does; this method
     * adds nothing.
     */
    public static int dip2px(Context context, float dpValue) {
        return ITWindowPopupToChooseBar.dip2px(context, dpValue);
    }
}
