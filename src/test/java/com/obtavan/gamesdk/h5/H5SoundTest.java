/*
 * Checks how H5SoundManager turns a JSON sound description into playable sounds. With a sprite
 * map, each named range of the mp3 is loaded into SoundPool and played by its name. Without one,
 * the whole file goes to a single MediaPlayer named after the file. RangePool records each byte
 * range loaded and each id played, and clear() resets the manager and those static lists before
 * every test so that ids start at 1 again.
 */
package com.obtavan.gamesdk.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/** H5 sounds from the assets: sprites through SoundPool, a whole file through MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class H5SoundTest {
	/**
	 * ShadowSoundPool keeps no byte range loads; this one (set for every test in
	 * robolectric.properties) keeps them, numbered from 1, and the sounds played.
	 */
	@Implements(SoundPool.class)
	public static class RangePool extends ShadowSoundPool {
		static final List<long[]> LOADS = new ArrayList<>();
		static final List<Integer> PLAYED = new ArrayList<>();

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			// Ids follow the order of loads, so the second range loaded is played as sound 2.
			LOADS.add(new long[] { offset, length });
			return LOADS.size();
		}

		@Override
		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
			PLAYED.add(soundId);
			// The call to super keeps the shadow's own play bookkeeping.
			return super._play(soundId, left, right, priority, loop, rate, playerIId);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		H5SoundManager.init();
		RangePool.LOADS.clear();
		RangePool.PLAYED.clear();
	}

	/** media/sprite.mp3: a 106-byte ID3v2 tag, nine frames of 144 bytes and 36 ms each, a 128-byte ID3v1 tag. */
	@Test
	public void spritesLoadTheirFramesAndPlayByName() throws Exception {
		// This is the asset's start offset within its container, and every expected load offset is
		// counted from it.
		long asset = context.getAssets().openFd("media/sprite.mp3").getStartOffset();
		H5SoundManager.addH5Sound(context, "{\"urls\":[\"media/sprite.wav\",\"media/sprite.mp3\"],"
				+ "\"sprite\":{\"hit\":[0,72],\"jump\":[108,108],\"tail\":[252,1000]}}");

		assertEquals(3, RangePool.LOADS.size());
		// For hit [0,72], 0/36 gives frame 0 and 72/36 gives 2 frames, placed after the 106-byte
		// ID3v2 tag; offsets are taken from the mp3 even though the wav is listed first.
		assertArrayEquals(new long[] { asset + 106, 2 * 144 }, RangePool.LOADS.get(0)); // frames 0-1
		// For jump [108,108], 108/36 gives a start at frame 3 and a length of 3 frames, which is
		// 432 bytes.
		assertArrayEquals(new long[] { asset + 106 + 3 * 144, 3 * 144 }, RangePool.LOADS.get(1)); // frames 3-5
		// Tail asks for 1000 ms from frame 7, which is 1000/36 or nearly 28 frames, but only
		// frames 7 and 8 exist, so the range is cut where the audio ends.
		assertArrayEquals(new long[] { asset + 106 + 7 * 144, 2 * 144 }, RangePool.LOADS.get(2)); // past the last frame: 7-8, no ID3v1 tag
		assertTrue(H5SoundManager.play("jump"));
		assertEquals(List.of(2), RangePool.PLAYED);
		// When a sprite map is given, the file's own name is not a sound.
		assertFalse(H5SoundManager.play("sprite"));
	}

	@Test
	public void aFileWithoutSpritesLoopsInOneMediaPlayerThatPlaysAgainAfterAStop() {
		// The 324 ms duration equals nine frames of 36 ms, and with no preparation delay the
		// player is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(324, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			// EMULATE makes a call in the wrong state fail as the framework's player does, so
			// resume after stop passes only if the manager readies the player again.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		H5SoundManager.addH5Sound(context, "{\"urls\":[\"media/sprite.mp3\"],\"autoplay\":\"true\",\"loop\":\"true\"}");

		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		H5SoundManager.pause();
		// Without sprites the sound is named after the file, and playing it while paused starts it
		// again.
		assertTrue(H5SoundManager.play("sprite"));
		assertTrue(player.isPlaying());
		H5SoundManager.stop();
		H5SoundManager.resume();
		assertTrue(player.isPlaying());
		assertTrue(RangePool.LOADS.isEmpty());
	}

	@Test
	public void aMissingSoundUrlIsToasted() {
		H5SoundManager.addH5Sound(context, "{\"urls\":[\"media/none.wav\"],\"sprite\":{\"hit\":[0,72]}}");
		// The toast is posted to the main looper, so the looper is run before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The urls array appears in its JSON form, which escapes each slash.
		assertEquals("can't find [\"media\\/none.wav\"] file!", ShadowToast.getTextOfLatestToast());
		assertFalse(H5SoundManager.play("hit"));
	}
}
