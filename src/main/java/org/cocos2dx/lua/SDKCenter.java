/*
 * Connects a Cocos2d-x Lua game to Android services and third-party SDKs through static methods.
 * It covers WeChat login and sharing, QQ sharing and chat, Umeng and TrackingIO statistics, ads
 * through ADHelper, package and device queries, APK installs and OBB extraction. init must run
 * first with the activity: it stores the activity and creates the WeChat API object, the Tencent
 * instance, the WXApiHandler and the ADHelper that the other methods read from shared static
 * fields. Results go back to Lua on the GL thread, and UI work is posted to the UI or main thread.
 * WeChat login is a chain of HTTP requests sent by NetworkUtil.sendWxAPI, tagged with codes 2, 3
 * and 4 that match the cases WXApiHandler handles, and it ends with a user-info JSON handed to
 * Lua.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fkszp.cpa.R;
import com.fkszp.cpa.utils.NetworkUtil;
import com.fkszp.cpa.utils.QRCodeUtil;
import com.reyun.tracking.sdk.Tracking;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in static fields, so one activity at a time is served and every entry point
 * depends on what init stored.
 */
public class SDKCenter {

    private static String        mTAG                 = "BL-CSKZ";
    private static AppActivity   s_activity;
    /**
     * Lets init run its body once; later calls return at once, even with a different activity.
     */
    private static boolean       s_isInit             = false;
    /**
     * Set to 0 by init and sent to Lua as a string by auth.
     */
    private static int           s_initResult         = 0;
    private static ADHelper      mADHelper;

    /**
     * Returned by getChannelID.
     */
    private static int      s_channelid   =  1001;
    /**
     * These three are returned by getUserName, getLoginToken and getUId.
     */
    private static String   s_loginToken  = "";
    private static String   s_name        = "";
    private static String   s_uid         = "";
    /**
     * Receives the extrasParams argument of the last payForProduct call.
     */
    private static String   s_extrasParams = "";

    static final String mUMengAppKey           = "YOUR_UMENG_APP_KEY";
    static final String mUMengPush_Secret      = "";
    static final String mUMengChannel          = "UMENG_BLHD_CPA";

    /**
     * Passed with the activity to Tencent.createInstance in init.
     */
    private static final String mQQApp_ID        = "YOUR_QQ_APP_ID";
    private static final String mQQAppKey        = "YOUR_QQ_APP_KEY";
    private static Tencent mTencent;

    static final String mTrackingIOAppKey       = "YOUR_TRACKINGIO_APP_KEY";
    static final String mTrackingIOChannel      = "_default_";

    // AT SDK参数
    static final String mATSDKApp_ID            = "YOUR_AT_SDK_APP_ID";
    static final String mATSDKAppKey            = "YOUR_AT_SDK_APP_KEY";

    // 微信登录信息
    private static String mWXOpenId             = "";
    /**
     * With mWXOpenId above, these are loaded from the blcskz_login_data preferences by
     * loginByWeChat, written there by setWXAuthData, replaced in memory by WXApiHandler case 3,
     * and placed into every WeChat sns URL built here.
     */
    private static String mWXAccessToken        = "";
    private static String mWXRefreshToken       = "";

    /**
     * Used for registerApp, for the refresh_token URL and as the value of getCashAppId.
     */
    public static final String mWXAPP_ID        = "YOUR_WX_APP_ID";
    public static final String mWXSECRET        = "YOUR_WX_SECRET";

    /**
     * Null until init calls registerToWeChat, so every WeChat method here needs init to have run
     * first.
     */
    public static IWXAPI        mWXapi;
    /**
     * Receives the replies of every NetworkUtil.sendWxAPI call in this class; created in init.
     */
    private static WXApiHandler mHandler;

    // 安装唤起信息
    private static	String mInstallParams;
    /**
     * mInstallParams above holds the string from the ShareInstall callback, which
     * getInstalledParams returns. mObbCode holds the result code of the latest unZipObb call.
     */
    private static	String mObbCode;

