/*
 * Downloads one URL to a local file path over URLConnection, either blocking the caller or on a
 * background thread that reports back through an android.os.Handler. The asynchronous entries
 * build a Handler on the calling thread and pass it to threadLoadFile. Its worker thread calls
 * downloadHttpFile up to twice and posts message 1 on success and 4 on failure. In progress mode
 * it also posts 2 with the length and server file name, and 3 after each chunk. The whole body is
 * collected in memory and written to the file only when the stream ends, and the canload field is
 * shared by every download on one instance and checked between chunks.
 */
package com.evvinex.youyouwork.help;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileLoader {

    //是否可以加载
    private boolean canload = true;

    /**
     * 下载文件
     */
    public boolean loadNetFile(String fileUrl, String savePath) {
        // Blocks the calling thread for the whole transfer; on Android the main thread rejects
        // network I/O, so call this from a worker thread.
        return downloadHttpFile(fileUrl, savePath);
    }

    public void loadNetFile(final String fileUrl, final String savePath, final FileCallBack fileCallback) {

        // new Handler() binds to the Looper of the thread that calls loadNetFile, so this method
        // must run on a thread with a Looper (such as the main thread), and fileCallback then runs
        // on that thread. Codes 2 and 3 never arrive here because threadLoadFile is told not to
        // report progress.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            if (fileCallback != null) {
                                fileCallback.fileLoaded(true, fileUrl, savePath);
                            }
                            break;
                        case 4:
                            if (fileCallback != null) {
                                fileCallback.fileLoaded(false, fileUrl, savePath);
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };
        threadLoadFile(fileUrl, savePath, handler, false);
    }

    public void loadNetFile(final String fileUrl, final String savePath, final FileProgressCallBack fileCallback) {

        // Maps the worker's codes to the callback: 2 carries the file name and the Content-Length
        // (-1 when the server sends none), 3 carries that length and the bytes buffered so far,
        // and 1 and 4 end the transfer.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            if (fileCallback != null) {
                                fileCallback.fileLoaded(true, fileUrl, savePath);
                            }
                            break;
                        case 2:
                            if (fileCallback != null) {
                                fileCallback.fileLength(msg.getData().getString("filename"), msg.getData().getLong("length"));
                            }
                            break;
                        case 3:
                            if (fileCallback != null) {
                                fileCallback.fileProgress(msg.getData().getLong("length"), msg.getData().getLong("progress"));
                            }
                            break;
                        case 4:
                            if (fileCallback != null) {
                                fileCallback.fileLoaded(false, fileUrl, savePath);
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };
        threadLoadFile(fileUrl, savePath, handler, true);
    }


    /**
     * Starts a new thread per call and makes up to two attempts. After each failed attempt, the
     * second included, the thread sleeps 3 seconds, so a double failure posts 4 after about 6
     * seconds of waiting. A stopped download returns false too, so it also goes through the retry
     * and ends with 4.
     */
    protected void threadLoadFile(final String fileUrl, final String savePath, final Handler handler, final boolean getprogress) {

        Thread thread = new Thread() {
            public void run() {
                try {
                    // 最多尝试两次，失败后间隔3秒重试
                    for (int i = 0; i < 2; i++) {
                        // With getprogress false, null is passed instead of the handler, so
                        // downloadHttpFile posts no 2 or 3 messages.
                        boolean isSendSuc = getprogress ? downloadHttpFile(fileUrl, savePath, handler) : downloadHttpFile(fileUrl, savePath, null);
                        if (isSendSuc) {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            return;
                        }
                        Thread.sleep(3000);
                    }
                    // Reached only when both attempts returned false; both public callers pass a
                    // non-null handler.
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 主动关闭线程下载
     */
    public void stopLoad() {
        // Nothing in this class sets canload back to true, so after this call every running and
        // later download on this instance returns false at its read loop; a new FileLoader is
        // needed to download again.
        canload = false;
    }


    //下载文件
    public boolean downloadHttpFile(String url, String targetPath) {
        return downloadHttpFile(url, targetPath, null);
    }

    private boolean downloadHttpFile(String url, String targetPath, Handler handler) {
        try {
            // A null or empty URL fails at once, before any directory or file is created.
            if (url == null || url.isEmpty()) {
                return false;
            }
            //判断文件文件夹是否存在
            String[] list = targetPath.replace("/", "@").split("@");

            String Filename = "";
            String path2 = "";
            // Rebuilds the parent directory from the path segments, skipping index 0 and the last
            // segment: "/sdcard/app/a.apk" splits into ["", "sdcard", "app", "a.apk"] and gives
            // "/sdcard/app".
            for (int i = 1; i < list.length - 1; i++) {
                path2 = path2 + "/" + list[i];
            }

            File file = new File(path2);

            if (!file.exists()) {

                // If the directory cannot be made, createNewFile below throws and the outer catch
                // returns false.
                file.mkdirs();
            }


            // The empty target file exists from here on, even if the connection later fails.
            file = new File(targetPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            connection.connect();

            // 处理文件名
            try {
                // Looks for the first header whose values contain "filename", typically
                // Content-Disposition. For example, "attachment; filename=report.pdf" yields
                // "report.pdf", the text after the first "=" that follows "filename", with any
                // quotes kept. The name is only reported in message 2, and the data always goes to
                // targetPath.
                Map<String, List<String>> hf = connection.getHeaderFields();
                if (hf != null) {
                    Set<String> keys = hf.keySet();
                    if (keys != null) {
                        boolean flag = false;
                        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            List<String> list2 = hf.get(key);

                            for (String name : list2) {
                                try {
                                    // Treats each header character as one ISO-8859-1 byte and
                                    // decodes those bytes as GBK, so a name sent as GBK bytes
                                    // comes out as readable text.
                                    name = new String(name.getBytes("ISO-8859-1"), "GBK");
                                    int i = name.indexOf("filename");
                                    if (i >= 0) {
                                        Filename = name.substring(i + "filename".length());
                                        Filename = Filename.substring(Filename.indexOf("=") + 1);
                                        flag = true;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            // flag stays true once set, so the scan ends after the first header
                            // with a match; within that header a later matching value overwrites
                            // an earlier one.
                            if (flag) {
                                break;
                            }
                        }
                    }
                }
                if (Filename == null || "".equals(Filename)) {
                    Filename = url.substring(url.lastIndexOf("/") + 1);
                }
            } catch (Exception e) {

            }

            // getContentLength is -1 when the server sends no length; that value is passed
            // unchanged in messages 2 and 3.
            long length = connection.getContentLength();//获取长度

            if (handler != null) {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putLong("length", length);
                bundle.putString("filename", Filename);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 10];
            int count = 0;

            // canload is checked before each read, so stopLoad takes effect within one chunk, and
            // the loop then exits without writing anything to the file.
            while (canload) {
                count = inputStream.read(buffer);
                if (count == -1) {
                    // End of stream: only now is the buffered body written to targetPath in one
                    // go, so the whole file must fit in memory.
                    byte[] data = byteArrayOutputStream.toByteArray();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(data);
                    outputStream.close();
                    byteArrayOutputStream.close();
                    inputStream.close();
                    return true;
                }
                byteArrayOutputStream.write(buffer, 0, count);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    // progress is the running byte total, not the chunk size: a 25600-byte body
                    // read in full 10240-byte chunks reports 10240, 20480 and 25600 against a
                    // length of 25600.
                    bundle.putLong("progress", byteArrayOutputStream.size());
                    bundle.putLong("length", length);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

            }

            // 下载被停止
            return false;
        } catch (Exception e) {
            // Any URL or I/O error, including a failed connect, ends here and counts as one failed
            // attempt in threadLoadFile.
            e.printStackTrace();
            return false;
        }
    }


    /**
     * isSuc is true for message 1 and false for message 4, and the two strings echo the arguments
     * given to loadNetFile.
     */
    public interface FileCallBack {
        void fileLoaded(boolean isSuc, String httpurl_path, String savepath);
    }

    /**
     * fileLength arrives once per attempt before any fileProgress call, so a retry reports it
     * again and progress restarts from zero.
     */
    public interface FileProgressCallBack extends FileCallBack {

        void fileLength(String Filename, long length);

        void fileProgress(long length, long progress);

    }
}
