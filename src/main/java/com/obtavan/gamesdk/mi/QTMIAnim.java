/*
 * Steps one of four values (an x position, an alpha, a step count and a hide amount) by a delta
 * each time the caller polls its getter, clamping at the target and reporting completion. A setter
 * (setTXAnim, setAAnim, setSAnim or setHAnim) records the start, target and per-call delta and
 * sets type. The caller then polls the matching getter each frame; the call that reaches or passes
 * the target calls setAnimEnd, which sets isEnd and notifies the listener. resetAnim puts every
 * value to ERROR_RESULT, which the getters treat as not started.
 */
package com.obtavan.gamesdk.mi;

import com.obtavan.gamesdk.util.LogDebugger;

/**
 * The TYPE_ values are per-instance fields with distinct bits (1, 16, 256, 4096), but each setter
 * here assigns exactly one of them, never a combination.
 */
public class QTMIAnim {
    final String TAG = "QTMIAnim";
    // x轴动画
    public int TYPE_TRANSLATION_X = 1;
    // a 透明度的值
    public int TYPE_ALPHA = 1 << 4;
    // 步骤
    public int TYPE_STEP = 1 << 8;
    // 隐藏
    public int TYPE_HIDE = 1 << 12;
    // a动画需要移动的帧数
    private static final int ANIM_DSTEP = 20;
    /**
     * setTXAnim divides the distance by these to get frames: a long move spreads over about 20
     * polls, a move under 40 units over about 6.
     */
    private static final int ANIM_DSTEP2 = 6;
    // a错误点
    public static final int ERROR_RESULT = -10000;
    // 动画类别
    public int type = 0;
    // x当前值
    public int nowX = 0;
    // x目标值
    public int destX = 0;
    // x变化值
    public int dx = 0;
    // a 当前透明度
    public float nowA = 0;
    // a需要改变的值
    public float destA = 0;
    // a变化值
    public float da = 0;
    // step 当前值
    public int nowStep = 0;
    // step需要改变的值
    public int destStep = 0;
    // step变化值
    public int ds = 0;
    // H 当前值
    public int nowH = 0;
    // h需要改变的值
    public int destH = 0;
    // h变化值
    public int dh = 0;
    // 动画是否结束
    public boolean isEnd = false;
    /**
     * Set only by setCancel and cleared by resetAnim; no getter reads it, so polling after a
     * cancel still advances values.
     */
    public boolean isCancel = false;
    public QTMIAnimListener mQTMIAnimListener;

    /**
     * With setAAnim(0, 1) the delta is 0.1, so about ten calls climb to 1, the last clamped
     * exactly to destA. Since da is always +0.1, a target below the start is passed on the first
     * call, which clamps straight to destA and ends.
     */
    public float getAValue() {
        // ERROR_RESULT in either field means resetAnim ran with no later setAAnim. On a fresh
        // instance all fields are 0, so da 0 leaves the value at 0 and never ends.
        if (nowA != ERROR_RESULT && destA != ERROR_RESULT) {
            nowA += da;
            // Once at the target, every further call comes back into this branch and calls
            // setAnimEnd again, so the listener fires on each poll after completion unless the
            // caller stops at isEnd.
            if (da > 0 && nowA >= destA) {
                nowA = destA;
                setAnimEnd();
            } else if (da < 0 && nowA <= destA) {
                nowA = destA;
                setAnimEnd();
            }
            return nowA;
        } else {
            return ERROR_RESULT;
        }

    }

    // 获取h值，返回值为点的值
    public float getHValue() {
        // Stays ERROR_RESULT when the hide fields are unset or reset, so the caller gets the
        // sentinel rather than a ratio.
        float result = ERROR_RESULT;
        if (nowH != ERROR_RESULT && destH != ERROR_RESULT) {
            nowH += dh;
            if (dh > 0 && nowH >= destH) {
                nowH = destH;
                setAnimEnd();
            } else if (dh < 0 && nowH <= destH) {
                nowH = destH;
                setAnimEnd();
            }
            // Returns progress, not the raw value: with setHAnim(0, 10) the calls return 0.1, 0.2
            // ... 1.0, and the tenth ends the animation.
            if (nowH == 0) {
                result = 0;
            } else {
                // The cast makes this float division, so destH 0 with nonzero nowH gives an
                // infinite or NaN value instead of throwing.
                result = (float) nowH / destH;
            }
        }
        return result;

    }

