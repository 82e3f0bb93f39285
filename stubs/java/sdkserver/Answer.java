// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): Answer.
package sdkserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The server stand-in's answer: {"err","msg","data"} gzipped, data always a string; or a file's
 * raw bytes.
 */
public class Answer {

	public static final Answer NEED_LOGIN = err("1000", "请先登录");

	final String err, msg, data;
	final byte[] raw;
	final String type;

	private Answer(String err, String msg, String data, byte[] raw, String type) {
		this.err = err;
		this.msg = msg;
		this.data = data;
		this.raw = raw;
		this.type = type;
	}

	public static Answer of(String err, String msg, String data) {
		return new Answer(err, msg, data, null, "application/json; charset=utf-8");
	}

	public static Answer ok(String msg, String data) {
		return of("0", msg, data);
	}

	/** data as Triple DES ciphertext, for the routes whose answer the client decrypts. */
	public static Answer okDes3(String msg, String plain) throws Exception {
		return ok(msg, Des3.encrypt(plain));
	}

	public static Answer err(String err, String msg) {
		return of(err, msg, "");
	}

	public static Answer file(byte[] bytes, String type) {
		return new Answer(null, null, null, bytes, type);
	}

	byte[] bytes() throws IOException {
		if (raw != null) {
			return raw;
		}
		String json;
		try {
			json = new JSONObject().put("err", err).put("msg", msg).put("data", data).toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
