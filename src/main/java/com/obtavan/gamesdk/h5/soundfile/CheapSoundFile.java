package com.obtavan.gamesdk.h5.soundfile;

import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The MPEG audio Layer III frames of a sound asset: where each frame starts, so that a time range
 * (frames of getSamplesPerFrame() samples at getSampleRate()) can be cut out as a byte range.
 * Offsets count from the asset's first byte.
 */
public class CheapSoundFile {
	private static final int[] RATES = { 44100, 48000, 32000 };
	private static final int[] KBPS_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] KBPS_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };

	private int sampleRate;
	private int samplesPerFrame;
	private int[] offsets = new int[64];
	private int numFrames;
	private int end; // the byte after the last frame

	public static CheapSoundFile create(AssetFileDescriptor afd, String fileName) throws IOException {
		// The stream is not closed: that would close afd, from which the caller then loads the sound
		// pool before it closes afd itself.
		InputStream in = afd.createInputStream();
		long len = afd.getLength();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((len < 0 || out.size() < len) && (n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		byte[] data = out.toByteArray();
		CheapSoundFile file = new CheapSoundFile();
		file.parse(data, len < 0 ? data.length : (int) Math.min(len, data.length));
		if (file.numFrames == 0) {
			throw new IOException(fileName + ": no MP3 frames");
		}
		return file;
	}

	/** The frame length in bytes of a Layer III header at pos, or 0 when none is there. */
	private static int frameLength(byte[] d, int pos, int len) {
		if (pos + 4 > len || (d[pos] & 0xff) != 0xff || (d[pos + 1] & 0xe0) != 0xe0) {
			return 0;
		}
		int version = (d[pos + 1] >> 3) & 3; // 3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5
		int layer = (d[pos + 1] >> 1) & 3; // 1 = Layer III
		int bitrate = (d[pos + 2] >> 4) & 15;
		int rate = (d[pos + 2] >> 2) & 3;
		if (version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
			return 0;
		}
		int hz = rate(d, pos);
		int kbps = (version == 3 ? KBPS_V1 : KBPS_V2)[bitrate];
		int padding = (d[pos + 2] >> 1) & 1;
		return (version == 3 ? 144000 : 72000) * kbps / hz + padding;
	}

	/** MPEG2 halves the MPEG1 rates and MPEG2.5 quarters them. */
	private static int rate(byte[] d, int pos) {
		int version = (d[pos + 1] >> 3) & 3;
		return RATES[(d[pos + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
	}

	private void parse(byte[] d, int len) {
		int pos = 0;
		if (len >= 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
			// ID3v2 tag: its size is four 7-bit bytes, plus the header and an optional footer.
			pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f))
					+ ((d[5] & 0x10) != 0 ? 10 : 0);
		}
		while (pos < len) {
			int size = frameLength(d, pos, len);
			int next = pos + size;
			// A header counts when it follows the previous frame, ends the data or has a frame
			// right behind it; any other 0xFFE sync is a byte of something else.
			if (size > 4 && next <= len && ((numFrames > 0 && end == pos) || next == len
					|| frameLength(d, next, len) > 0)) {
				if (numFrames == 0) {
					sampleRate = rate(d, pos);
					samplesPerFrame = ((d[pos + 1] >> 3) & 3) == 3 ? 1152 : 576;
					if (isInfoFrame(d, pos, next)) {
						end = next; // the encoder's Xing/Info header frame carries no sound
						pos = next;
						continue;
					}
				}
				if (numFrames == offsets.length) {
					offsets = Arrays.copyOf(offsets, numFrames * 2);
				}
				offsets[numFrames++] = pos;
				end = next;
				pos = next;
			} else {
				pos++;
			}
		}
	}

	private static boolean isInfoFrame(byte[] d, int from, int to) {
		String s = new String(d, from, Math.min(to - from, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
		return s.contains("Xing") || s.contains("Info");
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	/** Where frame number frame starts; a frame past the last gives the end of the last frame. */
	public int getSeekableFrameOffset(int frame) {
		if (frame >= numFrames) {
			return end;
		}
		return offsets[Math.max(frame, 0)];
	}
}
