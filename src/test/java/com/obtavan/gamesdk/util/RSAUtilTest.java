/*
 * Round-trips a text through RSAUtil with a fresh 1024-bit RSA key pair, passing the keys as
 * Base64 of their standard encodings.
 */
package com.obtavan.gamesdk.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {

	/** What rsaEncrypt gives, rsaDecrypt reads back: the plain bytes, Base64-encoded. */
	@Test
	public void decryptReadsWhatEncryptGives() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String sealed = RSAUtil.rsaEncrypt("des key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		// rsaDecrypt returns the plain bytes Base64-encoded, so the expected value uses the same
		// DEFAULT flags, line break included.
		assertEquals(Base64.encodeToString("des key".getBytes(), Base64.DEFAULT),
				RSAUtil.rsaDecrypt(sealed, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT)));
	}
}
