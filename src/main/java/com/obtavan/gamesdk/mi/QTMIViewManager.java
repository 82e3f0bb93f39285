/*
 * Shows a floating icon on top of other apps as three system overlay windows: a shadow, the
 * draggable icon and a small flag badge. Public calls post messages to a main-looper Handler,
 * which adds the windows, shows the icon, tucks it to a screen edge, or hides it fully, moving
 * state between gone, edge-hidden, fully hidden and normal. Animations come from a QTMIAnim model:
 * each ANIM_MI tick reads the values of the active animation types, rewrites the layout params,
 * calls updatePosition and posts the next tick 10 ms later. The touch listener drags the icon,
 * snaps it to the nearer side on release and opens the social panel on a tap. initMI must run
 * first, because it sets the context, the screen bounds and the animation model that everything
 * else reads.
 */
package com.obtavan.gamesdk.mi;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;

public class QTMIViewManager {

	private static final String TAG = "QTMIViewManager";
	// state
	private static final int STATE_GONE = 0;
	/**
	 * STATE_HIDE is a half-width icon parked against a side edge, STATE_HIDE_ALL is a zero-width
	 * icon that updatePosition draws as gone, and STATE_NORMAL is the full-size icon.
	 */
	private static final int STATE_HIDE = 1;
	private static final int STATE_HIDE_ALL = 2;
	private static final int STATE_NORMAL = 3;
	// message
	private static final int ADD_MI = 10000;
	private static final int SHOW_MI = 10002;
	private static final int HIDE_MI = 10003;
	private static final int HIDE_ALL_MI = 10004;
	private static final int ANIM_MI = 10006;

	/**
	 * 200 ms is used both as the delay before showing in checkMIState and as the minimum gap
	 * between direction-image changes in setDirection.
	 */
	private static final long TIME_SPAN = 200;
	/**
	 * Delay before a shown or snapped icon tucks itself against the edge, unless a touch arrives
	 * first.
	 */
	private static final long TIME_HIDE = 2000;
	
	/**
	 * Interval between animation ticks, in milliseconds.
	 */
	private static final long ANIM_TIME = 10;
	
	static Context mContext = null;
	private static Drawable iconDrawable;
	static QTMIAnim mQTMIAnimModel;
	private static HideAnimListener mHideAnimListener;
	private static ShowAnimListener mShowAnimListener;
	static MoveAnimListener mMoveAnimListener;
	
	static WindowManager.LayoutParams shadowParams;
	static WindowManager.LayoutParams markParams;
	private static WindowManager.LayoutParams flagParams;

	/**
	 * Default only; initMI replaces it with the device's scaled touch slop.
	 */
	static int mSlop = 4;

	/**
	 * Drag and snap bounds in pixels; minLeft and minTop stay 0, while initMI fills maxRight and
	 * maxBottom from the display metrics.
	 */
	static int minLeft = 0;
	static int minTop = 0;
	static int maxRight = 0;
	static int maxBottom = 0;
	
	static ImageView mShadow = null;
	static ImageView mMark = null;
	private static ImageView mFlag = null;

	/**
	 * Placeholder size; createIcon replaces it with the icon drawable's intrinsic size.
	 */
	static int width = 100;
	static int height = 100;
	/**
	 * Flag offsets from the icon corner; createIcon resets them to a fifth of the icon size.
	 */
	private static int flag_dx = 25;
	private static int flag_dy = 25;
	private static int flag_size = 8;
	private static boolean needFlag = true;

	static int state = STATE_GONE;
	static boolean isAnimating = false;
	static boolean isMoving = false;

	public static boolean needShow = true;

	private static WindowManager wm = null;

	/**
	 * Stamped on every touch down, so that HIDE_MI messages queued before the touch are dropped.
	 */
	public static long downTime = 0;
	public static String initTab = "";
	
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIM_MI:
				// The tick chain stops, and the model is reset, when the animation is over or
				// cancelled, while a drag is running, when the app is no longer in the game, or
				// when the icon is fully hidden.
				if (mQTMIAnimModel==null||mQTMIAnimModel.isCancel()||mQTMIAnimModel.isEnd() || isMoving || !QTMIService.isInGame || state == STATE_HIDE_ALL) {
					mQTMIAnimModel.resetAnim();
					break;
				}
				
