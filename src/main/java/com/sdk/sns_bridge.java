/*
 * Static bridge through which the game reaches its social features. init stores the parkour
 * activity and initialises the wechat singleton with it, so init must run before any other call.
 * Panel opening and score reporting are posted to the UI thread and go to the ObtaVan SDK, while
 * the wx methods pass straight through to wechat. When no user is signed in, report_score shows
 * the login view instead of sending, and the score given to that call is not submitted.
 */
package com.sdk;

import com.zenvevan.parkour.parkour;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.sdk.wechat.wechat;

import java.util.Map;

public class sns_bridge {

    /**
     * Set only by init; each method that posts to the UI thread dereferences it, so a call made
     * before init throws a NullPointerException.
     */
    public static parkour m_Activity;

    /**
     * Keeps report_score from opening a second login view while one is shown. It is cleared when
     * login returns code 0, or -1 when the view closes without signing in; a failed sign-in leaves
     * it set while the view stays open.
     */
    public static boolean m_is_open = false;

    public static void init(parkour ctx) {
        m_Activity = ctx;
        wechat.instance().init(ctx);
    }

    public static String get_version() {
        return "cn";
    }

    public static void open_sns() {
        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                ObtaVan.qt_openSNS(m_Activity, "tab3");
            }
        });
    }

    public static void report_score(final int level, final int score) {
        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                // Scores are sent only for a signed-in user. Otherwise this call at most opens the
                // login view, and its level and score are not sent, even if the login later
                // succeeds.
                if(!ObtaVan.isLogined()) {
                    if(!m_is_open) {
                        m_is_open= true;
                        ObtaVan.qt_loginView(m_Activity, new LoginCallback() {
                            public void callback(int code, String message, Map userInfo) {
                                if (code == 0 || code == -1) {
                                    m_is_open = false;
                                }
                            }
                        });   // 显示登陆界面
                    }
                }
                else {
                    // Level and score are passed to the SDK as decimal strings, e.g. level 3 and
                    // score 1200 become "3" and "1200".
                    ObtaVan.qt_updateScore(m_Activity, new QT_RequestCallback() {
                                                  public void callback(Map result) {
                                                      // A null result or a missing "code" entry is
                                                      // ignored; any other entry is cast to String.
                                                      if (result != null && result.get("code") != null) {
                                                          // "0" means the score was accepted; the result is not acted on
                                                          String code = (String) result.get("code");
                                                          "0".equals(code);
                                                      }
                                                  }
                                              }, Integer.toString(level), Integer.toString(score)
                    );
                }
            }
        });
    }

    public static int get_ad_offset() {
        // Any nonzero state from util.netState gives an offset of 100, and only a state of 0 gives
        // 0; e.g. state 1 gives 100.
        int state = util.netState();
        if(state!=0)
            return 100;
        return 0;
    }

    public static void show_interstitial_ad() {
    }

	/***
	 * 微信接口 添加 Wechat
	 * 
	 * @param content
	 ****/
	public static void wxsendTextContent(String content) {
		// Relies on init having set up the wechat singleton; the same holds for the two wx methods
		// below.
		wechat.instance().wxsendTextContent(content);
	}

	public static void wxsendImageContent(String content) {
		wechat.instance().wxsendImageContent(content);
	}

	public static void wxsendLinkContent(String title, String content,String img_path ,String url) {
		wechat.instance().wxsendLinkContent(title, content,img_path, url);
	}
	
	/***
	 * Facebook 接口 添加Facebook
	 ****/
	public static void fblogin() {
	}

	public static void fbshare_text(String text) {
	}

	public static void fbshare_image(String path) {
	}

	public static void fbshare_media(String title, String desc, String url,
			String image_url) {
	}
	
	/***
	 * Twitter 接口 添加 Twitter
	 ****/
	public static void twlogin() {
	}

	public static void twshare_text(String text) {
	}

	public static void twshare_image(String path) {
	}

	public static void twshare_media(String title, String desc, String url,
			String image_url) {
	}
	
};
