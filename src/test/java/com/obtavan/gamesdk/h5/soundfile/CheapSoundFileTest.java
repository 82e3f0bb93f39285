package com.obtavan.gamesdk.h5.soundfile;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CheapSoundFileTest {

	/**
	 * Asset media/sprite.mp3 (made with sox and lame): a 106-byte ID3v2 tag, nine MPEG2 Layer III frames of
	 * 144 bytes (32 kbit/s, 16 kHz), then a 128-byte ID3v1 tag. It lies 300 bytes into the file,
	 * as an asset lies inside the package.
	 */
	@Test
	public void framesAreFoundBehindTheTagsAndCountFromTheAssetStart() throws Exception {
		byte[] mp3;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("media/sprite.mp3")) {
			mp3 = in.readAllBytes();
		}
		File file = File.createTempFile("package", ".apk");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[300]);
			out.write(mp3);
			out.write(new byte[] { (byte) 0xff, (byte) 0xf3, 0x48, (byte) 0xc4 }); // past the asset
		}
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 300, mp3.length);

		CheapSoundFile sound = CheapSoundFile.create(afd, "media/sprite.mp3");

		assertEquals(16000, sound.getSampleRate());
		assertEquals(576, sound.getSamplesPerFrame());
		assertEquals(106, sound.getSeekableFrameOffset(0));
		assertEquals(106 + 144, sound.getSeekableFrameOffset(1));
		assertEquals(106 + 8 * 144, sound.getSeekableFrameOffset(8));
		// Past the last frame: where the sound ends, before the ID3v1 tag.
		assertEquals(mp3.length - 128, sound.getSeekableFrameOffset(9));
		assertEquals(mp3.length - 128, sound.getSeekableFrameOffset(40));
	}
}
