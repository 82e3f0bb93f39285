/*
 * Static HTTP helpers that send a GET, a string POST or a multipart POST. Each request carries the
 * same device and app headers, and each returns the gunzipped response body as a string. Every
 * request asks for gzip through setHeader, and every response with status 200–399 goes through
 * gzipToString; any other status yields null. I/O failures in get and in the multipart post leave
 * as the original checked exception, rethrown through throwUnchecked without a throws clause,
 * while the string post declares IOException.
 */
package com.obtavan.gamesdk.network;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.PhoneUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnecter {
	/**
	 * Read timeout in milliseconds used by the string post; the multipart post uses TIME_OUT_UPIMG
	 * instead.
	 */
	protected static final int TIME_OUT = 10000;
	protected static final int TIME_OUT_UPIMG = 30000;

	/**
	 * Builds a new DefaultHttpClient on each call, so no connection state is kept between
	 * requests. A 200 response returns the decoded text, while a 404 or 500 returns null.
	 */
	public static String get(String url) {
		try {
			String encoding = "UTF-8";
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			setHeader(get);

			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			String ret = null;
			if (code >= 200 && code < 400) {
				LogDebugger.println("HTTP GET:" + url);
				ret = gzipToString(response.getEntity().getContent(), encoding);
			}
			return ret;
		} catch (IOException e) {
			// The original IOException is rethrown unwrapped; the throw keyword only satisfies the
			// compiler, since throwUnchecked never returns.
			throw throwUnchecked(e);
		}
	}

	/**
	 * Treats the stream as gzip in every case, matching the Accept-Encoding: gzip header from
	 * setHeader, so a body without a gzip header makes the GZIPInputStream constructor throw. A
	 * null stream yields an empty string instead.
	 */
	public static String gzipToString(InputStream in, String encoding) {
		if (in == null) {
			return "";
		}
		try {
			String ret;

			GZIPInputStream gzipin = new GZIPInputStream(in);

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int len;
				// Collects all decompressed bytes before decoding, so a multibyte UTF-8 character
				// split across two 1024-byte reads still decodes correctly.
				while ((len = gzipin.read(buf)) != -1) {
					bout.write(buf, 0, len);
				}
				byte[] b = bout.toByteArray();
				ret = new String(b, encoding);
				LogDebugger.println("Response:" + ret);

			} finally {
				// Closing gzipin also closes the underlying response stream.
				bout.close();
				gzipin.close();
			}
			return ret;
		} catch (IOException e) {
			throw throwUnchecked(e);
		}
	}

	/**
	 * Sends params as the raw request body. Unlike the other two request methods, it reports I/O
	 * errors as a declared IOException.
	 */
	public static String post(String url, String params) throws IOException {
		URL uri = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

		conn.setReadTimeout(TIME_OUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charsert", "UTF-8");
		// 设置通用的请求属性
		setHeader(conn);

		BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());

		out.write(params.getBytes());
		out.flush();
		out.close(); // flush and close

		// getResponseCode reads the server's reply, so it must come after the body has been
		// written and closed.
		int code = conn.getResponseCode();
		LogDebugger.println("HTTP responseCode:" + code);
		String ret = null;
		if (code >= 200 && code < 400) {// 处理成功的请求数据
			LogDebugger.println("HTTP POST:" + url);
			ret = gzipToString(conn.getInputStream(), "UTF-8");
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	public static String post(String url, @SuppressWarnings("rawtypes") List params, @SuppressWarnings("rawtypes") List files) {
		try {
			// A fresh random UUID for each request serves as the part boundary.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
															// 随机生成
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			String charset = "UTF-8";

			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

			conn.setReadTimeout(TIME_OUT_UPIMG);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			// The boundary declared in this header must match the one written before each part and
			// in the terminator.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			// 设置通用的请求属性
			setHeader(conn);

			StringBuilder sb = new StringBuilder();
			if (params != null) {
				// 拼接文本类型的参数
				for (NameValuePair entry : (List<NameValuePair>) params) {
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					// Each text part is the boundary line, three header lines, a blank line, then
					// the value and CRLF; for a pair named uid with value 7, the part ends with a
					// blank line followed by 7.
					sb.append("Content-Disposition: form-data; name=\"" + entry.getName() + "\"" + LINE_END);
					sb.append("Content-Type: text/plain; charset=" + charset + LINE_END);
					sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue());
					sb.append(LINE_END);
				}
			}

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());// 发送表单字段数据
			// 发送文件数据
			if (files != null) {
				int i = 0;
				for (File file : (List<File>) files) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINE_END);
					// Parts are named by position, so the first file is file0 and the second is
					// file1; the file's own name goes into filename.
					String name = "file" + i;
					sb1.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
					sb1.append("Content-Type: application/octet-stream; charset=" + charset + LINE_END);
					sb1.append(LINE_END);
					outStream.write(sb1.toString().getBytes());

					// Copies the file in 1024-byte chunks, so the whole file is never held in
					// memory at once.
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}

					is.close();
					// This CRLF separates the file bytes from the next boundary line.
					outStream.write(LINE_END.getBytes());
					i++;
				}
			}

			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			// The terminator is the boundary with -- on both sides, marking the end of the last
			// part.
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			int code = conn.getResponseCode();
			String ret = null;
			if (code >= 200 && code < 400) {// 处理成功的请求数据
				LogDebugger.println("HTTP POST:" + uri.toString());
				ret = gzipToString(conn.getInputStream(), "UTF-8");
			}
			return ret;
		}catch (Throwable e) {
			// Catches Throwable, so errors as well as IOExceptions leave unchanged through
			// throwUnchecked.
			throw throwUnchecked(e);
		}
	}

	/**
	 * Both setHeader overloads send the same header set, one for HttpURLConnection and one for
	 * HttpClient requests. A null DEVICE_ID is sent as an empty X-DEVICE value rather than left
	 * out.
	 */
	private static void setHeader(HttpURLConnection conn) {
		if (Config.DEVICE_ID != null) {
			conn.setRequestProperty("X-DEVICE", Config.DEVICE_ID);
		} else {
			conn.setRequestProperty("X-DEVICE", "");
		}
		conn.setRequestProperty("X-APPID", Config.getAPPID());// appid
		conn.setRequestProperty("X-OS", "0");
		conn.setRequestProperty("X-TOKEN", Config.TOKEN);
		conn.setRequestProperty("X-VERSION", ManifestUtil.getVersionName());
		conn.setRequestProperty("X-CHANNEL", ManifestUtil.getMarketCode());
		conn.setRequestProperty("X-MODEL", PhoneUtils.getPhoneModel());
		conn.setRequestProperty("X-SYSTEM", PhoneUtils.getPhoneVersion());
		// Screen size is sent as width*height, for example 1080*1920.
		conn.setRequestProperty("X-SCREEN", ObtaVan.screenW + "*" + ObtaVan.screenH);
		conn.setRequestProperty("X-SDK", "1.6.1");
		// gzipToString depends on this header, because it decodes every successful body as gzip.
		conn.setRequestProperty("Accept-Encoding", "gzip");
	}

	/**
	 * Mirrors the HttpURLConnection overload, so a header added to one must be added to the other.
	 */
	private static void setHeader(HttpRequestBase get) {

		if (Config.DEVICE_ID != null) {
			get.setHeader("X-DEVICE", Config.DEVICE_ID);
		} else {
			get.setHeader("X-DEVICE", "");// device
		}

		get.setHeader("X-APPID", Config.getAPPID());// appid
		get.setHeader("X-OS", "0");
		get.setHeader("X-TOKEN", Config.TOKEN);
		get.setHeader("X-VERSION", ManifestUtil.getVersionName());
		get.setHeader("X-CHANNEL", ManifestUtil.getMarketCode());
		get.setHeader("X-MODEL", PhoneUtils.getPhoneModel());
		get.setHeader("X-SYSTEM", PhoneUtils.getPhoneVersion());
		get.setHeader("X-SCREEN", ObtaVan.screenW + "*" + ObtaVan.screenH);
		get.setHeader("X-SDK", "1.6.1");
		get.setHeader("Accept-Encoding", "gzip");
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable e) throws T {
		// The cast to T is erased at runtime, so e is thrown as it is. Callers infer T as
		// RuntimeException, and the RuntimeException return type lets them write throw
		// throwUnchecked(e) where a return or throw is required.
		throw (T) e;
	}

}
