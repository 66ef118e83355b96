/*
 * Wraps the WeChat open SDK behind a lazily created shared instance so the app can share web-page
 * cards. init must run first: it creates and registers the IWXAPI handle and sets isInit. Until
 * then both share methods return without doing anything. Each share builds a WXWebpageObject,
 * wraps it in a WXMediaMessage with the launcher icon as thumbnail, and sends it as a
 * SendMessageToWX request.
 */
package com.torsaza.ra.health.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torsaza.ra.health.R;

public class WxSdk {
    private  IWXAPI iwxapi;
    private boolean isInit;
    private WxSdk() {}

    private static WxSdk instance;
    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static WxSdk $() {
        if (instance == null) {
            instance = new WxSdk();
        }
        return instance;
    }

    private final static String APP_ID = "YOUR_WECHAT_APP_ID";

    public void init(Context context) {
        // The third argument turns on the SDK's signature check; registerApp then registers APP_ID
        // so later sendReq calls are accepted.
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        iwxapi.registerApp(APP_ID);
        isInit = true;
    }

    public void share(Context context) {
        if (!isInit) return;
        WXWebpageObject webpageObject = new WXWebpageObject("http://home.health.example");
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = AppUtils.getAppName(context);
        mediaMessage.description = "我最近在用“"+AppUtils.getAppName(context)+"”帮助我按时服药。在这上面还能进行DAS28评估和服药不良反应测试，快来试试吧！";
        mediaMessage.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
        wxReq.message = mediaMessage;
        // Always goes to a single chat session, whereas shareBreath lets the caller choose.
        wxReq.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(wxReq);
    }

    public void shareBreath(Context context, String name, String intro, String avatar, boolean isFriend) {
        if (!isInit) return;
        // Each value is passed through Uri.encode so spaces, ampersands or non-ASCII text cannot
        // split the query; for example, a name of "a b" becomes a%20b.
        WXWebpageObject webpageObject = new WXWebpageObject("http://home.health.example/share?title="+Uri.encode(name)+"&intro="+Uri.encode(intro)+"&avatar=" + Uri.encode(avatar));
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = "腹式呼吸锻炼";
        mediaMessage.description = intro;
        mediaMessage.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
        wxReq.message = mediaMessage;

        // When isFriend is true the card is posted to the timeline; when false it goes to a chat
        // session.
        if (isFriend) {
            wxReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            wxReq.scene = SendMessageToWX.Req.WXSceneSession;
        }
        iwxapi.sendReq(wxReq);
    }
}
