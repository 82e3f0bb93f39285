// Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): a plain Activity,
// so that the game's activities run under Robolectric. The engine's GL view is not drawn.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
}
