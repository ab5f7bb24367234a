/*
 * Loads an image from an http URL or a local path into an ImageView, optionally rounded, using two
 * cache levels: an optional SmartMemoryCache keyed by url+hash, and a disk file under
 * filePath/img/imgcache. The many set...ImageView overloads fill in defaults (null cache, null
 * callback, empty hash) and pass everything to setAllImageView, whose two overloads differ only in
 * callback type. setRoundSizeImageView repeats the same flow but rounds the corners with a given
 * radius. Lookup goes memory first, then the disk file, then a background FileLoader download
 * whose result comes back as Handler messages on the calling thread. loadImage decodes a bitmap
 * for a callback only, with no view and no memory cache.
 */
package com.evvinex.yoyolib.lib.help;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.evvinex.lxb.R;

import java.io.File;

/**
 * Every member is static, so no state survives between calls except what the caller owns: the
 * memory cache it passes in and the files written under filePath.
 */
public class ImageLoader {

    /**
     * Reports the final outcome of a load. A false isSuc always comes with a null bitmap, and url
     * is the string the caller passed in. The bitmap handed over is the decoded, unrounded one,
     * even when the view shows a rounded copy.
     */
    public interface ImageCallBack {
        void imageLoaded(boolean isSuc, String url, Bitmap bitmap);
    }

    /**
     * Adds download reporting. On the set...ImageView paths these methods are fed only by Handler
     * messages 2 and 3, so they fire only while a network download runs, never on a memory or disk
     * hit.
     */
    public interface ImageProgressCallBack extends ImageCallBack {
        /**
         * Called for message code 2 with the Bundle values stored under filename and length.
         */
        void imageLength(String fileName, long length);

        /**
         * Both values are taken as-is from the Bundle keys length and progress of message code 3.
         */
        void imageProgress(long length, long progress);
    }

    /**
     * Passing two nulls selects the ImageProgressCallBack overload, because Java picks the most
     * specific applicable type and ImageProgressCallBack extends ImageCallBack.
     */
    public static void setHashRoundImageView(String url, ImageView imageView, String filePath, String hash){
        setHashRoundImageView(url,imageView,filePath,hash,null,null);
    }

    public static void setHashRoundImageView(String url, ImageView imageView, String filePath, String hash,SmartMemoryCache memoryCache){
        setHashRoundImageView(url,imageView,filePath,hash,memoryCache,null);
    }

    public static void setHashRoundImageView(String url, ImageView imageView, String filePath,String hash, SmartMemoryCache memoryCache,ImageProgressCallBack callBack){
        setAllImageView(true,url,imageView,filePath,hash,memoryCache,callBack);
    }

    /**
     * Taking a plain ImageCallBack routes the call to the setAllImageView overload whose download
     * handler ignores progress messages.
     */
    public static void setHashRoundImageView(String url, ImageView imageView, String filePath,String hash, SmartMemoryCache memoryCache,ImageCallBack callBack){
        setAllImageView(true,url,imageView,filePath,hash,memoryCache,callBack);
    }

    /**
     * Same as the round hashed variant, but the bitmap is shown unchanged; null arguments again
     * resolve to the progress overload.
     */
    public static void setHashImageView(String url, ImageView imageView, String filePath,String hash){
        setHashImageView(url,imageView,filePath,hash,null,null);
    }

    public static void setHashImageView(String url, ImageView imageView, String filePath,String hash,SmartMemoryCache memoryCache){
        setHashImageView(url,imageView,filePath,hash,memoryCache,null);
    }

    public static void setHashImageView(String url, ImageView imageView, String filePath,String hash, SmartMemoryCache memoryCache, ImageProgressCallBack callBack){
        setAllImageView(false,url,imageView,filePath,hash,memoryCache,callBack);
    }

    /**
     * Resolves to the ImageCallBack overload of setAllImageView, so only codes 1 and 4 from a
     * download are handled.
     */
    public static void setHashImageView(String url, ImageView imageView, String filePath,String hash, SmartMemoryCache memoryCache, ImageCallBack callBack){
        setAllImageView(false,url,imageView,filePath,hash,memoryCache,callBack);
    }