				int style = mQTMIAnimModel.getType();
				// style is a bit mask, and each type bit is tested on its own, so combined
				// animations are applied in the order translate, hide, step within a single tick.
				if(style!=0){
					if((mQTMIAnimModel.TYPE_TRANSLATION_X&style)>0){
						int value = mQTMIAnimModel.getXValue();
						// ERROR_RESULT means the model has no further value for this type, so the
						// run is marked as ended.
						if(value!=QTMIAnim.ERROR_RESULT){
							// The shadow takes the icon's position from before this tick's move,
							// so it trails the icon by one tick.
							shadowParams.x = markParams.x;
							shadowParams.y = markParams.y;
							markParams.width = width;
							if(mQTMIAnimModel.isCancel()||mQTMIAnimModel.isEnd()){
								mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
							}else{
								mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_NORMAL);
							}
							mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
							markParams.x = value;
						}else{
							mQTMIAnimModel.setAnimEnd();
						}
					}
					if((mQTMIAnimModel.TYPE_HIDE&style)>0){
						float hvalue = mQTMIAnimModel.getHValue();
						if(hvalue!=QTMIAnim.ERROR_RESULT){
							mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
							// For the first half, the icon fades out (alpha 1−h); from 0.5 on, it
							// switches to the half-width edge image and fades back in. For
							// example, h=0.3 gives alpha 0.7 at full size, and h=0.8 gives alpha
							// 0.8 at half width, snapped to an edge.
							if(hvalue<0.5&&state!=STATE_HIDE_ALL){
								ViewHelper.setAlpha(mMark, 1.0f-hvalue);
								mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
							}else{
								ViewHelper.setAlpha(mMark, hvalue);
								markParams.width = width/2;
								// The side depends on whether the icon's x is past half the screen
								// width; on the right, x becomes maxRight minus the half width so
								// the icon stays flush with the edge.
								if(markParams.x>maxRight/2){
									
									mMark.getDrawable().setLevel(QTMICom.MI_HIDE_RIGHT);
									markParams.x = maxRight-markParams.width;
								}else{
									
									mMark.getDrawable().setLevel(QTMICom.MI_HIDE_LEFT);
									markParams.x = 0;
								}
							}
						}else{
							mQTMIAnimModel.setAnimEnd();
						}
					}
					if((mQTMIAnimModel.TYPE_STEP&style)>0){
						float svalue = mQTMIAnimModel.getSValue();
						if(svalue!=QTMIAnim.ERROR_RESULT){
							mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
							markParams.width = width;
							// When the icon widens from its half-width edge form at the right
							// side, it is pulled left so it does not run past maxRight.
							if(markParams.x+markParams.width>maxRight){
								markParams.x = maxRight-width;
							}
							// The step value picks the frame: below 0.6, 0.7, 0.8 and 0.9 it uses
							// successive click frames with matching alpha, and at 0.9 or more it
							// stays on MI_CLICK.
							if(svalue<0.6){

								ViewHelper.setAlpha(mMark, svalue);
								mMark.getDrawable().setLevel(QTMICom.MI_NORMAL2);
							}else if(svalue<0.7){
								ViewHelper.setAlpha(mMark, svalue);
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK);
							}
							else if(svalue<0.8){
								ViewHelper.setAlpha(mMark, svalue);
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK2);
							}
							else if(svalue<0.9){
								ViewHelper.setAlpha(mMark, svalue);
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK3);
							}else{
								
								mMark.getDrawable().setLevel(QTMICom.MI_CLICK);
							}
						}else{
							mQTMIAnimModel.setAnimEnd();
						}
					}
					// The windows are updated once per tick, after all active types have changed
					// the params.
					updatePosition();
					
					QTMIViewManager.sendMessageDelayed(ANIM_MI, ANIM_TIME);
				}
				break;
			case SHOW_MI:
				doShowMI();
				break;
			
			case HIDE_MI:
				// The payload is the timestamp from when the hide was requested; a missing or
				// unparsable value becomes 0, which never passes the check below.
				long downtime_last = StringUtils.str2Long((String) msg.obj, 0);
				// A hide requested before the latest touch down is dropped. For example, hideMI at
				// time 1000 posts "1000"; a touch down at 1500 sets downTime to 1500, and since
				// 1000 is not greater than 1500, the icon stays.
				if (downtime_last > downTime) {
					doHideMI();
				}
				break;
			case HIDE_ALL_MI:
				doHideAllMI();
				break;
			case ADD_MI:
				// Any existing windows are removed before new views are created and added, so a
				// repeated ADD_MI does not stack duplicate overlays.
				doRemoveMI();
				
				createIcon(mContext);
				
				doAddMI2Window(mContext);
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * Marks that no animation is running, cancels the current model run and detaches its listener.
	 */
	static void cancelAnim(){
		isAnimating = false;
		if(mQTMIAnimModel!=null){
			mQTMIAnimModel.setCancel();
			mQTMIAnimModel.setQTMIAnimListener(null);
		}
	}
	
	/**
	 * Acts only while the service marks the icon as shown. If showing is turned off, it hides
	 * everything unless the icon is already fully hidden with zero width. isflag true brings a
	 * fully hidden icon back, shown after 200 ms if a push message is pending and otherwise posted
	 * straight to the edge-hidden form. isflag false hides everything.
	 */
	public static void checkMIState(boolean isflag) {
		if (QTMIService.isMIShow) {

			if (!needShow) {
				if (state != STATE_HIDE_ALL || (markParams != null && markParams.width > 0)) {
					hideAllMI();
				}
			} else {
				if (isflag) {
					if (state == STATE_HIDE_ALL) {
						if(ObtaVan.qt_isHavePushMsg(mContext)){
							sendMessageDelayed(SHOW_MI,TIME_SPAN);
						}else{
							sendMessage(HIDE_MI, "" + System.currentTimeMillis());
						}
					}
				} else {
					if (state != STATE_HIDE_ALL) {
						hideAllMI();
						LogDebugger.info(TAG, "checkMIState hideAllMI");
					}
				}
			}
		}
	}

	/**
	 * The views are reused when mMark exists; through ADD_MI, however, doRemoveMI has just nulled
	 * them, so fresh views are built. The drawables switch images by level, and the size is taken
	 * from the icon; for example, a 120 px icon gives flag offsets of 24 px.
	 */
	static void createIcon(Context context) {
		LogDebugger.info(TAG,"createIcon mIcon==null"+(mMark == null));
		if (mMark == null) {
			mShadow = new ImageView(context);
			mShadow.setScaleType(ImageView.ScaleType.FIT_XY);
			mMark = new ImageView(context);
			mMark.setScaleType(ImageView.ScaleType.FIT_XY);
			mFlag = new ImageView(context);
			mFlag.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		TouchListener touchListener = new TouchListener();

		int iconId = ResourceUtil.getDrawableId(context, "qt_im_icon");
		iconDrawable = context.getResources().getDrawable(iconId);
		mMark.setImageDrawable(iconDrawable);
		mMark.setOnTouchListener(touchListener);
		mMark.getDrawable().setLevel(QTMICom.MI_GONE);

		mShadow.setImageResource(ResourceUtil.getDrawableId(context, "qt_im_shadow"));
		mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
		
		width = iconDrawable.getIntrinsicWidth();
		height = iconDrawable.getIntrinsicHeight();

		flag_dx = width / 5;
		flag_dy = height / 5;

		mFlag.setImageResource(ResourceUtil.getDrawableId(context, "qt_im_flag"));
		flag_size = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "qt_flag_size"));
	}

	/**
	 * Restores the saved position, which defaults to -1000 when nothing is saved, then always
	 * snaps x to the left or right edge and centres y vertically when it is negative. For example,
	 * with maxRight 1920, a saved x of 1500 becomes 1920 minus width.
	 */
	static void doAddMI2Window(Context context) {

	
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int x = SPUtil.getSP(mContext, QTMICom.QTMI_SP_X, -1000);
		int y = SPUtil.getSP(mContext, QTMICom.QTMI_SP_Y, -1000);

		if (x < maxRight / 2) {
			x=0;
		} else {
			x = maxRight - width;
		}
		if(y<0){
			y = (maxBottom-height)/2;
		}
		LogDebugger.info(TAG, "doAddMI2Window "+x+" maxRight "+maxRight+" maxBottom "+maxBottom);

		// The shadow is added first so it lies beneath the icon, and the flag is added last so it
		// sits on top; only the shadow is built without touch.
		shadowParams = getWindowParams(false, width, height);
		shadowParams.x = x;
		shadowParams.y = y;
		wm.addView(mShadow,shadowParams);
		
		markParams = getWindowParams(true,width,height);
		markParams.x = x;
		markParams.y = y;

		wm.addView(mMark, markParams);
		
		flagParams = getWindowParams(true, flag_size, flag_size );
		flagParams.x = x+width-flag_dx;
		flagParams.y = y+flag_dy;
		wm.addView(mFlag,flagParams);
		
		// The icon is added invisible (MI_GONE), and the show animation starts 100 ms later.
		sendMessageDelayed(SHOW_MI,100);
	}

	/**
	 * A zero width makes updatePosition treat the icon as gone, while x still records which edge
	 * it sits on for a later show.
	 */
	static void doHideAllMI() {
		LogDebugger.info(TAG, "doHideAllMI state "+state);
		if (mMark == null || mShadow==null || state == STATE_HIDE_ALL) {
			return;
		}

		state = STATE_HIDE_ALL;
		isMoving = false;

		cancelAnim();
		int x =0;
		
		if (markParams.x < maxRight / 2) {
			x = 0;
		} else {
			x = maxRight - width / 2;
		}
		
		mMark.getDrawable().setLevel(QTMICom.MI_GONE);
		mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
		markParams.x = x;
		markParams.width = 0;
		
		updatePosition();

		return;
	}

	/**
	 * Each guard leaves state unchanged, so the hide is skipped rather than deferred; a later
	 * hideMI call has to request it again.
	 */
	static void doHideMI() {
		LogDebugger.info(TAG, "doHideMI"+"state "+state+" isAnimating "+isAnimating+" isMoving "+isMoving+" needShow "+needShow);
		if (mMark == null||mShadow==null) {
			return;
		}
		
		if(state==STATE_HIDE){
			return;
		}
		
		if (!QTMIService.isInGame||isAnimating||isMoving||!needShow) {
			return;
		}

		state = STATE_HIDE;
		isAnimating = true;

		// Runs the hide animation; HideAnimListener only clears isAnimating and saves the position
		// when it ends.
		mQTMIAnimModel.resetAnim();
		mQTMIAnimModel.setHAnim(0, 8);
		mQTMIAnimModel.setQTMIAnimListener(mHideAnimListener);
		sendMessage(ANIM_MI);
	}

	/**
	 * Views are detached from the window manager only when one has been obtained; the references
	 * are cleared either way, and the state returns to gone.
	 */
	public static void doRemoveMI() {
		if(wm!=null){
			if(mShadow!=null)
				wm.removeView(mShadow);
			if(mMark!=null)
				wm.removeView(mMark);
			if(mFlag!=null){
				wm.removeView(mFlag);
			}
		} 
		if(mShadow!=null){
			mShadow = null;
		}
		if (mMark != null ){
			mMark = null;
		}
		if(mFlag!=null){
			mFlag = null;
		}
		state = STATE_GONE;
	}

	/**
	 * On its end, the step animation's ShowAnimListener calls hideMI, so a shown icon tucks itself
	 * away 2 s later unless it is touched.
	 */
	static void doShowMI() {
		LogDebugger.info(TAG, "doShowMI"+" state "+state+" isInGame "+QTMIService.isInGame+" isAnimating "+isAnimating+" isMoving "+isMoving+" needShow "+needShow);
		if (mMark == null || mShadow == null) {
			return;
		}
		
		if(state==STATE_NORMAL){
			return;
		}

		if (isAnimating ||isMoving ||!needShow) {
			return;
		}
		
		state = STATE_NORMAL;
		isAnimating = true;
		
		mQTMIAnimModel.resetAnim();
		mQTMIAnimModel.setSAnim(0, 20);
		mQTMIAnimModel.setQTMIAnimListener(mShowAnimListener);
		sendMessage(ANIM_MI);
	}

	/**
	 * Builds the overlay params with a top-left origin, so x and y are absolute pixel offsets.
	 * NOT_FOCUSABLE leaves key input with the app, NOT_TOUCH_MODAL lets touches outside the window
	 * pass through, and untouchable windows also let touches on them pass through.
	 */
	private static WindowManager.LayoutParams getWindowParams(boolean touchable,int width,int height) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		if(touchable){
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}else{
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
		params.width =  width;
		params.height = height;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 0;
		return params;
	}

	public static void hideAllMI() {
		sendMessage(HIDE_ALL_MI);
	}

	/**
	 * Removes any pending hide first, so only the most recent 2 s timer can fire.
	 */
	public static void hideMI() {
		mHandler.removeMessages(HIDE_MI);
		sendMessageDelayed(HIDE_MI, "" + System.currentTimeMillis(), TIME_HIDE);
	}

	/**
	 * Must be called before any other entry point. It resets the state flags, builds the model and
	 * listeners, and posts ADD_MI to create and attach the windows.
	 */
	public static void initMI(Context context) {
		if (context==null) {
			Log.e(TAG, "addIcon _context==null");
			return;
		}

		LogDebugger.info(TAG, "initMI");

		mContext = context;

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		maxRight = metrics.widthPixels;
		maxBottom = metrics.heightPixels;
		
		// In landscape, the bounds are swapped when the metrics come back portrait-shaped; for
		// example, 1080×1920 becomes maxRight 1920 and maxBottom 1080.
		if(ObtaVan.QTScreenOrientation.equals("landscape")){
			if(maxRight < maxBottom){
				int oldRight = maxRight;
				maxRight = maxBottom;
				maxBottom = oldRight;
			}
		}
		
		mSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

		state = STATE_GONE;
		QTMIService.isInGame = true;
		needShow = true;
		isAnimating = false;
		
		mQTMIAnimModel = new QTMIAnim();
		mQTMIAnimModel.resetAnim();
		mMoveAnimListener = new MoveAnimListener();
		mHideAnimListener = new HideAnimListener();
		mShowAnimListener = new ShowAnimListener();
		
		updateFlagState(mContext);

		sendMessage(ADD_MI);
	}

	/**
	 * The saved x is reused only to pick a side in doAddMI2Window, while y is restored as is.
	 */
	static void saveXY() {
		if(markParams!=null){
			SPUtil.setSP(mContext, QTMICom.QTMI_SP_X, markParams.x);
			SPUtil.setSP(mContext, QTMICom.QTMI_SP_Y, markParams.y);
		}
	}
	
	/**
	 * All senders go through the main-looper handler, so window and view changes run on the UI
	 * thread whatever thread calls them.
	 */
	public static void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	public static void sendMessage(int what, String data) {
		mHandler.sendMessage(mHandler.obtainMessage(what, data));
	}

	public static void sendMessageDelayed(int what, long span) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), span);
	}

	public static void sendMessageDelayed(int what, String data, long span) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, data), span);
	}

	/**
	 * Clears both service flags before turning off showing, so checkMIState and the touch handlers
	 * stop acting.
	 */
	public static void setMIDestroy() {
		QTMIService.isMIShow = false;
		QTMIService.isInGame = false;
		setNeedShow(false);
	}

	/**
	 * Turning showing off cancels any animation before the hide-all message is queued, so that a
	 * running tick chain stops at its next check.
	 */
	public static void setNeedShow(boolean _needshow) {
		LogDebugger.info(TAG, "setNeedShow needShow "+_needshow);
	
		needShow = _needshow;
		if (!needShow) {
			cancelAnim();
			hideAllMI();
		}
		updateFlagState(mContext);
	}

	/**
	 * The float deltas are added to int fields, so compound assignment truncates any fraction
	 * toward zero.
	 */
	static void setTranslationXY(float dx, float dy) {
		if (mMark == null || mShadow == null) {
			return;
		}
		markParams.x += dx;
		markParams.y += dy;
		shadowParams.x += dx;
		shadowParams.y += dy;
		
		updatePosition();
		return;
	}

	public static void showMI() {
		sendMessage(SHOW_MI);
	}
	
	/**
	 * The flag badge is needed only while the stored login info has no auto key.
	 */
	private static void updateFlagState(Context context){
		if(context==null){
			return;
		}
		if(StringUtils.isNull(ObtaVan.getLoginInfo(context).getAutokey())){
			needFlag = true;
		}else{
			needFlag = false;
		}
	}

	/**
	 * A zero width forces the gone and hidden-shadow levels. A width above half restores the
	 * normal image only if the icon was gone, so animation frames set elsewhere are kept.
	 */
	public static void updatePosition() {

		if (wm != null) {
			
			if (mMark != null && markParams !=null) {
				
				if(markParams.width==0){
					mMark.getDrawable().setLevel(QTMICom.MI_GONE);
					if(mShadow!=null){
						mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
					}
				}else if(markParams.width>width/2){
					
					if (mMark.getDrawable().getLevel()==QTMICom.MI_GONE) {
						mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
					}
				}
				wm.updateViewLayout(mMark, markParams);
				
				if (mFlag != null && flagParams!=null) {
					
					if(!needFlag){
						mFlag.getDrawable().setLevel(QTMICom.MI_FLAG_HIDE);
					}else{
						if(markParams.width==0){
							mFlag.getDrawable().setLevel(QTMICom.MI_FLAG_HIDE);
						}else{
							// For the half-width icon on the right edge, the flag sits flag_dx in
							// from the icon's left side; otherwise it sits inset from the right
							// side. For example, width 100, flag_dx 20, flag_size 8 and x 0 give a
							// flag x of 72.
							if(markParams.width<width&&markParams.x>maxRight/2){
								flagParams.x = markParams.x+flag_dx;
							}else{
								flagParams.x = markParams.x+markParams.width-flag_dx-flag_size;
							}
							flagParams.y = markParams.y+flag_dy;
							mFlag.getDrawable().setLevel(QTMICom.MI_FLAG_NORMAL);
						}
						wm.updateViewLayout(mFlag, flagParams);
					}
				}
			}

			if (mShadow != null && shadowParams!=null) {
				wm.updateViewLayout(mShadow, shadowParams);
			}
		}
	}

	static class HideAnimListener extends MyAnimatorListener {
		
		@Override
		public void onAnimationEnd() {
			super.onAnimationEnd();
		}
	}

	/**
	 * After a release snaps the icon to a side, it schedules the delayed edge hide.
	 */
	static class MoveAnimListener extends MyAnimatorListener {

		@Override
		public void onAnimationEnd() {
			super.onAnimationEnd();
			QTMIViewManager.hideMI();
		}
		
	}

	/**
	 * Shared callbacks for the show, hide and move runs: a cancel restores the full-width normal
	 * image, and an end clears isAnimating and saves the position.
	 */
	static class MyAnimatorListener implements QTMIAnim.QTMIAnimListener {

		@Override
		public void onAnimationCancel() {
			LogDebugger.info(QTMIViewManager.TAG, "onAnimationCancel");
			if (QTMIViewManager.mShadow != null) {
				QTMIViewManager.mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
			}
			if (QTMIViewManager.mMark != null) {
				QTMIViewManager.markParams.width = QTMIViewManager.width;
				QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
			}
		}

		@Override
		public void onAnimationEnd() {
			LogDebugger.info(QTMIViewManager.TAG, "onAnimationEnd");
			if (QTMIViewManager.mShadow != null) {
				QTMIViewManager.mShadow.getDrawable().setLevel(QTMICom.MI_SHADOW_HIDE);
			}
			QTMIViewManager.isAnimating = false;
			QTMIViewManager.saveXY();
		}
		
	}

	static class ShowAnimListener extends MyAnimatorListener {

		@Override
		public void onAnimationEnd() {
			super.onAnimationEnd();
			QTMIViewManager.hideMI();
		}
		
	}

	/**
	 * A new instance is attached each time createIcon runs, so drag state never carries over
	 * between views.
	 */
	static class TouchListener implements View.OnTouchListener {

		public TouchListener() {
			downX = 0;
			downY = 0;
			dx = 0;
			dy = 0;
			QTMIViewManager.isMoving = false;
			canClick = true;
		}

		int downX = 0;
		int downY = 0;

		float dx = 0;
		float dy = 0;

		int lastX = 0;
		int lastY = 0;

		int lastDx = 0;
		int lastDy = 0;

		long lastTime = 0l;
		
		/**
		 * Becomes false once the finger has been more than twice the slop away from the down
		 * point, which rules out a tap for the rest of the gesture.
		 */
		boolean canClick = true;

		/**
		 * Cancelling the animation lets the drag take over from any snap or hide in progress, and
		 * the downTime stamp drops hides queued before this touch.
		 */
		private void handleActionDown(MotionEvent motionEvent) {
			downX = (int) motionEvent.getRawX();
			downY = (int) motionEvent.getRawY();

			lastX = (int) motionEvent.getRawX();
			lastY = (int) motionEvent.getRawY();

			QTMIViewManager.cancelAnim();
			canClick = true;
			QTMIViewManager.downTime = System.currentTimeMillis();

			LogDebugger.info(QTMIViewManager.TAG, "ACTION_DowndownX " + downX + " downY " + downY);

		}

		/**
		 * isMoving is set first so that ticks, shows and hides stand down during the drag. An
		 * edge-hidden or fully hidden icon cannot be dragged and returns false.
		 */
		private boolean handleActionMove(MotionEvent motionEvent) {
			
			QTMIViewManager.isMoving = true;

			if (QTMIViewManager.mMark == null || !QTMIService.isInGame) {
				QTMIViewManager.isMoving = false;
				return false;
			}

			LogDebugger.info(QTMIViewManager.TAG, "Action_Move " + "state = " + QTMIViewManager.state);

			if (QTMIViewManager.state == QTMIViewManager.STATE_HIDE || QTMIViewManager.state == QTMIViewManager.STATE_HIDE_ALL) {
				QTMIViewManager.isMoving = false;
				return false;
			} else if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL) {
				// handleActionUp leaves downX at -1, so a move with no fresh down first reseeds
				// the anchors and does not jump.
				if (downX <= 0) {
					downX = (int) motionEvent.getRawX();
					downY = (int) motionEvent.getRawY();
					lastX = (int) motionEvent.getRawX();
					lastY = (int) motionEvent.getRawY();
					return true;
				}

				dx = (int) motionEvent.getRawX() - lastX;
				dy = (int) motionEvent.getRawY() - lastY;

				int l = QTMIViewManager.markParams.x;
				int t = QTMIViewManager.markParams.y;

				LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE " + "l " + l + " t " + t + " w " + QTMIViewManager.width + " h " + QTMIViewManager.height);
				LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE " + "dx " + dx + " dy " + dy + " lastX " + lastX + " lastY " + lastY);

				// Each step is clamped so the icon stays inside the screen; for example, l=10 and
				// dx=-30 give dx=-10.
				if (l + dx < QTMIViewManager.minLeft) {
					dx = QTMIViewManager.minLeft - l;
				}
				if (QTMIViewManager.width + l + dx > QTMIViewManager.maxRight) {
					dx = QTMIViewManager.maxRight - l - QTMIViewManager.width;
				}
				if (t + dy < QTMIViewManager.minTop) {
					dy = QTMIViewManager.minTop - t;
				}
				if (QTMIViewManager.height + t + dy > QTMIViewManager.maxBottom) {
					dy = QTMIViewManager.maxBottom - t - QTMIViewManager.height;
				}
				// Steps of 2 px or less do not update lastX or lastY, so small moves add up until
				// they cross the threshold.
				if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
					setDirection(motionEvent);
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					onTouch(QTMIViewManager.mMark, cancelEvent);

					QTMIViewManager.setTranslationXY(dx, dy);
					lastX = (int) motionEvent.getRawX();
					lastY = (int) motionEvent.getRawY();
				}
				
				if(canClick){
					int _dx = (int) motionEvent.getRawX() - downX;
					int _dy = (int) motionEvent.getRawY() - downY;
					if (Math.abs(_dx) > QTMIViewManager.mSlop*2||Math.abs(_dy)>QTMIViewManager.mSlop*2) {
						canClick = false;
					}
				}
				
			}
			
			return true;
		}

		private void handleActionUp(MotionEvent motionEvent) {
			QTMIViewManager.isMoving = false;
			if (QTMIViewManager.mMark == null || !QTMIService.isInGame) {
				return;
			}
			LogDebugger.info(QTMIViewManager.TAG, "Action_Up " + "state = " + QTMIViewManager.state + " isAnimating " + QTMIViewManager.isAnimating + " canClick "+canClick);
			int _dx = (int) motionEvent.getRawX() - downX;
			int _dy = (int) motionEvent.getRawY() - downY;

			// A tap needs the normal state, under one slop of travel on both axes, canClick still
			// true and showing turned on; it opens the panel on initTab when one is set.
			if (QTMIViewManager.state==QTMIViewManager.STATE_NORMAL&&Math.abs(_dx) < QTMIViewManager.mSlop && Math.abs(_dy) < QTMIViewManager.mSlop&&canClick&&QTMIViewManager.needShow) {
				
				if(!StringUtils.isNull(QTMIViewManager.initTab)){
					ObtaVan.qt_openSNS(QTMIViewManager.mContext, QTMIViewManager.initTab);
				}else{
					ObtaVan.qt_openSNS(QTMIViewManager.mContext);
				}
			}

			downX = -1;
			downY = -1;

			lastX = -1;
			lastY = -1;

			if (QTMIViewManager.isAnimating) {
				return;
			}
			// Snaps by the icon's centre. For example, with maxRight 1920, width 100 and l 900,
			// the centre is 950, which is below 960, so the icon slides to x 0.
			if (QTMIViewManager.state == QTMIViewManager.STATE_NORMAL) {
				int l = QTMIViewManager.markParams.x;
				int t = QTMIViewManager.markParams.y;
				int nl = 0;
				if ((QTMIViewManager.width / 2 + l < QTMIViewManager.maxRight / 2)) {
					nl = 0;
				} else {
					nl = QTMIViewManager.maxRight - QTMIViewManager.width;
				}

				QTMIViewManager.mQTMIAnimModel.resetAnim();
				QTMIViewManager.mQTMIAnimModel.setTXAnim(l, nl);
				QTMIViewManager.mQTMIAnimModel.setQTMIAnimListener(QTMIViewManager.mMoveAnimListener);
				QTMIViewManager.isAnimating = true;
				QTMIViewManager.sendMessage(QTMIViewManager.ANIM_MI);
			} else if (QTMIViewManager.state == QTMIViewManager.STATE_HIDE || QTMIViewManager.state == QTMIViewManager.STATE_HIDE_ALL) {
				QTMIViewManager.showMI();
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returns true for every action except moves, which return handleActionMove's result.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				return handleActionMove(event);
			case MotionEvent.ACTION_UP:
				handleActionUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				QTMIViewManager.isMoving = false;
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * Changes the direction image at most once per 200 ms. When |lastDx| and the current
		 * step's |dy| both exceed 2, it chooses a diagonal image from the signs of lastDx and
		 * lastDy. Otherwise, movement of at least 2 px on either axis picks the image for the
		 * larger axis.
		 */
		void setDirection(MotionEvent motionEvent) {
			long timeSpan = System.currentTimeMillis() - lastTime;
			
			LogDebugger.info(QTMIViewManager.TAG, "Action_Move" + "timeSap = " + timeSpan);
			
			if (timeSpan > QTMIViewManager.TIME_SPAN) {
				lastTime = System.currentTimeMillis();
				
				lastDx = (int) motionEvent.getRawX() - lastX;
				lastDy = (int) motionEvent.getRawY() - lastY;
				
				LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "lastdx " + lastDx + " lastdy " + lastDy+" mSlop "+QTMIViewManager.mSlop);
		
				if (Math.abs(lastDx) > 2 && Math.abs(dy) > 2 ) {
					
					if (lastDx > 0 && lastDy > 0) {
						
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT_DOWN);
						LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveRightDownDrawable");
					} else if (lastDx > 0 && lastDy < 0) {

						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT_UP);
						LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveRightUpDrawable");
					} else if (lastDx < 0 && lastDy > 0) {
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT_DOWN);			
						LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveLeftDownDrawable");
					} else if (lastDx < 0 && lastDy < 0) {
						
						QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT_UP);
						LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveLeftUpDrawable");
					}
				} else if (Math.abs(lastDx) >= 2 || Math.abs(lastDy) >= 2 ) {
					if (Math.abs(lastDx) > Math.abs(lastDy)) {
						if (lastDx > 0) {
							
							QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_RIGHT);
							LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveRightDrawable");
						} else if (lastDx < 0) {
							
							QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_LEFT);
							LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveLeftDrawable");
						}
					} else{
						if (lastDy > 0) {
							
							QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_DOWN);
							LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveDownDrawable");
						} else if (lastDy < 0) {
							
							QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_MOVE_UP);
							LogDebugger.info(QTMIViewManager.TAG, "ACTION_MOVE" + "moveUpDrawable");
						}
					}
				}
			}
		}

	}

}
