/*
 * Shows a floating widget while the game is in front and hides it otherwise. When isMIShow is
 * already true, onStartCommand builds the view through QTMIViewManager.initMI and starts a timer
 * that checks every 1.5 seconds whether this app's package owns the top running task. The first
 * foreground tick only sets isInGame1; later ones call checkMIState(true). Leaving the foreground
 * clears the flags, calls checkMIState(false) and QTGSPayMIUtils.removeUI. onDestroy clears
 * isMIShow, cancels the animation, removes the view and stops the timer.
 */
package com.obtavan.gamesdk.mi;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.util.LogDebugger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QTMIService extends Service {
    final String TAG = "QTMIService";
    Timer timer;
    TimerTask timerTask;
    /**
     * Static and read on every tick; it must be true before the service starts, and onDestroy sets
     * it false.
     */
    public static boolean isMIShow = false;

    public static boolean isInGame = false;
    /**
     * Delays checkMIState(true) until the second foreground tick in a row after the game comes
     * back.
     */
    public boolean isInGame1 = false;
    public boolean isInGame2 = false;
    public boolean isInGame3 = false;

    private void createView() {
        QTMIViewManager.initMI(getApplicationContext());
    }

    private void initTimer() {
        // Cancelling the old Timer first stops repeated onStartCommand calls from leaving several
        // polling threads running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Runs on the Timer's own background thread, not the main thread, first after 1.5 seconds
        // and then every 1.5 seconds.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isMIShow) {
                    // Exceptions are printed and swallowed; one escaping run would end the Timer
                    // thread and stop all later ticks.
                    try {
                        Context context = getBaseContext();
                        String packageName = getPackageName();
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Only the top task is fetched; comparing its package with ours tells
                        // whether the game is in front.
                        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
                        if (!list.isEmpty()) {
                            if(packageName.equals(list.get(0).topActivity.getPackageName())){
                                isInGame = true;
                                if (isInGame1) {
                                    QTMIViewManager.checkMIState(true);
                                } else {
                                    isInGame1 = true;
                                }
                            }else{
                                isInGame = false;
                                isInGame1 = false;
                                isInGame2 = false;
                                isInGame3 = false;
                                QTMIViewManager.checkMIState(false);
                                // Failures from removeUI are caught here so the foreground check
                                // above still counts as done for this tick.
                                try {
                                    if ("com.gamesalad.common.obtavan.GSPayUtils".getClass() != null) {
                                        QTGSPayMIUtils.removeUI();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        };
        timer.schedule(timerTask, 1500, 1500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        isMIShow = false;
        // isMIShow is cleared first so ticks that start from here on skip their work.
        QTMIViewManager.cancelAnim();
        QTMIViewManager.doRemoveMI();
        try {

            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }

        } catch (Exception e) {

        } finally {
            // Nulling both lets a later initTimer start fresh.
            timerTask = null;
            timer = null;
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogDebugger.info(TAG, "onStartCommand "+isMIShow+" "+ QTMIViewManager.needShow);
        // When isMIShow is false, returns 0 without building the view or starting the timer.
        if (isMIShow) {
            createView();
            initTimer();
            return super.onStartCommand(intent, flags, startId);
        } else {
            return 0;
        }
    }
}