    /**
     * Must run on a thread with a Looper, because both new Handler() calls below bind to the
     * calling thread's looper.
     */
    static void init(AppActivity appActivity) {
        if( s_isInit )   return ;

        s_isInit = true;

        s_activity = appActivity;
        s_initResult = 0;
        // Created before any login call can send a request, since every sendWxAPI call passes this
        // handler.
        mHandler = new WXApiHandler();

        registerToWeChat();
        // 第一个参数为QQ分配的AppID，第二个为上下文
        mTencent = Tencent.createInstance(mQQApp_ID , s_activity);

        // 判断是否首次启动
        Date currentTime = new Date(System.currentTimeMillis());
        // Day precision is enough here: only whether a date was saved matters, not its value.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        final String formattedDate = simpleDateFormat.format(currentTime);
        boolean bFirstStart = true;

        SharedPreferences preferences = s_activity.getSharedPreferences("blcskz_start_data", Context.MODE_PRIVATE);
        String strFirstStart = "";
        if (preferences != null) {
            strFirstStart = preferences.getString("firstStartTime", "");
        }
        // The date is written only when the key is missing, so the first saved date is kept and
        // every later start sees a non-empty value and sets bFirstStart to false.
        if (strFirstStart == null || strFirstStart.isEmpty()) {
            if (preferences != null){
                // 保存首次启动时间
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("firstStartTime", formattedDate);
                editor.apply();
            }
        }
        else {
            bFirstStart = false;
        }

        // Built before the delayed task, which reads mADHelper after one second.
        mADHelper = new ADHelper(s_activity);

        final boolean firstStart = bFirstStart;
        Handler handler = new Handler();
        // After 1000 ms the splash placement is set up only on starts after the first;
        // initADObject runs on every start.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!firstStart) {
                    mADHelper.initSplashAdPlacement();
                }

