/*
 * Loads an image into an ImageView as a round image, prefixing a fixed host to site-relative paths
 * and caching the file under LTYApplication.savePathImg plus the MD5 of the full URL.
 */
package com.evvinex.youyouwork.help;

import android.widget.ImageView;

import com.evvinex.LTYApplication;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

public class ImageUtils {
    public static void loadRoundImage(ImageView view, String img_url){
        // Any value starting with "http" is kept, which covers https too; "/a/b.png" gets the host
        // put in front.
        if (!img_url.startsWith("http")) {
            img_url = "http://images.example" + img_url;
        }

        ImageLoader.setRoundImageView(img_url, view, LTYApplication.savePathImg + DataDispose.getStringMD5(img_url), new SmartMemoryCache());
    }
}
