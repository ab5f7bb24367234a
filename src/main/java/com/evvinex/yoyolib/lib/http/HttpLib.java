/*
 * Sends form or multipart POSTs through one shared OkHttpClient and turns every outcome into a
 * single JSONObject for httpReturn. Both public methods build a body and go through send, which
 * enqueues the call. onResponse reads the body, and parseReply decrypts it with DESHelp when it is
 * not plain JSON; deliver then posts the result through mainHandler. Uploads wrap the file body in
 * ProgressBody, which counts bytes as OkHttp writes them and posts percentages through the same
 * handler, before the final reply.
 */
package com.evvinex.yoyolib.lib.http;

import android.os.Handler;
import android.os.Looper;

import com.evvinex.yoyolib.lib.help.DESHelp;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * 主服务器通信: POST 到服务器地址, 字段 method(接口名) 与 data(调用方给出的数据, 一般已用 key 做 DES 加密),
 * 文件上传时再加一个 file 部分. 服务器回复 JSON 文本 {state, message, data}.
 * <p>
 * 请求在 OkHttp 的线程上进行; httpReturn / httpProgress 总是在主线程(主 Looper)上回调, 这样直接改界面、
 * 用 handler 或 runOnUiThread、在回调里 new Handler() 的调用方都能用.
 * 连接失败、服务器出错或回复无法解析时, httpReturn 收到 {state:false, message:"..."}.
 */
public class HttpLib {

	public interface httpInterface {
		void httpReturn(JSONObject json);

		void httpProgress(int progress);
	}

	/**
	 * One client shared by all calls, so OkHttp reuses its connection pool and dispatcher. The
	 * write timeout is the longest because uploads send whole files.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();

	/**
	 * Bound to the main Looper when the class loads, so every post lands on the UI thread
	 * whichever OkHttp thread sends it.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 表单 POST (method, data).
	 *
	 * @param key      回复不是明文 JSON 时用来解码的 DES 密钥
	 * @param download 是否是下载文件; 不是时回复按 UTF-8 读出, 不是明文 JSON 则用 key 解码
	 */
	public static void httpPost(String key, String url, String method, String data, boolean download,
			httpInterface callback) {
		RequestBody body = new FormBody.Builder()
				.add("method", method)
				.add("data", data == null ? "" : data)
				.build();
		send(key, url, body, download, callback);
	}

	/**
	 * 上传文件: multipart POST, 文本部分 method、data, 文件部分 file(文件名与 mime);
	 * 上传进度(0-100)经 httpProgress 报出.
	 */
	public static void httpPostUploadFile(String key, String url, String filePath, String data, String method,
			String mime, final httpInterface callback) {
		File file = new File(filePath);
		RequestBody fileBody = new ProgressBody(RequestBody.create(MediaType.parse(mime), file), callback);
		RequestBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("method", method)
				.addFormDataPart("data", data == null ? "" : data)
				.addFormDataPart("file", file.getName(), fileBody)
				.build();
		// Uploads never count as downloads, so their replies go through the same JSON or DES
		// parsing.
		send(key, url, body, false, callback);
	}

	private static void send(final String key, String url, RequestBody body, final boolean download,
			final httpInterface callback) {
		Request request;
		try {
			// Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
			// URL. It is caught so that the caller still gets a failure reply, posted through
			// deliver like any other.
			request = new Request.Builder().url(url).post(body).build();
		} catch (IllegalArgumentException e) {
			deliver(callback, fail("服务器地址错误: " + url));
			return;
		}
		// enqueue returns at once and runs the call on OkHttp's dispatcher threads; exactly one of
		// onFailure or onResponse follows.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(callback, fail("网络连接失败，请检查网络后重试"));
			}

			@Override
			public void onResponse(Call call, Response response) {
				JSONObject result;
				try {
					// string() reads the whole reply into memory. The close in finally releases
					// the connection on every path, including when reading or parsing throws.
					String text = response.body() == null ? "" : response.body().string();
					if (!response.isSuccessful()) {
						result = fail("服务器错误(" + response.code() + ")");
					} else {
						result = parseReply(key, text, download);
					}
				} catch (Exception e) {
					// Covers read errors, malformed JSON and the IllegalStateException DESHelp
					// throws when the key does not decrypt the reply.
					result = fail("服务器返回数据有误");
				} finally {
					response.close();
				}
				deliver(callback, result);
			}
		});
	}

	private static JSONObject parseReply(String key, String text, boolean download) throws Exception {
		String reply = text.trim();
		// A reply starting with '{' is taken as plain JSON; anything else is treated as Base64 DES
		// cipher text and decrypted with key. With download true the text is parsed as is. An
		// empty reply skips decryption, fails in new JSONObject and ends as the malformed-data
		// failure.
		if (!download && reply.length() > 0 && !reply.startsWith("{")) {
			reply = DESHelp.deCodeECB(key, reply);
		}
		return new JSONObject(reply);
	}

	private static JSONObject fail(String message) {
		JSONObject json = new JSONObject();
		try {
			// put throws only for a null name or a non-finite number, neither of which occurs
			// here.
			json.put("state", false).put("message", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private static void deliver(final httpInterface callback, final JSONObject result) {
		// With no callback the result is dropped, though the request has still been sent.
		if (callback == null) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.httpReturn(result);
			}
		});
	}

	//统计写出的字节, 百分比变化时报进度
	private static class ProgressBody extends RequestBody {
		private final RequestBody body;
		private final httpInterface callback;

		ProgressBody(RequestBody body, httpInterface callback) {
			this.body = body;
			this.callback = callback;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// total is read once before writing; for a file body it is the file length, so percent
			// runs from 0 to 100. An unknown length (-1) keeps every report at 0.
			final long total = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written = 0;
				int lastPercent = -1;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					// Bytes are counted after the delegate write returns, so progress reflects
					// data already passed to OkHttp's sink.
					super.write(source, byteCount);
					written += byteCount;
					final int percent = total > 0 ? (int) (written * 100 / total) : 0;
					// Posts only when the whole percentage changes, at most 101 times per upload.
					// Example: a 1 MB file written in 8 KB chunks makes 128 writes but about 100
					// posts.
					if (percent != lastPercent && callback != null) {
						lastPercent = percent;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.httpProgress(percent);
							}
						});
					}
				}
			});
			body.writeTo(counting);
			// Pushes what counting still buffers into the real sink; without it the last bytes
			// might not be sent through and the final percentage not reported.
			counting.flush();
		}
	}
}
