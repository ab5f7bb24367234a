/*
 * Downloads a URL into a local file, either synchronously or on a background thread that reports
 * back through an Android Handler. The asynchronous overloads build a Handler that turns message
 * codes into callback calls: 1 means success, 2 carries the length and file name, 3 carries
 * progress, and 4 means failure. threadLoadFile makes the download attempts and posts those codes.
 * The whole body is buffered in memory before the file is written. The canload flag is shared by
 * every download of one instance; stopLoad clears it, and nothing sets it back to true.
 */
package com.evvinex.yoyolib.lib.help;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileLoader
{

	public interface FileCallBack
	{
		public void fileLoaded(boolean success, String fileURL, String saveFilePath);
	}

	public interface FileProgressCallBack extends FileCallBack
	{
		public void fileLength(String fileName, long length);

		public void fileProgress(long fileLength, long progress);
	}

	public boolean loadNetFile(String uri, String filePath)
	{
		return downloadHttpFile(uri, filePath);
	}

	public void loadNetFile(String uri, final String filePath, final FileCallBack fileCallback)
	{
		// The Handler is created on the calling thread, so callbacks run on that thread's Looper
		// and the caller must have one.
		threadLoadFile(uri, filePath, new Handler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					switch (msg.what)
					{
					case 1:
						if (fileCallback != null)
							fileCallback.fileLoaded(true, uri, filePath);
						break;
					case 4:
						if (fileCallback != null)
							fileCallback.fileLoaded(false, uri, filePath);
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, false);
	}

	public void loadNetFile(String uri, final String filePath, final FileProgressCallBack fileCallback)
	{
		threadLoadFile(uri, filePath, new Handler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					switch (msg.what)
					{
					case 1:
						if (fileCallback != null)
							fileCallback.fileLoaded(true, uri, filePath);
						break;
					case 2:
						if (fileCallback != null)
							fileCallback.fileLength(msg.getData().getString("filename"), msg.getData().getLong("length"));
						break;
					case 3:
						if (fileCallback != null)
							fileCallback.fileProgress(msg.getData().getLong("length"), msg.getData().getLong("progress"));
						break;
					case 4:
						if (fileCallback != null)
							fileCallback.fileLoaded(false, uri, filePath);
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, true);
	}

	protected void threadLoadFile(final String uri, final String filePath, final Handler handler, final boolean getprogress)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Makes two attempts, sleeping 3000 ms after each failure, including the last,
					// so a failure is reported about six seconds after the final attempt.
					for (int i = 0; i < 2; i++)
					{
						if (getprogress ? downloadHttpFile(uri, filePath, handler) : downloadHttpFile(uri, filePath, null))
						{
							if (handler != null)
								handler.sendEmptyMessage(1);
							return;
						}
						Thread.sleep(3000);
					}
					handler.sendEmptyMessage(4);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private boolean canload = true;

	public void stopLoad()
	{
		canload = false;
	}

	public boolean downloadHttpFile(String uri, String filePath)
	{
		return downloadHttpFile(uri, filePath, null);
	}

	private boolean downloadHttpFile(String uri, String filePath, Handler handler)
	{
		URL url = null;
		File file = null;
		try
		{
			if (null != uri && !uri.isEmpty())
			{
				// rebuild the parent directory path from the target file path
				String[] linkpaths = filePath.replace("/", "@").split("@");
				String filePathStr = "";
				// Skips the empty segment before the leading slash and the last segment, the file
				// name; for example "/sdcard/app/a.bin" splits into ["", "sdcard", "app", "a.bin"]
				// and becomes "/sdcard/app".
				for (int i = 1; i < linkpaths.length - 1; i++)
					filePathStr += "/" + linkpaths[i];
				File filePathFile = new File(filePathStr);
				if (!filePathFile.exists())
					filePathFile.mkdirs();
				file = new File(filePath);
				if (!file.exists())
					file.createNewFile();
				url = new URL(uri);
			}
			else
				return false;

			URLConnection c = url.openConnection();
			try
			{
				c.connect();
			}
			catch (Exception e)
			{
				Log.e("YoYoWork", "文件下载链接失败！url = " + uri);
				return false;
			}

			String filename = "";
			try
			{
				boolean getname = false;
				Map<String, List<String>> headerFields = c.getHeaderFields();
				if (headerFields != null)
				{
					Set<String> keySet = headerFields.keySet();
					for (String k : keySet)
					{
						List<String> list = headerFields.get(k);
						if (list != null)
							for (String str : list)
							{
								try
								{
									// Re-reads the header bytes as GBK so that non-Latin file
									// names sent in raw header bytes decode correctly.
									String newStr = new String(str.getBytes("ISO-8859-1"), "GBK");
									int p = newStr.indexOf("filename");
									if (p >= 0)
									{
										// Keeps everything after the first "=" that follows
										// "filename", for example "attachment; filename=\"a.zip\""
										// gives "\"a.zip\"" with its quotes.
										filename = newStr.substring(p + 8).substring(newStr.substring(p + 8).indexOf("=") + 1);
										getname = true;
									}
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
						// Stops at the first header key with a match, but a later value under that
						// same key can still overwrite the name.
						if (getname)
							break;
					}
				}

				if ("".equals(filename))
					filename = uri.substring(uri.lastIndexOf("/") + 1);

			}
			catch (Exception e)
			{

			}
			// URLConnection returns -1 when the length is unknown, and that value is passed on
			// unchanged in messages 2 and 3.
			long fileLength = c.getContentLength();

			if (handler != null)
			{
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putLong("length", fileLength);
				data.putString("filename", filename);
				msg.setData(data);
				handler.sendMessage(msg);
			}

			InputStream in = c.getInputStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] b = new byte[10240];

			// The flag is checked before each read, so stopLoad ends the loop after the current
			// chunk and the method returns false without writing the file.
			while (canload)
			{
				int len = in.read(b);
				if (len == -1)
				{
					// The target file is written only once the stream reaches its end, so an
					// interrupted download leaves the empty file made earlier.
					byte[] b1 = bos.toByteArray();
					FileOutputStream fileOut = new FileOutputStream(file);
					fileOut.write(b1);
					fileOut.close();

					bos.close();

					in.close();
					return true;
				}
				bos.write(b, 0, len);
				if (handler != null)
				{
					Message msg = new Message();
					msg.what = 3;
					Bundle data = new Bundle();
					// Progress is the total number of bytes buffered so far, not the size of this
					// chunk.
					data.putLong("progress", bos.size());
					data.putLong("length", fileLength);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
