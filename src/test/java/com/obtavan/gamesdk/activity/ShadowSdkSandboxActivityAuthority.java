package com.obtavan.gamesdk.activity;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup (robolectric.properties): under Robolectric's SDK 35 the ActivityThread that
 * LocalActivityManager launches QTMainActivity's pages through has no system context and no SDK
 * sandbox, so its check whether an intent is meant for the sandbox fails; no intent is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