    // 获取step值，返回值为点的值
    public float getSValue() {
        // Same scheme as getHValue on the step fields: setSAnim(0, 4) yields 0.25, 0.5, 0.75, then
        // 1.0, ending on the fourth call.
        float result = ERROR_RESULT;
        if (nowStep != ERROR_RESULT && destStep != ERROR_RESULT) {
            nowStep += ds;
            if (ds > 0 && nowStep >= destStep) {
                nowStep = destStep;
                setAnimEnd();
            } else if (ds < 0 && nowStep <= destStep) {
                nowStep = destStep;
                setAnimEnd();
            }
            if (nowStep == 0) {
                result = 0;
            } else {
                result = (float) nowStep / destStep;
            }
        }
        return result;

    }

    public int getType() {
        return type;
    }

    // 获取x值，返回值为点的值
    public int getXValue() {
        // Returns the raw position. From setTXAnim(0, 45) the delta is 2, so calls return 2, 4 ...
        // 44, and the 23rd overshoots to 46, is clamped to 45 and ends.
        if (nowX != ERROR_RESULT && destX != ERROR_RESULT) {
            nowX += dx;
            if (dx > 0 && nowX >= destX) {
                nowX = destX;
                setAnimEnd();
            } else if (dx < 0 && nowX <= destX) {
                nowX = destX;
                setAnimEnd();
            }
            return nowX;
        } else {
            return ERROR_RESULT;
        }

    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isEnd() {
        return isEnd;
    }

    // 重置
    public void resetAnim() {
        // A real value of -10000 set later is read the same as this reset state.
        LogDebugger.info(TAG, "resetAnim");
        type = 0;
        nowX = ERROR_RESULT;
        destX = ERROR_RESULT;
        dx = ERROR_RESULT;
        nowA = ERROR_RESULT;
        destA = ERROR_RESULT;
        da = ERROR_RESULT;
        nowStep = ERROR_RESULT;
        destStep = ERROR_RESULT;
        ds = ERROR_RESULT;
        nowH = ERROR_RESULT;
        destH = ERROR_RESULT;
        dh = ERROR_RESULT;
        isEnd = false;
        isCancel = false;
        // A reused instance therefore stops notifying its previous owner; call setQTMIAnimListener
        // again after each reset to get callbacks.
        mQTMIAnimListener = null;
    }

    // 设置a动画
    public void setAAnim(int nowA, int destA) {
        // Only the alpha fields and type change; the other channels keep their values.
        type = TYPE_ALPHA;
        this.nowA = nowA;
        this.destA = destA;
        // Fixed +0.1 per call whatever the direction or distance.
        this.da = 0.1f;
    }

    public void setAnimEnd() {
        isEnd = true;
        if (null != mQTMIAnimListener) {
            mQTMIAnimListener.onAnimationEnd();
        }
    }

    /**
     * Flags and notifies only; stopping the polling is left to the caller.
     */
    public void setCancel() {
        isCancel = true;
        if (null != mQTMIAnimListener) {
            mQTMIAnimListener.onAnimationCancel();
        }
    }

    // 设置h动画
    public void setHAnim(int nowH, int destH) {
        type = TYPE_HIDE;
        this.nowH = nowH;
        this.destH = destH;
        this.dh = 1;
    }

    public void setQTMIAnimListener(QTMIAnimListener mQTMIAnimListener) {
        this.mQTMIAnimListener = mQTMIAnimListener;
    }

    // 设置step动画
    public void setSAnim(int nowStep, int destStep) {
        type = TYPE_STEP;
        this.nowStep = nowStep;
        this.destStep = destStep;
        this.ds = 1;
    }

    // 设置x轴动画(左右移动)
    public void setTXAnim(int nowX, int destX) {
        // Unlike the other setters, derives the per-call delta from the distance rather than using
        // a fixed one.
        type = TYPE_TRANSLATION_X;
        this.destX = destX;
        this.nowX = nowX;
        this.dx = destX - nowX;
        // Integer division: dx / 20 lies between -1 and 1 when the distance is under 40, which
        // picks the six-frame divisor. 0 to 30 gives 30 / 20 = 1, so dx = 30 / 6 = 5; 0 to 300
        // gives dx = 300 / 20 = 15.
        if (Math.abs(dx / ANIM_DSTEP) < 2) {
            this.dx = dx / ANIM_DSTEP2;
        } else {
            this.dx = dx / ANIM_DSTEP;
        }
        // A distance under 6 divides to 0 and would never move, so it becomes a unit step toward
        // the target; 0 to 4 moves 1 per call.
        if (this.dx == 0) {
            if (nowX > destX) {
                this.dx = -1;
            } else {
                this.dx = 1;
            }
        }
    }

    /**
     * Callbacks run synchronously on whichever thread polls a getter or calls setCancel.
     */
    public interface QTMIAnimListener {
        public void onAnimationEnd();

        public void onAnimationCancel();
    }
}
