/*
 * Receives WeChat SDK responses through the inherited callback activity, logging the response's
 * openId at error level before the parent class handles the response.
 */
package com.torsaza.ra.health.helper.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.torsaza.ra.health.utils.KLog;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * WXSDKEntryActivity
 *
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        KLog.e("WXEntry Rsp OpenId", resp.openId);
        super.onResp(resp);
    }
}
