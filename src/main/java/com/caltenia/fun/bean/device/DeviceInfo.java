/*
 * Builds a snapshot of device and app details plus a request signature for each call. The static
 * getDeviceInfo fills a shared instance with hardware, OS, locale and network values on first use,
 * then copies them into a fresh object and adds the current device id, app version and build, a
 * millisecond timestamp and a six-digit random string. When the account is logged in, signature is
 * an MD5 of random, token and timestamp joined in that order, and uid is the user id; otherwise
 * signature stays empty and uid stays 0.
 */
package com.caltenia.fun.bean.device;

import android.content.Context;
import android.os.Build;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.DeviceUtil;
import com.caltenia.fun.util.NetworkUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DeviceInfo {
    /**
     * Filled only on the first getDeviceInfo call and never refreshed, so the network type in
     * every later copy is the one read at that first call.
     */
    private static DeviceInfo mDeviceInfo;
    public String imei;
    public String mac;
    public int platform;
    public String model;
    public String version;
    public String vendor;
    public String country;
    public String language;
    public int network;

    public String device_id;
    public String app_version;
    public int app_build;
    public Long uid;
    public String signature;
    public String timestamp;
    public String random;

    public static DeviceInfo getDeviceInfo(Context context) {
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
            mDeviceInfo.imei = DeviceUtil.getIMEI(context);
            mDeviceInfo.mac = DeviceUtil.getLocalMacAddress(context);
            mDeviceInfo.platform = 2;
            mDeviceInfo.model = Build.MODEL;
            mDeviceInfo.version = Build.VERSION.RELEASE;
            mDeviceInfo.country = Locale.getDefault().getCountry();
            mDeviceInfo.language = Locale.getDefault().getLanguage();
            mDeviceInfo.network = NetworkUtil.getNetworkType(context);
            mDeviceInfo.vendor = Build.MANUFACTURER;
        }
        DeviceInfo tDeviceInfo = new DeviceInfo();
        tDeviceInfo.imei = mDeviceInfo.imei;
        tDeviceInfo.mac = mDeviceInfo.mac;
        tDeviceInfo.platform = mDeviceInfo.platform;
        tDeviceInfo.model = mDeviceInfo.model;
        tDeviceInfo.version = mDeviceInfo.version;
        tDeviceInfo.vendor = mDeviceInfo.vendor;
        tDeviceInfo.country = mDeviceInfo.country;
        tDeviceInfo.language = mDeviceInfo.language;
        tDeviceInfo.network = mDeviceInfo.network;

        tDeviceInfo.device_id = DeviceId.id(MyApplication.getInstance());
        tDeviceInfo.app_version = MyApplication.getInstance().getVersionName();
        tDeviceInfo.app_build = MyApplication.getInstance().getVersionCode();

        Date date = new Date();
        tDeviceInfo.timestamp = Long.toString(date.getTime());
        Random rand = new SecureRandom();
        // nextInt(1000000) gives 0 to 999999 and %06d zero-pads it, so 4217 becomes "004217" and
        // the string always has six digits.
        tDeviceInfo.random = String.format("%06d", rand.nextInt(1000000));

        tDeviceInfo.signature = "";
        tDeviceInfo.uid = 0L;
        String token = MyApplication.getInstance().getAccount().getToken();
        if (MyApplication.getInstance().getAccount().isLoggedIn()) {
            tDeviceInfo.signature = CommonUtil.md5(tDeviceInfo.random + token + tDeviceInfo.timestamp,32);
            tDeviceInfo.uid = MyApplication.getInstance().getAccount().getUserId();
        }
        return tDeviceInfo;
    }
}
