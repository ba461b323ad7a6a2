/*
 * Reads the app's own version name and code from the package manager and decides whether a
 * periodic update check is due, using a timestamp kept on the application's account object. Each
 * getter queries the package info anew and keeps the result in mPackageInfo. When isTimeExp
 * returns true, it also rewrites the stored time through setUpdateTime, so the next call measures
 * a new window.
 */
package com.caltenia.fun.version_manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.caltenia.fun.MyApplication;

public class Version {
    private PackageInfo mPackageInfo;

    /**
     * Shared instance: every constructor call replaces it, so getAppVersion returns the most
     * recently built Version and creates one only if none exists yet.
     */
    private static Version mVersion;
    public Version(){
        mVersion=this;
    }

    public static Version getAppVersion(){
        if(mVersion==null){
            mVersion=new Version();
        }
        return mVersion;
    }

    public String getVersionInfo(Context context){
        // Stays null when the lookup throws, unlike getVersionName, which falls back to an empty
        // string.
        String versionName = null;
        try {
            // 使用包管理器，根据包名获取信息，0代表获取基本信息
            mPackageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),0);
            versionName = mPackageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public int getVersionCode(Context context){
        // -1 marks a failed lookup.
        int versionCode=-1;
        try {
            // 使用包管理器，根据包名获取信息，0代表获取基本信息
            mPackageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),0);
            versionCode = mPackageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /*获取版本名*/
    public String getVersionName(Context context){
        String versionName="";
        try {
            // 使用包管理器，根据包名获取信息，0代表获取基本信息
            mPackageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),0);
            versionName = mPackageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void  setUpdateTime(){
        MyApplication.getInstance().getAccount().setVerUpdateTime();
    }
    private long getUpdateTime(){
        return MyApplication.getInstance().getAccount().getVerUpdateTime();
    }
    /*判断上次更新检查与当前时间差*/
    public boolean isTimeExp(){
        long updateTime=getUpdateTime();
        Log.d("Version","current:"+System.currentTimeMillis()+";updateTime:"+updateTime);
        boolean rst=false;
        // Whole days elapsed, truncated by integer division: 3.9 days gives 3 and returns false,
        // while 4.0 days gives 4 and returns true.
        long time=(System.currentTimeMillis()-updateTime)/(24*3600*1000);
        if(time>=4){
            // The stored time is rewritten only on expiry, so a true result starts the next
            // four-day window.
            setUpdateTime();
            rst=true;
        }
        return  rst;
    }
}
