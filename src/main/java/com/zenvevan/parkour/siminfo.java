package com.zenvevan.parkour;

import android.app.Activity;

/**
 * The running game's SIM information holder, set up once by the game activity.
 */
public class siminfo {

	public static siminfo instance;

	public final Activity activity;

	public siminfo(Activity activity) {
		this.activity = activity;
	}
}
