/*
 * Checks that a pay request and a login started from the game's activity end up printed as
 * native-side calls. System.out is captured for the length of each test, and the main looper is
 * idled before the captured text is searched.
 */
package com.zenvevan.parkour;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pay.base.BuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The game's own billing: PayActivityBase → YDMM → billing stand-in → Pay_Events → tocpp → native. */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private parkour game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(parkour.class).setup().get();
        out = System.out;
        // Autoflush makes each println reach the buffer at once; the old stream is kept so that
        // restore can put it back even when a test fails.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    @Test
    public void unpaidOrderReachesNativeAsPayFail() {
        BuyInfo info = new BuyInfo();
        info.setSerial("s1");
        info.setProductId("coins100");
        info.setCount(1);
        game.synPay(info);
        shadowOf(Looper.getMainLooper()).idle();
        // Passing the captured text as the message shows what did reach native when this check
        // fails.
        assertTrue(printed.toString(), printed.toString().contains("game: synPayFail"));
    }

    @Test
    public void loginReachesNative() {
        game.login_pay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.toString(), printed.toString().contains("game: loginSuccess"));
    }
}
