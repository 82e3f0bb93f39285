package com.obtavan.gamesdk.mi;

/**
 * Constant groups reuse numbers: MI_FLAG_HIDE, MI_GONE and MI_SHADOW_HIDE are all 0. A value only
 * means something within its own group.
 */
public class QTMICom {
    public static final String QTMI_SP_X = "QTMI_SP_X";
    public static final String QTMI_SP_Y = "QTMI_SP_Y";
    // 这种浮标是否存在
    public static final int MI_FLAG_HIDE = 0;
    public static final int MI_FLAG_NORMAL = 1;
    // 浮标大小属性
    public static final int MI_CLICK = 2;
    public static final int MI_NORMAL = 1;
    public static final int MI_GONE = 0;
    // 移动方位
    public static final int MI_MOVE_UP = 3;
    public static final int MI_MOVE_DOWN = 4;
    public static final int MI_MOVE_LEFT = 5;
    public static final int MI_MOVE_RIGHT = 6;
    public static final int MI_MOVE_LEFT_UP = 7;
    public static final int MI_MOVE_RIGHT_UP = 8;
    public static final int MI_MOVE_LEFT_DOWN = 9;
    public static final int MI_MOVE_RIGHT_DOWN = 10;
    // 某个动画有点击事情作用
    public static final int MI_CLICK2 = 11;
    // 正常状态
    public static final int MI_NORMAL2 = 13;
    // 某个动画有点击事情作用
    public static final int MI_CLICK3 = 12;
    // 缩到边界
    public static final int MI_HIDE_LEFT = 14;
    public static final int MI_HIDE_RIGHT = 15;
    // 阴影的大小属性
    public static final int MI_SHADOW_HIDE = 0;
    public static final int MI_SHADOW_NORMAL = 1;
}
