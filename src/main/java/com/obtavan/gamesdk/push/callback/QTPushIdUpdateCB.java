/*
 * Callback for the three results of a push ID update check, each carrying a message string.
 */
package com.obtavan.gamesdk.push.callback;

public interface QTPushIdUpdateCB {
    void onHasUpdate(String msg);
    void onNoUpdate(String msg);
    void onError(String msg);

}
