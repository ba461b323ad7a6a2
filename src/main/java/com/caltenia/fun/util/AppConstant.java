/*
 * Holds app-wide storage path and ratio constants, plus a helper that reads one string entry from
 * the app's manifest meta-data.
 */
package com.caltenia.fun.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

public class AppConstant {
	/** 根目录地址 */
	public static final String APP_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tiqu/cache/";

	/** 错误日志 */
	public static final String ERROR_LOG_PATH = "/tiqu/log/";

	/** 黄金分割比 */
	public static final float GOLDEN_RATIO = 0.618f;

	/**
	 * 从AndroidMainfest.xml中读取META_DATA
	 *
	 * @param pContext   上下文
	 * @param pMetaKeyId keyid
	 */
	public static String getAppMetaData(Context pContext, String pMetaKeyId) {
		// A null context or empty key returns null before any package lookup.
		if (pContext == null || TextUtils.isEmpty(pMetaKeyId)) {
			return null;
		}
		String result = null;
		try {
			PackageManager pm = pContext.getPackageManager();
			if (pm != null) {
				ApplicationInfo ai = pm.getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					// Bundle.getString gives null both for an absent key and for a meta-data value
					// that is not a string, such as an integer.
					result = ai.metaData.getString(pMetaKeyId);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
