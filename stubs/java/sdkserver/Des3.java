// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): Des3.
package sdkserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Triple DES the server shares with the SDK: DESede/ECB/PKCS5Padding, the key's 24 UTF-8
 * bytes, Base64 text.
 */
public class Des3 {

	static final String KEY = "obtavan-sdk-3des-key-24b";

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
		return cipher;
	}

	public static String encrypt(String plain) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}
}
