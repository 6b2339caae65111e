package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.fkszp.cpa.utils.NetworkUtil;
import com.fkszp.cpa.wxapi.WXEntryActivity;
import com.sh.sdk.shareinstall.ShareInstall;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import wxapi.WeChatApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatQQTest {

    /**
     * Started once before the first test and stopped after the last, so every test talks to the
     * same instance.
     */
    private static WeChatApiServer server;
    private AppActivity activity;

    @BeforeClass
    public static void startWebApi() throws Exception {
        server = new WeChatApiServer();
        // Set before any test runs so the app's WeChat web calls go to the local server;
        // stopWebApi clears it so it does not outlive this class.
        System.setProperty(NetworkUtil.WX_API_BASE_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopWebApi() {
        System.clearProperty(NetworkUtil.WX_API_BASE_PROPERTY);
        server.stop();
    }

    @Before
    public void start() {
        activity = Game.start().get();
        // Drops what startup logged, so checks such as an empty WeChat log see only this test's
        // calls.
        ShadowLog.clear();
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private static SharedPreferences loginData() {
        // Mode 0 is MODE_PRIVATE; the login keeps openId, accessToken and refreshToken in this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("blcskz_login_data", 0);
    }

    /** Waits for the login result that Lua gets. */
    private static String loginResult() throws InterruptedException {
        // Polls, since the result reaches Lua only after the web calls have answered.
        Game.await(() -> Game.lua().stream().anyMatch(m -> m.startsWith("SDKCenter_onWXLoginResult(")));
        // This first Lua call is the result only because the log was cleared before this login and
        // is cleared right after, so each use of this method sees its own result first.
        String call = Game.lua().get(0);
        ShadowLog.clear();
        // Keeps the text between the first '(' and the last character:
        // SDKCenter_onWXLoginResult(0) gives 0.
        return call.substring(call.indexOf('(') + 1, call.length() - 1);
    }

    /** A blank PNG of that size, as a screenshot to share. */
    private File picture(int width, int height) throws Exception {
        // Every call writes the same file and overwrites a picture made earlier; sharesReachWeChat
        // shares the 300x200 one before it asks for the 150x150 one.
        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private JSONObject freshLogin() throws Exception {
        installWeChat();
        SDKCenter.loginByWeChat();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Robolectric only records started activities, so the test creates this one itself with
        // the recorded intent.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        return new JSONObject(loginResult());
    }

    @Test
    public void freshLoginGivesLuaTheUserAndStoresTheTokens() throws Exception {
        // Set before the login, so these are the install parameters the app gets when it asks.
        ShareInstall.getInstance().setInstallParams("{\"channel\":\"c7\"}");
        JSONObject user = freshLogin();

        assertEquals("小明", user.getString("nickname"));
        assertEquals(loginData().getString("openId", ""), user.getString("openid"));
        assertEquals(loginData().getString("accessToken", ""), user.getString("access_token"));
        assertFalse(loginData().getString("refreshToken", "").isEmpty());
        // ShareInstall answers through a post to the main looper, so the parameters arrive only
        // after the looper has run.
        Game.idle(0);
        assertEquals("{\"channel\":\"c7\"}", SDKCenter.getInstalledParams());
    }

    @Test
    public void storedTokenIsCheckedAndAStaleOneRefreshed() throws Exception {
        JSONObject first = freshLogin();

        // With a stored token the app asks WeChat nothing: no activity starts and Lua gets the
        // same user again.
        SDKCenter.loginByWeChat();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(first.toString(), loginResult());

        // The server does not know this token, so the check fails and the app refreshes with the
        // stored refresh token: the openid stays the same and the access token is new.
        loginData().edit().putString("accessToken", "stale").commit();
        SDKCenter.loginByWeChat();
        JSONObject refreshed = new JSONObject(loginResult());
        assertEquals("小明", refreshed.getString("nickname"));
        assertEquals(first.getString("openid"), refreshed.getString("openid"));
        assertNotEquals(first.getString("access_token"), refreshed.getString("access_token"));
    }

    @Test
    public void unknownRefreshTokenFailsTheLoginAndClearsIt() throws Exception {
        freshLogin();
        // With both tokens unknown the refresh fails as well: Lua gets 0 and every stored login
        // value is removed.
        loginData().edit().putString("accessToken", "stale").putString("refreshToken", "unknown").commit();

        SDKCenter.loginByWeChat();
        assertEquals("0", loginResult());
        assertTrue(loginData().getAll().isEmpty());
    }

    @Test
    public void withoutWeChatLoginAndSharesOnlyToast() {
        SDKCenter.loginByWeChat();
        SDKCenter.shareToWeChat("t", "https://example.com", "d", 0);
        Game.idle(0);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // One toast for each of the two calls.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(Game.log("WeChat").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharesReachWeChat() throws Exception {
        installWeChat();
        SDKCenter.shareToWeChat("title", "https://example.com/s", "desc", 0);
        SDKCenter.shareToWeChat("title", "https://example.com/s", "desc", 1);
        File picture = picture(300, 200);
        SDKCenter.sharePictureToWeChat("pic", picture.getPath(), 1);
        SDKCenter.sharePictureToWeChat("pic", "/no/such.png", 0);
        SDKCenter.sharePictureToWeChat("pic", picture(150, 150).getPath(), 0);

        // In scene 1 the description goes before the title, so desc and title give desc-title. A
        // web share gets a 48x48 thumbnail and a picture gets a 150x150 one whatever its size. The
        // missing file sends nothing.
        assertEquals(List.of(
                "sendReq share scene=0 title=title description=desc url=https://example.com/s thumb=48x48",
                "sendReq share scene=1 title=desc-title description=desc url=https://example.com/s thumb=48x48",
                "sendReq share scene=1 title=null description=null image=300x200 thumb=150x150",
                "sendReq share scene=0 title=null description=null image=150x150 thumb=150x150"), Game.log("WeChat"));
        assertTrue(Game.log("BL-CSKZ").contains("sharePictureToWeChat not found:/no/such.png"));
    }

    @Test
    public void sharesReachQQAndChatOpensQQ() throws Exception {
        // QQ needs no install here; this scene 1 share logs cflag=1 and req_type=1, with the image
        // URL filling both imageLocalUrl and imageUrl.
        SDKCenter.shareToQQ("title", "https://example.com/s", "sum", "https://example.com/i.png", 1);
        File picture = picture(30, 20);
        SDKCenter.sharePictureToQQ(picture.getPath(), 0);
        // Runs pending main-looper work before the copied file and the QQ log are checked.
        Game.idle(0);

        // The picture shared with scene 0 is copied here and passed as imageLocalUrl, with cflag=2
        // and req_type=5.
        String saved = activity.getExternalFilesDir(null) + "/share_image/shareToQQPicture.png";
        assertTrue(new File(saved).isFile());
        assertEquals(List.of(
                "shareToQQ appId=YOUR_QQ_APP_ID appName=疯狂收租婆 cflag=1 imageLocalUrl=https://example.com/i.png "
                        + "imageUrl=https://example.com/i.png req_type=1 summary=sum targetUrl=https://example.com/s title=title",
                "shareToQQ appId=YOUR_QQ_APP_ID appName=疯狂收租婆 cflag=2 imageLocalUrl=" + saved + " req_type=5"),
                Game.log("QQ"));

        // Expected to open an mqqwpa chat URI, with the number as uin, through an ACTION_VIEW
        // intent.
        SDKCenter.openQQToChat("12345");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", chat.getDataString());
    }
}