    /**
     * Only the three- and four-argument round overloads set the whitw_default_face background
     * before loading. The callback overloads skip it, so whether a placeholder appears depends on
     * which overload is called.
     */
    public static void setRoundImageView(String url, ImageView imageView, String filePath){
        imageView.setBackgroundResource(R.mipmap.whitw_default_face);
        setRoundImageView(url,imageView,filePath,null,null);
    }

    public static void setRoundImageView(String url, ImageView imageView, String filePath,SmartMemoryCache memoryCache){
        imageView.setBackgroundResource(R.mipmap.whitw_default_face);
        setRoundImageView(url,imageView,filePath,memoryCache,null);
    }

    public static void setRoundImageView(String url, ImageView imageView, String filePath, SmartMemoryCache memoryCache,ImageProgressCallBack callBack){
        // An empty hash makes the memory key the bare url and the cache file name just the MD5
        // plus the literal "1". These entries stay separate from hashed entries for the same url.
        setAllImageView(true,url,imageView,filePath,"",memoryCache,callBack);
    }

    public static void setRoundImageView(String url, ImageView imageView, String filePath, SmartMemoryCache memoryCache,ImageCallBack callBack){
        setAllImageView(true,url,imageView,filePath,"",memoryCache,callBack);
    }

    /**
     * Plain display with no hash and no rounding; the null callback resolves to the
     * ImageProgressCallBack overload.
     */
    public static void setImageView(String url, ImageView imageView, String filePath){
        setImageView(url,imageView,filePath,null,null);
    }

    public static void setImageView(String url, ImageView imageView, String filePath, SmartMemoryCache memoryCache){
        setImageView(url,imageView,filePath,memoryCache,null);
    }

    public static void setImageView(String url, ImageView imageView, String filePath, SmartMemoryCache memoryCache,ImageProgressCallBack callBack){
        setAllImageView(false,url,imageView,filePath,"",memoryCache,callBack);
    }

    /**
     * Uses the ImageCallBack flow, which passes false to threadLoadFile and never reports download
     * progress.
     */
    public static void setImageView(String url, ImageView imageView, String filePath,SmartMemoryCache memoryCache,ImageCallBack callBack){
        setAllImageView(false,url,imageView,filePath,"",memoryCache,callBack);
    }

