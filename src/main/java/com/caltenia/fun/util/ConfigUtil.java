/*
 * Chooses the base API URL: a non-null api.url system property wins, otherwise mIsDebug picks the
 * debug or production address.
 */
package com.caltenia.fun.util;

public class ConfigUtil {

	/** 生产环境API地址 */
    private static String REAL_API_URL = "https://server.app.example/api/";
    /** 测试环境API地址 */
    private static String DEBUG_API_URL = "https://debug.app.example/api/";
    
    private static boolean mIsDebug = false;
    
    /**
     * API环境
     */
	public static boolean isDebug() {
		return mIsDebug;
	}
    
	/**
     * 获取API服务器URL
     */
    public static String getApiUrl() {
        // An empty property value still counts as set and is returned as is.
        if (System.getProperty("api.url") != null) return System.getProperty("api.url");
        return mIsDebug ? DEBUG_API_URL : REAL_API_URL;
    }
}
