// Stand-in for the GameSalad player's activity (a game engine, not rebuilt): a plain Activity whose
// static field a holds the running player and whose a() answers the value the player keeps.
package com.gamesalad.common;

import android.app.Activity;

public class GSPlayerActivity extends Activity {
    public static GSPlayerActivity a;

    public String value = "";

    public String a() {
        return value;
    }
}