    /**
     * 设置指定大小的圆角图片
     * @param r 圆角大小
     * @param url 图片地址
     * @param imageView 显示图片的控件
     * @param filePath 文件保存地址
     * @param hash 缓存键与缓存文件名的后缀
     * @param memoryCache 内存缓存
     * @param callBack 加载回调
     */
    public static void setRoundSizeImageView(final int r,String url, final ImageView imageView, final String filePath,final String hash, final SmartMemoryCache memoryCache,final ImageProgressCallBack callBack){
        // Follows the setAllImageView lookup, but the displayed copy goes through
        // getRoundedCornerBitmap with radius r. Both caches keep the unrounded bitmap, so one
        // cached entry can be shown with any radius. The placeholder background is set first,
        // before the url is checked.
        try {
            imageView.setBackgroundResource(R.mipmap.whitw_default_face);
            // A null or empty url reports failure only through the callback; the view keeps the
            // placeholder.
            if (url!=null&&!url.isEmpty()){
                // A memory hit only updates the view. No callback fires on this path, so a caller
                // waiting for imageLoaded gets nothing here.
                if (memoryCache!=null&&memoryCache.get(url+hash)!=null){
                    imageView.setImageBitmap(BitmapDispose.getRoundedCornerBitmap(memoryCache.get(url+hash),r));
                }else{
                    if (url.startsWith("http")){
                        // Example: filePath "/sdcard/app" with hash "_s" gives
                        // /sdcard/app/img/imgcache/<MD5 of url>_s1. The same url with a different
                        // hash gets its own file.
                        final String imgPath=filePath+"/img/imgcache/"+DataDispose.getStringMD5(url)+hash+"1";
                        final File imgFile=new File(imgPath);
                        // The disk file is checked before any download, so a url fetched once is
                        // served from disk later without network access.
                        if (imgFile.exists()){
                            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(imgPath,1024);
                            // A file that exists but fails to decode is deleted, so the next call
                            // downloads it again instead of failing every time.
                            if (bitmap==null){
                                imgFile.delete();
                                if (callBack!=null){
                                    callBack.imageLoaded(false,url,bitmap);
                                }
                            }else{
                                imageView.setImageBitmap(BitmapDispose.getRoundedCornerBitmap(bitmap,r));
                                if (memoryCache!=null){
                                    // The memory cache stores the decoded, unrounded bitmap under
                                    // url+hash.
                                    memoryCache.put(url+hash,bitmap);
                                }
                                if (callBack!=null){
                                    callBack.imageLoaded(true,url,bitmap);
                                }
                            }
                        }else{
                            // new Handler() binds to the calling thread's Looper, so FileLoader's
                            // messages run on the thread that called this method. If that thread
                            // has no Looper, the constructor throws, the outer catch swallows it,
                            // and nothing loads. View updates need it to be the UI thread.
                            Handler handler=new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        // Values are read from the Bundle keys filename, length
                                        // and progress; any other code is ignored.
                                        switch (msg.what){
                                            // download finished
                                            case 1:
                                                // The bitmap is decoded again from the downloaded
                                                // file rather than taken from the message, so a
                                                // download that cannot be decoded is deleted here as
                                                // well.
                                                Bitmap bitmap=BitmapDispose.getBitmapWithWidth(imgPath,1024);
                                                if (bitmap==null){
                                                    new File(imgPath).delete();
                                                    if (callBack!=null){
                                                        callBack.imageLoaded(false,url,bitmap);
                                                    }
                                                }else{
                                                    // Unlike the disk-hit path, the callback runs before
                                                    // the view is set, and the memory cache is filled
                                                    // only when a view reference exists.
                                                    if (callBack!=null){
                                                        callBack.imageLoaded(true,url,bitmap);
                                                    }
                                                    if (imageView!=null){
                                                        imageView.setImageBitmap(BitmapDispose.getRoundedCornerBitmap(bitmap,r));
                                                        if (memoryCache!=null){
                                                            memoryCache.put(url+hash,bitmap);
                                                        }
                                                    }
                                                }
                                                break;
                                            // download failed
                                            case 4:
                                                // A failed download leaves the view as it was, here
                                                // showing the placeholder background.
                                                if (callBack!=null){
                                                    callBack.imageLoaded(false,url,null);
                                                }
                                                break;
                                            // total length known
                                            case 2:
                                                if (callBack!=null){
                                                    callBack.imageLength(msg.getData().getString("filename"),msg.getData().getLong("length"));
                                                }
                                                break;
                                            // download progress
                                            case 3:
                                                if (callBack!=null){
                                                    callBack.imageProgress(msg.getData().getLong("length"),msg.getData().getLong("progress"));
                                                }
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }catch (OutOfMemoryError e1){
                                        e1.printStackTrace();
                                    }
                                }
                            };
                            FileLoader fileLoader=new FileLoader();
                            // The progress overloads pass true as the last argument and the plain
                            // ImageCallBack overload passes false.
                            fileLoader.threadLoadFile(url,imgPath,handler,true);
                        }
                    }else{
                        // Local files are decoded straight from the given path and never copied
                        // into the disk cache, but a decoded result still goes into the memory
                        // cache under url+hash.
                        File imgFile=new File(url);
                        Bitmap bitmap=BitmapDispose.getBitmapWithWidth(url,1024);
                        if (bitmap==null){
                            if (callBack!=null){
                                callBack.imageLoaded(false,url,bitmap);
                            }
                        }else{
                            imageView.setImageBitmap(BitmapDispose.getRoundedCornerBitmap(bitmap,r));
                            if (memoryCache!=null){
                                memoryCache.put(url+hash,bitmap);
                            }
                            if (callBack!=null){
                                callBack.imageLoaded(true,url,bitmap);
                            }
                        }
                    }
                }
            }else{
                if (callBack!=null){
                    callBack.imageLoaded(false,url,null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Core loader for the non-sized overloads. isRound selects toRoundBitmap for display only,
     * while both caches keep the original bitmap. A null memoryCache skips all memory reads and
     * writes but still uses the disk file.
     */
    public static void setAllImageView(final boolean isRound, String url, final ImageView imageView, final String filePath, final String hash, final SmartMemoryCache memoryCache, final ImageProgressCallBack callBack){
        try {
            if (url!=null&&!url.isEmpty()){
                // Rounding is redone on every memory hit because the stored bitmap is unrounded;
                // no callback runs here.
                if (memoryCache!=null&&memoryCache.get(url+hash)!=null){
                    if (isRound){
                        imageView.setImageBitmap(BitmapDispose.toRoundBitmap(memoryCache.get(url+hash)));
                    }else{
                        imageView.setImageBitmap(memoryCache.get(url+hash));
                    }
                }else{
                    // Uses the same case-sensitive http test and cache file naming as
                    // setRoundSizeImageView.
                    if (url.startsWith("http")){
                        final String imgPath=filePath+"/img/imgcache/"+DataDispose.getStringMD5(url)+hash+"1";
                        File imgFile=new File(imgPath);
                        if (imgFile.exists()){
                            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(imgPath,1024);
                            if (bitmap==null){
                                // Deleting the undecodable file forces a fresh download on the
                                // next request for this url and hash.
                                imgFile.delete();
                                if (callBack!=null){
                                    callBack.imageLoaded(false,url,bitmap);
                                }
                            }else{
                                if (isRound){
                                    imageView.setImageBitmap(BitmapDispose.toRoundBitmap(bitmap));
                                }else{
                                    imageView.setImageBitmap(bitmap);
                                }
                                if (memoryCache!=null){
                                    memoryCache.put(url+hash,bitmap);
                                }
                                if (callBack!=null){
                                    callBack.imageLoaded(true,url,bitmap);
                                }
                            }
                        }else{
                            // Handles all four message codes so an ImageProgressCallBack receives
                            // length and progress updates during the download.
                            Handler handler=new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        switch (msg.what){
                                            // download finished
                                            case 1:
                                                Bitmap bitmap=BitmapDispose.getBitmapWithWidth(imgPath,1024);
                                                if (bitmap==null){
                                                    new File(imgPath).delete();
                                                    if (callBack!=null){
                                                        callBack.imageLoaded(false,url,bitmap);
                                                    }
                                                }else{
                                                    if (callBack!=null){
                                                        callBack.imageLoaded(true,url,bitmap);
                                                    }
                                                    // If the view reference is null, the decoded bitmap
                                                    // still reaches the callback but is not put into the
                                                    // memory cache.
                                                    if (imageView!=null){
                                                        if (isRound){
                                                            imageView.setImageBitmap(BitmapDispose.toRoundBitmap(bitmap));
                                                        }else{
                                                            imageView.setImageBitmap(bitmap);
                                                        }
                                                        if (memoryCache!=null){
                                                            memoryCache.put(url+hash,bitmap);
                                                        }
                                                    }
                                                }
                                                break;
                                            // download failed
                                            case 4:
                                                if (callBack!=null){
                                                    callBack.imageLoaded(false,url,null);
                                                }
                                                break;
                                            // total length known
                                            case 2:
                                                if (callBack!=null){
                                                    callBack.imageLength(msg.getData().getString("filename"),msg.getData().getLong("length"));
                                                }
                                                break;
                                            // download progress
                                            case 3:
                                                if (callBack!=null){
                                                    callBack.imageProgress(msg.getData().getLong("length"),msg.getData().getLong("progress"));
                                                }
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }catch (OutOfMemoryError e1){
                                        e1.printStackTrace();
                                    }
                                }
                            };
                            FileLoader fileLoader=new FileLoader();
                            // Passes true to threadLoadFile, in step with the progress handling
                            // above.
                            fileLoader.threadLoadFile(url,imgPath,handler,true);
                        }
                    }else{
                        // Non-http urls are local paths read directly; the imgcache directory is
                        // not touched.
                        File imgFile=new File(url);
                        Bitmap bitmap=BitmapDispose.getBitmapWithWidth(url,1024);
                        if (bitmap==null){
                            if (callBack!=null){
                                callBack.imageLoaded(false,url,bitmap);
                            }
                        }else{
                            if (isRound){
                                imageView.setImageBitmap(BitmapDispose.toRoundBitmap(bitmap));
                            }else{
                                imageView.setImageBitmap(bitmap);
                            }
                            if (memoryCache!=null){
                                memoryCache.put(url+hash,bitmap);
                            }
                            if (callBack!=null){
                                callBack.imageLoaded(true,url,bitmap);
                            }
                        }
                    }
                }
            }else{
                if (callBack!=null){
                    callBack.imageLoaded(false,url,null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the ImageProgressCallBack overload, except its handler reacts only to codes 1
     * and 4 and it passes false to threadLoadFile.
     */
    public static void setAllImageView(final boolean isRound, String url, final ImageView imageView, final String filePath, final String hash, final SmartMemoryCache memoryCache, final ImageCallBack callBack){
        try {
            if (url!=null&&!url.isEmpty()){
                if (memoryCache!=null&&memoryCache.get(url+hash)!=null){
                    if (isRound){
                        imageView.setImageBitmap(BitmapDispose.toRoundBitmap(memoryCache.get(url+hash)));
                    }else{
                        imageView.setImageBitmap(memoryCache.get(url+hash));
                    }
                }else{
                    if (url.startsWith("http")){
                        final String imgPath=filePath+"/img/imgcache/"+DataDispose.getStringMD5(url)+hash+"1";
                        // Logs the computed cache path on every http lookup that misses memory,
                        // before checking whether the file exists.
                        Log.e("","img_save_path:"+imgPath);
                        File imgFile=new File(imgPath);
                        if (imgFile.exists()){
                            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(imgPath,1024);
                            if (bitmap==null){
                                imgFile.delete();
                                if (callBack!=null){
                                    callBack.imageLoaded(false,url,bitmap);
                                }
                            }else{
                                if (isRound){
                                    imageView.setImageBitmap(BitmapDispose.toRoundBitmap(bitmap));
                                }else{
                                    imageView.setImageBitmap(bitmap);
                                }
                                if (memoryCache!=null){
                                    memoryCache.put(url+hash,bitmap);
                                }
                                if (callBack!=null){
                                    callBack.imageLoaded(true,url,bitmap);
                                }
                            }
                        }else{
                            Handler handler=new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        // Codes 2 and 3 fall through the switch untouched, since
                                        // ImageCallBack has no progress methods.
                                        switch (msg.what){
                                            // download finished
                                            case 1:
                                                Bitmap bitmap=BitmapDispose.getBitmapWithWidth(imgPath,1024);
                                                if (bitmap==null){
                                                    new File(imgPath).delete();
                                                    if (callBack!=null){
                                                        callBack.imageLoaded(false,url,bitmap);
                                                    }
                                                }else{
                                                    if (callBack!=null){
                                                        callBack.imageLoaded(true,url,bitmap);
                                                    }
                                                    if (imageView!=null){
                                                        if (isRound){
                                                            imageView.setImageBitmap(BitmapDispose.toRoundBitmap(bitmap));
                                                        }else{
                                                            imageView.setImageBitmap(bitmap);
                                                        }
                                                        if (memoryCache!=null){
                                                            memoryCache.put(url+hash,bitmap);
                                                        }
                                                    }
                                                }
                                                break;
                                            // download failed
                                            case 4:
                                                if (callBack!=null){
                                                    callBack.imageLoaded(false,url,null);
                                                }
                                                break;
                                        }
                                    } catch (Exception e) {
                                    }catch (OutOfMemoryError e1){
                                        e1.printStackTrace();
                                    }
                                }
                            };
                            FileLoader fileLoader=new FileLoader();
                            fileLoader.threadLoadFile(url,imgPath,handler,false);
                        }
                    }else{
                        // The local path is decoded directly; a null result is reported as failure
                        // without deleting anything, since the file is not part of the cache.
                        Bitmap bitmap=BitmapDispose.getBitmapWithWidth(url,1024);
                        if (bitmap==null){
                            if (callBack!=null){
                                callBack.imageLoaded(false,url,bitmap);
                            }
                        }else{
                            if (isRound){
                                imageView.setImageBitmap(BitmapDispose.toRoundBitmap(bitmap));
                            }else{
                                imageView.setImageBitmap(bitmap);
                            }
                            if (memoryCache!=null){
                                memoryCache.put(url+hash,bitmap);
                            }
                            if (callBack!=null){
                                callBack.imageLoaded(true,url,bitmap);
                            }
                        }
                    }
                }
            }else{
                if (callBack!=null){
                    callBack.imageLoaded(false,url,null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever FileLoader.loadNetFile reports. The url is passed on without the http check
     * and nothing is decoded.
     */
    public static boolean loadImage(String url, String filePath){
        return new FileLoader().loadNetFile(url,filePath);
    }

    /**
     * Fetches or reads an image only for the callback, with no view and no memory cache. filePath
     * goes to FileLoader as given, without the imgcache folder or hash naming. The method always
     * returns true, so success is known only from imageLoaded.
     */
    public static boolean loadImage(final String url, final String filePath, final ImageCallBack callBack){
        if (url.toLowerCase().startsWith("http")){
            new FileLoader().loadNetFile(url,filePath, new FileLoader.FileCallBack() {
                @Override
                public void fileLoaded(boolean isSuc, String url, String filePath) {
                    try {
                        if (isSuc){
                            // Decoding uses the path FileLoader hands back in fileLoaded, not the
                            // filePath argument.
                            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(filePath,1024);
                            callBack.imageLoaded(isSuc,url,bitmap);
                        }else{
                            callBack.imageLoaded(isSuc,url,null);
                        }
                    }catch (Exception e){
                        // A decode exception is reported as failure. An OutOfMemoryError below is
                        // only printed, and the callback never runs.
                        callBack.imageLoaded(false,url,null);
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            File imgFile=new File(url);
            // Local paths are decoded synchronously, so imageLoaded runs before this method
            // returns.
            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(url,1024);
            if (bitmap!=null){
                callBack.imageLoaded(true,url,bitmap);
            }else{
                callBack.imageLoaded(false,url,bitmap);
            }
        }
        return true;
    }

    /**
     * Same as the ImageCallBack variant, but also forwards FileLoader's length and progress
     * reports to imageLength and imageProgress.
     */
    public static boolean loadImage(String url, final String filePath, final ImageProgressCallBack callBack){
        if (url.toLowerCase().startsWith("http")){
            new FileLoader().loadNetFile(url, filePath, new FileLoader.FileProgressCallBack() {
                @Override
                public void fileLength(String fileName,long length) {
                    // The network branch null-checks callBack throughout, but the local-file
                    // branch below calls it directly, so callBack must be non-null for non-http
                    // urls.
                    if (callBack!=null){
                        callBack.imageLength(fileName,length);
                    }
                }

                @Override
                public void fileProgress(long length, long progress) {
                    if (callBack!=null){
                        callBack.imageProgress(length,progress);
                    }
                }

                @Override
                public void fileLoaded(boolean isSuc, String url, String filePath) {
                    // Failures from decoding become imageLoaded(false); an OutOfMemoryError skips
                    // the callback entirely.
                    try {
                        if (isSuc){
                            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(filePath,1024);
                            if (callBack!=null){
                                callBack.imageLoaded(isSuc,url,bitmap);
                            }
                        }else{
                            if (callBack!=null){
                                callBack.imageLoaded(isSuc,url,null);
                            }
                        }
                    }catch (Exception e){
                        if (callBack!=null){
                            callBack.imageLoaded(false,url,null);
                        }
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            File imgFile=new File(url);
            Bitmap bitmap=BitmapDispose.getBitmapWithWidth(url,1024);
            if (bitmap!=null){
                callBack.imageLoaded(true,url,bitmap);
            }else{
                callBack.imageLoaded(false,url,bitmap);
            }
        }
        // Always true, whatever the outcome of the load.
        return true;
    }

}
