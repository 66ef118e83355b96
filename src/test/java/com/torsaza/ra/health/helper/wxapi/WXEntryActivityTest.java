/*
 * Builds the intent the WeChat app sends back after a share, then checks that WXEntryActivity
 * takes the response: it logs the openId under the tag WXEntry Rsp OpenId and finishes.
 */
package com.torsaza.ra.health.helper.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void aWeChatResponseReachesTheEntryActivity() {
        // The intent as the WeChat app sends it, signed with the SDK's own checksum.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.openId = "openid-1";
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into extras, which then travel inside the intent.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=app";
        // The checksum is computed from the same content, SDK version and package that the intent
        // carries in its other extras.
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x26800000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 0x26800000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertEquals("openid-1", ShadowLog.getLogsForTag("WXEntry Rsp OpenId").get(0).msg);
        // The activity finishes once it has handled the response.
        assertTrue(activity.isFinishing());
    }
}
