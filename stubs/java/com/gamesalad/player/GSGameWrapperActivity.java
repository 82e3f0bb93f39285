// Stand-in for the GameSalad player's game activity (a game engine, not rebuilt): the SDK looks for
// this class by name to tell that it runs inside a GameSalad game. Once created it is the running
// player that GSPlayerActivity.a holds.
package com.gamesalad.player;

import android.os.Bundle;

import com.gamesalad.common.GSPlayerActivity;

public class GSGameWrapperActivity extends GSPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = this;
    }
}
