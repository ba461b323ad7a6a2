/*
 * Process-wide application object: onCreate stores itself in a static field and creates the single
 * Account, so getInstance and getAccount return null until onCreate has run. The version getters
 * read this package's own PackageInfo and fall back to 0 or an empty string when the lookup fails.
 */
package com.caltenia.fun;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.caltenia.fun.account.Account;

/**
 * 进程内唯一的 Application：getInstance() 在 onCreate 里赋值，持有唯一的 Account。
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    private Account mAccount;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mAccount = new Account(this);
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * manifest 里的 versionCode
     */
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * manifest 里的 versionName
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package with flags 0; on NameNotFoundException it prints the trace
     * and returns null, which both version getters turn into their default.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