                mADHelper.initADObject();
            }
        }, 1000);
    }
    
    /**
     * Creates the WeChat API object for mWXAPP_ID and registers the app with it.
     */
    private static void registerToWeChat() {
        mWXapi = WXAPIFactory.createWXAPI(s_activity, mWXAPP_ID, false);
        mWXapi.registerApp(mWXAPP_ID);
        
        // Registers the app again each time WeChat sends its refresh broadcast.
        s_activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mWXapi.registerApp(mWXAPP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Begins a login and returns at once; the outcome reaches Lua later as
     * SDKCenter_onWXLoginResult through WXApiHandler.
     */
    public static void loginByWeChat() {
        if (!mWXapi.isWXAppInstalled()) {
            showInToast("未安装微信");
            return;
        }
        
        // Fields are replaced from storage on every call; missing keys become empty strings.
        SharedPreferences preferences = s_activity.getSharedPreferences("blcskz_login_data", Context.MODE_PRIVATE);
        if (preferences != null){
            mWXOpenId = preferences.getString("openId", "");
            mWXAccessToken = preferences.getString("accessToken", "");
            mWXRefreshToken = preferences.getString("refreshToken", "");
        }
                
        // The refresh token is not checked. Only when the open id and the access token are both
        // stored is the saved session tried; otherwise WeChat's auth screen is opened with the
        // snsapi_userinfo scope.
        if (mWXOpenId.isEmpty() || mWXAccessToken.isEmpty()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            mWXapi.sendReq(req);
        }
        else {
            // Asks WeChat whether the stored access token is still valid; WXApiHandler case 2
            // reads the reply.
            String url = String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", mWXAccessToken, mWXOpenId);
            NetworkUtil.sendWxAPI(mHandler, url, 2);
        }
    }
    
    /**
     * Removes every key in blcskz_login_data, so the next loginByWeChat falls back to a fresh auth
     * request.
     */
    private static void clearLoginData() {
        SharedPreferences preferences = s_activity.getSharedPreferences("blcskz_login_data", Context.MODE_PRIVATE);
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
    }
    
    /**
     * Stores a new token set in memory and, once init has run, in preferences, then goes straight
     * to the user-info request without the validity check.
     */
    public static void setWXAuthData(String openid, String accesstoken, String refreshtoken) {
        mWXOpenId = openid;
        mWXAccessToken = accesstoken;
        mWXRefreshToken = refreshtoken;

        if (null != s_activity) {
            SharedPreferences preferences = s_activity.getSharedPreferences("blcskz_login_data", Context.MODE_PRIVATE);
            if (preferences != null){
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("openId", mWXOpenId);
                editor.putString("accessToken", mWXAccessToken);
                editor.putString("refreshToken", mWXRefreshToken);
                editor.apply();
            }
        }
        
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", mWXAccessToken, mWXOpenId);
        // Code 4 leads to WXApiHandler's final step, which sends the user JSON to Lua.
        NetworkUtil.sendWxAPI(mHandler, url, 4);
    }
    
    /**
     * sceneType 1 shares a web page to the timeline; any other value sends it to a chat.
     */
    public static void shareToWeChat(String title, String url, String desc, int sceneType) {
        if (!mWXapi.isWXAppInstalled()) {
            showInToast("未安装微信");
            return;
        }
        
        //创建一个WXWebpageObject对象，用于封装要分享的Url网页的url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        //创建WXMediaMessage对象,该对象用于描述一个要被发送的消息对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // For the timeline the title joins desc and title with a dash: desc "Win" and title "Game"
        // give "Win-Game"; a chat gets just "Game".
        msg.title = sceneType == 1 ? (desc + "-" + title) : title;
        msg.description = desc;
        //设置消息的缩略图
        Bitmap bmp = BitmapFactory.decodeResource(s_activity.getResources(), R.drawable.icon);
        msg.thumbData = bmpToByteArray(bmp, true);
        
        //创建一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels the request; two shares in the same millisecond
        // get the same label.
        req.transaction = String.valueOf(System.currentTimeMillis());
        if (sceneType == 1) {
            //表示发送到微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        else {
            //表示发送给朋友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        //把req添加到消息对象中
        req.message = msg;
        //向微信发送请求
        mWXapi.sendReq(req);
    }
    
    /**
     * Shares an image file. It logs and returns when the file can't be decoded; the full bitmap
     * goes in the message and a 150x150 copy serves as thumbnail.
     */
    public static void sharePictureToWeChat(String title, String path, int sceneType) {
        if (!mWXapi.isWXAppInstalled()) {
            showInToast("未安装微信");
            return;
        }
        
        // decodeFile returns null for a missing or undecodable file, which ends the call with only
        // a log line.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null){
            Log.d(mTAG, "sharePictureToWeChat not found:" + path);
            return ;
        }

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Both sides are forced to 150, so a non-square picture is stretched; true turns on
        // filtering.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        // bmp is recycled here, so the image object and the thumbnail that read it are built
        // above. A 150x150 picture's thumbnail is bmp itself, which bmpToByteArray recycles.
        if (thumbBmp != bmp) {
            bmp.recycle();
        }

        msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The img prefix sets picture shares apart from the numeric labels of page shares.
        req.transaction = "img" + System.currentTimeMillis();  //transaction字段用于唯一标识一个请求
        req.message = msg;

        if (sceneType == 1) {
            //表示发送到微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        else {
            //表示发送给朋友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        mWXapi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG bytes and can recycle it, so with needRecycle true the caller must
     * not touch bmp afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 20 here.
        bmp.compress(Bitmap.CompressFormat.PNG, 20, output);
        // Recycling only after compress is safe, because the bytes are already in output.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bLogo works as a flag: any non-zero value puts the app icon in as logo, and 0 passes null.
     * The boolean result comes from QRCodeUtil.createQRImage.
     */
    public static boolean createQRCodeImage(String url, int width, int height, int bLogo, String filePath) {
        Bitmap logoBmp = null;

        if (bLogo != 0) {
            logoBmp = BitmapFactory.decodeResource(s_activity.getResources(), R.drawable.icon);
        }

        return QRCodeUtil.createQRImage(url, width, height, logoBmp, filePath);
    }

    public static void mobilePhoneShaking(int time) {
        if (s_activity != null) {
            Vibrator vibrator = (Vibrator) s_activity.getSystemService(Context.VIBRATOR_SERVICE);
            // A time of 0 means a 500 ms vibration; any other value is used as milliseconds as it
            // stands.
            vibrator.vibrate(time == 0 ? 500 : time);
        }
    }

    /**
     * Delegates to the activity and does nothing before init.
     */
    public static void copyToClipboard(String word) {
        if (s_activity != null) {
            s_activity.copyToClipboard(word);
        }
    }

    /**
     * Builds a Tencent share bundle of type 1 with title, link, summary and image, then hands it
     * to doShareToQQ.
     */
    public static void shareToQQ(String title, String targetUrl, String summary, String imageUrl, int sceneType) {
        final Bundle params = new Bundle();
        // sceneType 1 maps to cflag 1 and every other value to 2.
        int shareToWhere = sceneType == 1 ? 1 : 2;
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        // The same image string fills both the remote and the local image keys.
        params.putString("imageLocalUrl", imageUrl);
        params.putString("appName", "疯狂收租婆");
        params.putInt("req_type", 1);
        params.putInt("cflag", shareToWhere);
        doShareToQQ(params);
    }

    /**
     * Decodes the picture, writes a PNG copy into the app's external files, and shares that copy
     * as a bundle of type 5.
     */
    public static void sharePictureToQQ(String imgPath, int sceneType) {
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp == null){
            Log.d(mTAG, "sharePictureToQQ not found:" + imgPath);
            return ;
        }
        try {
            // Each call overwrites the same shareToQQPicture.png. If saving throws, imgPath keeps
            // the original path, and the share still goes ahead with it.
            imgPath = saveToSDCard(bmpToByteArray(bmp, true), "shareToQQPicture.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bundle params = new Bundle();
        int shareToWhere = sceneType == 1 ? 1 : 2;
        params.putString("imageLocalUrl", imgPath);
        params.putString("appName", "疯狂收租婆");
        params.putInt("req_type", 5);
        params.putInt("cflag", shareToWhere);
        doShareToQQ(params);
    }

    /**
     * Writes the buffer to share_image/<fileName> under the app's external files directory and
     * returns that path built as a string, e.g. <dir>/share_image/shareToQQPicture.png.
     */
    private static String saveToSDCard(byte[] buffer, String fileName) throws IOException {
        String fullPath = s_activity.getExternalFilesDir(null) + "/share_image/";
        File dir = new File(fullPath);
        if (!dir.exists()) {
            // mkdir creates one level only; the external files directory returned above is its
            // parent.
            dir.mkdir();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
        return fullPath + fileName;
    }

    /**
     * All three callbacks are empty, so the QQ share outcome is never passed on to Lua.
     */
    private static IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Posts the share to the main looper, so it runs on the main thread whatever thread the caller
     * is on.
     */
    private static void doShareToQQ(final Bundle params) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Before init there is no Tencent instance and the posted task does nothing.
                if (mTencent != null) {
                    mTencent.shareToQQ(s_activity, params, qqShareListener);
                }
            }
        });
    }

    private static final Object mMainHandlerLock = new Object();
    private static Handler mMainHandler;
    /**
     * Creates the main-looper handler lazily once; the second null check under the lock keeps two
     * racing callers from each creating one.
     */
    private static Handler getMainHandler() {
        if (mMainHandler == null) {
            synchronized (mMainHandlerLock) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mMainHandler;
    }
    
    public static void openQQToChat(String qqNumber) {
        String mqqurl = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", qqNumber);
        try {
            s_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mqqurl)));
        } catch (Exception e){
            e.printStackTrace();
            showInToast("请检查是否安装QQ");
        }
    }

    /**
     * Runs on the UI thread because ADHelper is driven from there. mADHelper exists only after
     * init, and it is null when s_activity is null, so the check covers both.
     */
    public static void playAdvertContent(final int adType, final String rewardType) {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mADHelper.showAdvert(adType, rewardType);
                }
            });
        }
    }
    
    /**
     * Same threading and init rule as playAdvertContent.
     */
    public static void closeAdvertContent(final int adType) {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mADHelper.hideAdvert(adType);
                }
            });
        }
    }

    public static int getNeedShowAdType() {
        return 11001;
    }

    /**
     * Returns 0 before init, so callers can't tell a missing activity from a screen without a
     * notch.
     */
    public static int getNotchHeight() {
        if (s_activity != null) {
            return s_activity.getNotchHeight();
        }

        return 0;
    }

    static int getSDKType() {
        return 2;
    }
    
    /**
     * Returns the WeChat app id.
     */
    public static String getCashAppId() {
        return mWXAPP_ID;
    }


    /**
     * Converts dp to pixels rounded to the nearest int: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, cast to 28.
     */
    static int dip2px(float dp) {
        return (int) ((dp * s_activity.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static void statUMengPageView(String pageName, int pageOp) {
        // pageOp 1 starts timing the page; any other value ends it.
        if (1 == pageOp)
            MobclickAgent.onPageStart(pageName); //统计页面
        else
            MobclickAgent.onPageEnd(pageName);
    }

    /**
     * params must be a JSON object string. Its top-level keys are copied into a map for Umeng,
     * with nested values left as JSON objects. Invalid JSON is logged and no event is sent.
     */
    public static void statUMengEvent(String eventId, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> map = new HashMap<String, Object>();

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.get(key));
            }

            MobclickAgent.onEventObject(s_activity, eventId, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * type picks the TrackingIO call: 0 register, 1 login, 2 custom event. Any other type, or type
     * 2 with null json, does nothing.
     */
    public static void statTrackingIORegister(int type, String json) {
        if (type == 0) {
            // For registration json is the account id itself; null or empty falls back to the
            // WeChat open id in memory.
            if (json == null || json.isEmpty()) {
                json = mWXOpenId;
            }
            Tracking.setRegisterWithAccountID(json);
        }
        else if (type == 1) {
            String userId = null;
            if (json != null && !json.isEmpty()) {
                // The pipe is escaped because split takes a regex. "u42|lv3" gives user id "u42";
                // "|lv3" gives an empty id, which then falls back to the open id.
                String[] userInfo = json.split("\\|");
                userId = userInfo[0];
            }

            if (userId == null || userId.isEmpty()) {
                userId = mWXOpenId;
            }
            Tracking.setLoginSuccessBusiness(userId);
        }
        else if (type == 2 && json != null){
            // Format is name or name|{json}. "buy" sends a bare event, and "buy|{\"n\":1}" sends
            // buy with map {n=1}. Parts after the second are ignored, and "|" alone splits into an
            // empty array, so nothing is sent.
            String[] eventInfo = json.split("\\|");
            
            if(eventInfo.length == 1){
                Tracking.setEvent(eventInfo[0]);
            }
            else if (eventInfo.length > 1) {
                try {
                    JSONObject jsonObject = new JSONObject(eventInfo[1]);
                    Map<String, Object> map = new HashMap<String, Object>();
                    
                    Iterator<String> iterator = jsonObject.keys();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        map.put(key, jsonObject.get(key));
                    }
                    
                    Tracking.setEvent(eventInfo[0], map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void auth() {
        // Reports the stored init result to Lua only after init; otherwise the user sees a toast
        // and Lua gets no callback.
        if (s_isInit) {
            callLuaFunction("SDKCenter_onInitEnd", s_initResult + "");
        } else {
            showInToast("SDK还未初始化");
        }
    }

    static void exit() {
    }

    static void showPersonCenter() {
    }

    static void showSplash() {
    }

    static void showLoginUI() {
    }

    static void logout() {
    }


    static void payForProduct(String productId, String productName, String productDes
            , String apiCode, String serverId, String serverName
            , String accountId, String accountName, String level
            , String vip, int price, float quantity
            , String currency, String extrasParams
            , String callbackUrl, String payType
            , String uploadPrice) {

        s_extrasParams = extrasParams;
        TextUtils.isEmpty(currency);
        int count = (int) quantity;
    }


    static void setUserInfo(String accountId, String accountName, String level, String serverId
            , String serverName, String roleId , String gold
            , String diamond, String jifen, String power
            , String guild, String barName, String bar
            , String signature, String sign, String result, String user_name
            , boolean newUser, String pic, String praise, String award
            , String integral, String totalNum) {
    }

    /**
     * Returns 1 only when the active network is Wi-Fi; no active network or any other type gives
     * 0.
     */
    static int getNetType() {
        //1 wifi   0 other
        ConnectivityManager connectivityManager = (ConnectivityManager) s_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        } if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns 1 when the package manager knows the package and 0 otherwise; an unknown name logs a
     * stack trace.
     */
    public static int appIsInstalled(String packageName) {
        int result = 0;
        try {
            PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null){
                result = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static void startOtherApp(String packageName) {
        if (s_activity != null) {
            // null when the package is absent or has no launcher activity, and then nothing
            // starts.
            Intent intent = s_activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                //使用startActivity启动apk
                s_activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens the system installer for an APK. Android N and later get a FileProvider content URI
     * for the file in place. Older versions get a file URI to a copy on shared external storage.
     * Each branch returns with a log line when its file is missing.
     */
    public static void installOtherApp(String apkPath, String appName) {
        Intent intent = null;
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(apkPath);
            if (!file.exists()) {
                Log.d(mTAG, apkPath + " ApkFile not found!");
                return;
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI; getUriForFile needs a provider with
            // authority <package>.provider declared in the manifest.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //设置FileProvider的authority
            uri = FileProvider.getUriForFile(s_activity.getApplicationContext(), s_activity.getPackageName() + ".provider", file);
        }
        else  {
            // The copy goes to <external storage>/<package>/; mkdir makes only that last level.
            String sdcardFolder = Environment.getExternalStorageDirectory() + "/" + s_activity.getPackageName() + "/";
            File folder = new File(sdcardFolder);
            if (!folder.exists()) {
                folder.mkdir();
            }

            // The fixed name means each install overwrites the previous copy.
            String filePath = sdcardFolder + "recommendapp.apk";
            boolean result = copyFile(apkPath, filePath);
            if (!result){
                Log.d(mTAG, "copyFile Error!");
                return;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                Log.d(mTAG, apkPath + " ApkFile not found!");
                return;
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            uri = Uri.fromFile(file);
        }

        // Both branches reach here with intent and uri set, since every failure path returns
        // first.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        List<ResolveInfo> resInfoList = s_activity.getPackageManager().queryIntentActivities(intent, 0);
        // The activity is started only when some app can handle the intent; otherwise the call
        // ends with no message.
        if (resInfoList.size() > 0) {
            s_activity.startActivity(intent);
        }
    }

    /**
     * Copies a readable regular file in 1 KB chunks and returns true on success. A missing,
     * non-file or unreadable source is logged and gives false, as does any exception while
     * copying. An existing target is overwritten.
     */
    private static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e(mTAG, "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e(mTAG, "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e(mTAG, "copyFile:  oldFile cannot read.");
                return false;
            }

            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = null;
            try {
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                int byteSize = 0;
                while ((byteSize = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteSize);
                }
                fs.flush();
            } finally {
                inStream.close();
                if (fs != null) {
                    fs.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void showLetoRecommendFloat(int x, int y) {

    }

    /**
     * Returns "<package>_<versionCode>", e.g. "com.example.app_42", or "" before init. If the
     * package lookup fails, the code stays 0.
     */
    public static String getPackageNameAndCode() {
        String result = "";
        if (s_activity != null) {
            String packageName = s_activity.getPackageName();
            long versionCode = 0;

            try {
                PackageInfo packageInfo = s_activity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
                // From Android P the full long version code is read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("BL-CSKZ", e.getMessage());
            }

            result = packageName + "_" + versionCode;
        }

        return result;
    }

    /**
     * Maps Chinese to "cn" only for country CN, and to "tw" for any other country, including an
     * empty one. Other languages return their code, e.g. "en".
     */
    public static String getLocalLanguage() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        if (language.compareTo("zh") == 0 && country.compareTo("CN") != 0) {
            return "tw";
        } else if (language.compareTo("zh") == 0) {
            return "cn";
        }

        return language;
    }

    /**
     * Builds a stable device id once, caches it in preferences, and returns the cached value on
     * later calls.
     */
    static String getDeviceCode() throws UnsupportedEncodingException {
        SharedPreferences sharedPreferences = s_activity.getApplicationContext().getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE);
        String deviceCode = sharedPreferences.getString("gank_device_id", null);
        if (null == deviceCode) {
            final String androidID = Settings.Secure.getString(s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // For any Android ID other than this fixed value, the id is a name-based UUID from the
            // ID's UTF-8 bytes, so it stays the same across reinstalls that keep the Android ID.
            if (!"9774d56d682e549c".equals(androidID)) {
                deviceCode = UUID.nameUUIDFromBytes(androidID.getBytes("UTF-8")).toString();
            } else {
                // 改用device id
                final TelephonyManager tm = (TelephonyManager) s_activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without READ_PHONE_STATE on Android M and later, "" is returned and nothing
                    // is cached, so the next call tries again.
                    if (s_activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                }

                final String deviceId = tm.getDeviceId();
                UUID deviceUuid;
                // A null device id gives a random UUID; it becomes stable only because it is saved
                // below.
                if (deviceId != null) {
                    deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8"));
                } else {
                    // device id为null时用随机生成的UUID代替
                    deviceUuid = UUID.randomUUID();
                }
                deviceCode = deviceUuid.toString();
            }
            // Saved on every path that gets here, so later calls skip the lookups.
            sharedPreferences.edit().putString("gank_device_id", deviceCode).apply();
        }

        return deviceCode;
    }

    static int getChannelID() {
        return s_channelid;
    }

    /**
     * Reads the wlan0 hardware address and formats it as upper-case hex pairs joined by colons.
     */
    static String getMacAddress2() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is used, whatever its case; others are skipped.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                // wlan0 with no readable hardware address gives "".
                if (null == mac) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b: mac) {
                    // Formatter treats a negative byte as unsigned, so (byte) -1 prints "FF" and
                    // each pair keeps two digits, e.g. 1A:2B:3C:4D:5E:6F once the last colon goes.
                    builder.append(String.format("%02X:", b));
                }

                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when no wlan0 interface exists or the lookup throws.
        return "02:00:00:00:00:00";
    }

    /**
     * 获取设备的MAC address
     */
    static String getMacAddress() {
        // Returns the MAC address reported by WifiManager's connection info, or null when there is
        // no info.
        Context context = s_activity.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // When Wi-Fi is off it is switched on and straight back off; info was already read before
        // this.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiManager.setWifiEnabled(false);
        }
        return info == null ? null : info.getMacAddress();
    }
    
    static boolean getChannelisShowExitDialog() {
       return true;
    }

    static String getUserName() {
        return s_name;
    }
    
    static String getLoginToken() {
        return s_loginToken;
    }

    static String getUId() {
        return s_uid;
    }

    /**
     * Queues a call to the Lua global function fn with code as its one string argument, on the GL
     * thread through the activity. Bridge errors are logged and not rethrown, and nothing happens
     * before init.
     */
    static void callLuaFunction(final String fn, final String code) {
        if (s_activity != null) {
            s_activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(fn, code);
                    } catch (Exception e) {
                        Log.e("BL-CSKZ", "callLuaGlobalFunctionWithString ERROR:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows a short toast on the UI thread, so any thread may call it; before init nothing is
     * shown.
     */
    static void showInToast(final String msg) {
        if (s_activity != null) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(s_activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Handles the JSON replies of the WeChat HTTP chain. Each message carries a what code and the
     * body under "result", and each case may send the next request with this same handler.
     */
    private static class WXApiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle data = msg.getData();
            JSONObject obj = null;
            // Unknown codes fall through the switch and are ignored.
            switch (what) {
                // Reply to the sns/auth check: errcode 0 goes on to user info (4); any other value
                // asks for a refresh with the stored refresh token (3).
                case 2:
                {
                    try {
                        obj = new JSONObject(data.getString("result"));

                        int resultCode = obj.getInt("errcode");
                        if (resultCode == 0) {  // 调用仍有效
                            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", mWXAccessToken, mWXOpenId);
                            NetworkUtil.sendWxAPI(mHandler, url, 4);
                        }
                        else {
                            // 重新获取access_token
                            String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", mWXAPP_ID, mWXRefreshToken);
                            NetworkUtil.sendWxAPI(mHandler, url, 3);
                        }
                    } catch (JSONException e) {
                        // An unparsable reply or a missing errcode ends the chain here, so Lua
                        // gets no login result.
                        e.printStackTrace();
                    }
                }
                break;

                // Reply to refresh_token: a positive errcode wipes stored login data and tells Lua
                // "0". Otherwise the new tokens are read and user info is requested.
                case 3:
                {
                    try {
                        obj = new JSONObject(data.getString("result"));

                        // A reply without errcode counts as success.
                        if(obj.has("errcode") && obj.getInt("errcode") > 0)
                        {// 登录失败
                            clearLoginData();
                            callLuaFunction( "SDKCenter_onWXLoginResult", "0");
                        } else {
                            // New tokens are kept only in these fields; the preferences still hold
                            // the older set.
                            mWXOpenId = obj.getString("openid");
                            mWXAccessToken = obj.getString("access_token");
                            mWXRefreshToken = obj.getString("refresh_token");

                            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", mWXAccessToken, mWXOpenId);
                            NetworkUtil.sendWxAPI(mHandler, url, 4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Reply to userinfo: the fixed-up nickname plus the open id and access token in
                // memory are added to the JSON, which then goes to Lua as the login result.
                case 4:
                {
                    try {
                        obj = new JSONObject(data.getString("result"));
                        String name = obj.getString("nickname");
                        // getEncoding picks the first charset in its list that round-trips the
                        // nickname. Its bytes in that charset are then decoded as UTF-8.
                        String encoding =  getEncoding(name);
                        name = new String(obj.getString("nickname").getBytes(encoding), "utf-8");
                        obj.put("nickname", name);
                        obj.put("openid", mWXOpenId);
                        obj.put("access_token", mWXAccessToken);
                        callLuaFunction("SDKCenter_onWXLoginResult", obj.toString());

                        // Requested only after a successful login reached Lua, so
                        // getInstalledParams stays "" until then and until ShareInstall calls
                        // back.
                        getInstallParams();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Returns the first charset in the list for which encoding str and decoding it again gives
     * back str. An ASCII name such as "Tom" stops at GB2312, the first entry. When every charset
     * fails or throws, the result is "".
     */
    private static String getEncoding(String str) {
        String[] encodes = new String[] { "GB2312", "ISO-8859-1", "UTF-8", "GBK",  "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        for (int i = 0; i < encodes.length; i++) {
            try {
                if (str.equals(new String(str.getBytes(encodes[i]), encodes[i])))
                    return encodes[i];
            }
            catch (Exception ex){}
        }
        return "";
    }

    /**
     * Asks ShareInstall for install parameters asynchronously; the callback stores the string,
     * replacing any earlier value.
     */
    private static void getInstallParams(){
        ShareInstall.getInstance().getInstallParams(new AppGetInstallListener() {
            @Override
            public void onGetInstallFinish(String s) {
                Log.d(mTAG, "ShareInstall info = " + s);
                mInstallParams = s;
            }
        });
    }

    /**
     * Returns the stored install parameters, or "" while none have arrived.
     */
    public static String getInstalledParams(){
        if (mInstallParams != null && !mInstallParams.isEmpty()) {
            return mInstallParams;
        }

        return "";
    }

    /**
     * Builds the standard OBB path from the installed versionCode: package com.example.app with
     * versionCode 5 gives <external>/Android/obb/com.example.app/main.5.com.example.app.obb. It
     * returns null when the package lookup fails.
     */
    public static String getObbFilePath(Context context) {
        try {
            String obbDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName();
            String obbFileName = "main." + context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode + "." + context.getPackageName() + ".obb";
            return obbDirectory + File.separator + obbFileName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts the OBB into unZipDir and reports a code to Lua as SDKCenter_onFinishedDecomObb:
     * "0" done, "1" no path, "2" file missing, "3" IOException while extracting.
     */
    public static void unZipObb(final String unZipDir) {
        mObbCode = "0";
        String obbPath = getObbFilePath(s_activity);
        if (obbPath == null){
            mObbCode = "1";
        }
        else {
            final File obbFile = new File(obbPath);
            if (obbFile.exists()) {
                final File outputFolder = new File(unZipDir);
                if (!outputFolder.exists()) {
                    outputFolder.mkdirs();
                }

                // Extraction runs on a new thread, and the result code is reported from that
                // thread when it ends; the caller returns at once.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            unZip(obbFile, outputFolder.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            mObbCode = "3";
                        }

                        // The callback is hopped onto the GL thread after the worker has either
                        // finished or set "3".
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("SDKCenter_onFinishedDecomObb", mObbCode);
                            }
                        });
                    }
                }).start();
                // Returns here so the shared report below runs only for the failure paths.
                return;
            }
            else {
                mObbCode = "2";
            }
        }

        // The code is copied into a final local because the Runnable can't capture the mutable
        // static.
        final String retCode = mObbCode;
        s_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("SDKCenter_onFinishedDecomObb", retCode);
            }
        });
    }

    /**
     * Streams every entry of the OBB zip into outputFolder, creating folders as needed. Files that
     * already exist are overwritten.
     */
    private static void unZip(File fileObb, String outputFolder) throws IOException {//解压文件的文件夹
        createDirectoryIfNeeded(outputFolder);//创建这个文件夹
        // The trailing separator keeps a sibling such as /data/out2 from passing as inside
        // /data/out. An entry "../x.txt" under /data/out resolves to /data/x.txt and is skipped.
        String canonicalOutput = new File(outputFolder).getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(fileObb));
        try {
            ZipEntry zEnt = null;//这个文件/文件夹压缩对象
            while ((zEnt = zipInputStream.getNextEntry()) != null) {
                String strEntry = zEnt.getName();
                //创建临时文件
                if (zEnt.isDirectory()) {
                    // Drops the trailing slash that zip directory names carry.
                    strEntry = strEntry.substring(0, strEntry.length() - 1);
                    File fold = new File(outputFolder + File.separator + strEntry);
                    // 跳过指向目标文件夹之外的条目
                    if (!fold.getCanonicalPath().startsWith(canonicalOutput)) continue;
                    fold.mkdirs();
                } else {
                    File target = new File(outputFolder + File.separator + strEntry);
                    // 跳过指向目标文件夹之外的条目
                    if (!target.getCanonicalPath().startsWith(canonicalOutput)) continue;
                    createDirectoryIfNeeded(target.getParent());//创建文件的上级文件夹
                    target.createNewFile();
                    //写入文件输出流
                    FileOutputStream fos = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        // On a ZipInputStream, read returns -1 at the end of the current entry,
                        // not of the whole archive, so the outer loop goes on to the next entry.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Makes the folder and any missing parents unless a directory already exists there, and
     * returns the path unchanged.
     */
    public static String createDirectoryIfNeeded(String outputFolder) {
        File file = new File(outputFolder);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return outputFolder;
    }

    /**
     * The lifecycle forwarders below do nothing until init has created mADHelper.
     */
    public static void onDestroy(){
        if (mADHelper != null)
            mADHelper.onDestroy();
    }

    public static void onPause(){
        if (mADHelper != null)
            mADHelper.onPause();
    }
    
    public static void onResume(){
        if (mADHelper != null)
            mADHelper.onResume();
    }

}
