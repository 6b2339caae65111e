/*
 * Robolectric tests of SDKCenter's device, file and statistics calls. Each call is checked against
 * Android's shadow services, the files it writes, or the log lines under the SDKs' tags. Before
 * each test the game starts through Game.start and the log is cleared, so assertions see only the
 * test's own calls. Results that come back from other threads, such as the OBB unpacking, are
 * awaited through Game.await.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndFilesTest {

    /**
     * The activity of the current test, set again in start before each test.
     */
    private AppActivity activity;

    @Before
    public void start() {
        activity = Game.start().get();
        // Clearing after the start hides the start-up logs from each test's assertions.
        ShadowLog.clear();
    }

    private static String decodeQR(File png) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        // getPixels fills ARGB ints row by row, which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white. decode throws when no code can be
        // read, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCodeImageDecodesBackWithAndWithoutTheIcon() throws Exception {
        String url = "https://example.com/invite?code=8848";
        File withIcon = new File(activity.getFilesDir(), "qr1.png");
        File plain = new File(activity.getFilesDir(), "qr0.png");

        // A fourth argument of 1 asks for the icon and 0 asks for none.
        assertTrue(SDKCenter.createQRCodeImage(url, 300, 300, 1, withIcon.getPath()));
        assertTrue(SDKCenter.createQRCodeImage(url, 300, 300, 0, plain.getPath()));
        // Decoding both images shows that error correction recovers the code under the icon in the
        // middle.
        assertEquals(url, decodeQR(withIcon));
        assertEquals(url, decodeQR(plain));
        assertEquals(300, BitmapFactory.decodeFile(plain.getPath()).getWidth());
        // the icon covers the middle of one image only
        assertFalse(BitmapFactory.decodeFile(plain.getPath()).sameAs(BitmapFactory.decodeFile(withIcon.getPath())));

        // Empty content and an unwritable path each give false rather than an exception.
        assertFalse(SDKCenter.createQRCodeImage("", 300, 300, 0, plain.getPath()));
        assertFalse(SDKCenter.createQRCodeImage(url, 300, 300, 0, "/no/such/dir/qr.png"));
    }

    @Test
    public void deviceCallsReadAndDriveTheDevice() throws Exception {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(android.os.Vibrator.class));
        SDKCenter.mobilePhoneShaking(0);
        // A duration of 0 falls back to a 500 ms vibration, and other values are used as given.
        assertEquals(500, vibrator.getMilliseconds());
        SDKCenter.mobilePhoneShaking(200);
        assertEquals(200, vibrator.getMilliseconds());

        SDKCenter.copyToClipboard("口令");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("口令", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The test window has no display cutout, so the notch height is 0.
        assertEquals(0, SDKCenter.getNotchHeight());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only Wi-Fi gives 1, while mobile data and having no active network both give 0.
        assertEquals(1, SDKCenter.getNetType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, SDKCenter.getNetType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, SDKCenter.getNetType());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // The expected code is the name-based UUID of the ANDROID_ID's UTF-8 bytes.
        String code = UUID.nameUUIDFromBytes("a1b2c3d4e5f60708".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(code, SDKCenter.getDeviceCode());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff000011112222");
        // Changing ANDROID_ID afterwards leaves the code unchanged, so the value computed first is
        // kept.
        assertEquals(code, SDKCenter.getDeviceCode());

        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("12:34:56:78:9a:bc");
        // The value is read from the Wi-Fi manager's connection info.
        assertEquals("12:34:56:78:9a:bc", SDKCenter.getMacAddress());
        // this machine's own interfaces: without a wlan0 the placeholder address
        assertTrue(SDKCenter.getMacAddress2().matches("(([0-9A-F]{2}:){5}[0-9A-F]{2})?"));
        // The pattern above also accepts an empty result, and the exact value is checked only when
        // this machine has no wlan0 interface.
        if (NetworkInterface.getByName("wlan0") == null) assertEquals("02:00:00:00:00:00", SDKCenter.getMacAddress2());

        Locale locale = Locale.getDefault();
        try {
            // Simplified Chinese maps to "cn", Traditional Chinese to "tw" and US English to "en".
            // The default locale is restored in finally so that other tests are not affected.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("cn", SDKCenter.getLocalLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("tw", SDKCenter.getLocalLanguage());
            Locale.setDefault(Locale.US);
            assertEquals("en", SDKCenter.getLocalLanguage());
        } finally {
            Locale.setDefault(locale);
        }

        // The result joins the package name and the version code, here 1, with an underscore.
        assertEquals("com.fkszp.cpa_1", SDKCenter.getPackageNameAndCode());
    }

    @Test
    public void otherAppsAreFoundStartedAndInstalled() throws Exception {
        // appIsInstalled answers with 1 or 0 rather than a boolean.
        assertEquals(1, SDKCenter.appIsInstalled("com.fkszp.cpa"));
        assertEquals(0, SDKCenter.appIsInstalled("com.example.missing"));

        SDKCenter.startOtherApp("com.fkszp.cpa");
        // Starting the game's own package launches its launcher activity, AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataType("application/vnd.android.package-archive");
        // An installer activity with a filter for APK views is registered so that an install
        // intent can resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, apk);

        SDKCenter.installOtherApp(new File(Environment.getExternalStorageDirectory(), "missing.apk").getPath(), "x");
        // A path with no file behind it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File apkFile = new File(Environment.getExternalStorageDirectory(), "Download/other.apk");
        apkFile.getParentFile().mkdirs();
        Files.write(apkFile.toPath(), new byte[]{1, 2, 3});
        SDKCenter.installOtherApp(apkFile.getPath(), "other");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is shared through the content provider with authority com.fkszp.cpa.provider,
        // and read permission is granted to the receiver.
        assertEquals("com.fkszp.cpa.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the three bytes back through the content URI shows that it resolves to the
        // written file.
        assertEquals(3, activity.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
    }

    @Test
    public void statsReachUmengAndTrackingIO() {
        // mWXOpenId is set so that an empty user id falls back to it in the TrackingIO calls.
        Game.setStatic(SDKCenter.class, "mWXOpenId", "oWeChatUser");
        SDKCenter.statUMengPageView("shop", 1);
        SDKCenter.statUMengPageView("shop", 0);
        // The event's JSON object arrives as a map, and malformed JSON sends no event.
        SDKCenter.statUMengEvent("buy", "{\"item\":\"sword\",\"count\":2}");
        SDKCenter.statUMengEvent("buy", "{not json");
        assertEquals(List.of("onPageStart shop", "onPageEnd shop", "onEventObject buy {count=2, item=sword}"), Game.log("Umeng"));

        // Type 0 registers, 1 logs in and 2 sends an event. An empty id becomes the WeChat open
        // id, and for a login only the part before "|" is used.
        SDKCenter.statTrackingIORegister(0, "u1");
        SDKCenter.statTrackingIORegister(0, "");
        SDKCenter.statTrackingIORegister(1, "u2|lv9");
        SDKCenter.statTrackingIORegister(1, "");
        SDKCenter.statTrackingIORegister(2, "level_up");
        // The optional JSON after "|" becomes the event's fields, and "level_up|{bad" logs
        // nothing.
        SDKCenter.statTrackingIORegister(2, "level_up|{\"lv\":3}");
        SDKCenter.statTrackingIORegister(2, "level_up|{bad");
        assertEquals(List.of("register u1", "register oWeChatUser", "login u2", "login oWeChatUser",
                "event level_up", "event level_up {lv=3}"), Game.log("TrackingIO"));
    }

    @Test
    public void obbIsUnpackedInsideTheFolderOnly() throws Exception {
        File obb = new File(SDKCenter.getObbFilePath(activity));
        // The OBB file is named main.<version code>.<package>.obb.
        assertEquals("main.1.com.fkszp.cpa.obb", obb.getName());
        File out = new File(activity.getFilesDir(), "res");

        // With no OBB file present, unzipping reports 2 to Lua.
        SDKCenter.unZipObb(out.getPath());
        Game.idle(0);
        assertEquals(List.of("SDKCenter_onFinishedDecomObb(2)"), Game.lua());

        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("data/"));
            zip.putNextEntry(new ZipEntry("data/level.txt"));
            zip.write("level 1".getBytes(StandardCharsets.UTF_8));
            // This entry's path climbs out of the target folder, and the test expects it not to be
            // written.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("x".getBytes(StandardCharsets.UTF_8));
        }
        ShadowLog.clear();
        SDKCenter.unZipObb(out.getPath());
        // Unzipping finishes off the main thread, so the test waits for the Lua callback.
        Game.await(() -> !Game.lua().isEmpty());
        // 0 reports success, and data/level.txt is extracted together with its folder.
        assertEquals(List.of("SDKCenter_onFinishedDecomObb(0)"), Game.lua());
        assertEquals("level 1", new String(Files.readAllBytes(new File(out, "data/level.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(activity.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void alarmPostsANotificationThatOpensTheGame() {
        Intent alarm = new Intent(activity, AlarmBroadCastReceiver.class)
                .putExtra("ID", 7).putExtra("title", "收租").putExtra("content", "租金到账").putExtra("badgeNumber", 3);
        // Sending the alarm twice with the same ID replaces the first notification instead of
        // adding a second.
        activity.sendBroadcast(alarm);
        Game.idle(0);
        activity.sendBroadcast(new Intent(alarm).putExtra("content", "租金又到账"));
        Game.idle(0);

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getNotification(7);
        assertEquals("收租", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("租金又到账", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badgeNumber extra becomes the notification's number.
        assertEquals(3, notification.number);
        // A channel exists for the notification's channel id, as Android 8 and later require.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver also shows the content as a toast.
        assertEquals("租金又到账", ShadowToast.getTextOfLatestToast());
    }
}
