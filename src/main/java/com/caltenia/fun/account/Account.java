/*
 * Keeps the signed-in user's session in memory and mirrors it into an ObscuredSharedPreferences
 * file named "currentUser". The stored data is the user id, the external id, the login flag, the
 * token, a second expiring credential (the user sig), the user record as Gson JSON and a few loose
 * flags. The constructor loads the cached fields once, and the getters answer from those fields;
 * the reconstructed-version flag, the version update time and the Wx data are instead read from
 * preferences on each call. Each mutator writes through one shared editor and commits before
 * returning. saveUser is the login path and clearInfo the logout path, and both first wipe every
 * key this class defines.
 */
package com.caltenia.fun.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.caltenia.fun.bean.device.ObscuredSharedPreferences;
import com.caltenia.fun.bean.wx.WxData;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;

import java.util.Date;

public class Account {

    private static final String TAG = Account.class.getSimpleName();

    /**
     * Holds 0 when no user has logged in, both from the constructor default and after clearInfo.
     */
    private Long mUserId;
    private String mExternalUserId;     // external id
    private boolean mIsLoggedIn;
    private String mToken;
    /**
     * Absolute expiry in Unix seconds, computed by setToken; 0 means no token.
     */
    private Long mTokenExpireTime;
    private String mTimUserSig;
    /**
     * Absolute expiry in Unix seconds for the user sig, checked by getUserSig; 0 means none.
     */
    private Long mTimUserSigExpireTime;


    /**
     * The constructor always leaves this non-null, falling back to an empty User when nothing
     * usable is stored.
     */
    private User mUser;

    private ObscuredSharedPreferences mCurrentUserObscurePref;
    /**
     * A single editor reused by every writer; changes staged on it are persisted only when a
     * method calls commit.
     */
    private ObscuredSharedPreferences.Editor mCurrentUserEditor;

    private static final String CURRENT_USER_PREF_NAME = "currentUser";
    private static final String KEY_EXTERNAL_ID = "eid";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_IS_LOGIN = "isLoggedIn";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_WX_DATA = "wx_data";
    private static final String KEY_VER_UPDATE_TIME = "ver_update_time";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_EXPIRE_TIME = "tokenExpireTime";
    private static final String KEY_IS_RECONSTRUCTED_VERSION = "KEY_IS_RECONSTRUCTED_VERSION";


    private static final String KEY_TIM_USER_SIG = "userSig";
    private static final String KEY_TIM_USER_SIG_EXPIRE_TIME = "userSigExpireTime";




    public Account(Context context) {
        mCurrentUserObscurePref = ObscuredSharedPreferences.getPrefs(context, CURRENT_USER_PREF_NAME, Context.MODE_PRIVATE);
        mCurrentUserEditor = mCurrentUserObscurePref.edit();

        // Defaults apply when nothing was saved: id 0, not logged in, a null token and an expiry
        // of 0.
        mUserId = mCurrentUserObscurePref.getLong(KEY_USER_ID, 0);
        mExternalUserId = mCurrentUserObscurePref.getString(KEY_EXTERNAL_ID, null);
        mIsLoggedIn = mCurrentUserObscurePref.getBoolean(KEY_IS_LOGIN, false);
        mToken = mCurrentUserObscurePref.getString(KEY_TOKEN, null);
        mTokenExpireTime = mCurrentUserObscurePref.getLong(KEY_TOKEN_EXPIRE_TIME, 0);

        mTimUserSig = mCurrentUserObscurePref.getString(KEY_TIM_USER_SIG, null);
        mTimUserSigExpireTime = mCurrentUserObscurePref.getLong(KEY_TIM_USER_SIG_EXPIRE_TIME, 0);

        mUser = null;
        Gson gson = new Gson();
        String user_json = mCurrentUserObscurePref.getString(KEY_USER_DATA, null);
        if (user_json != null) {
            // Gson returns null for an empty string, which the null check below turns into an
            // empty User.
            mUser = gson.fromJson(user_json, User.class);
        }
        if (null == mUser) {
            mUser = new User();
        }

    }

    /**
     * token_expire_time is a lifetime in seconds that is turned into an absolute expiry: at a
     * clock of 1,000,000 s with a lifetime of 7200, the stored expiry is 1,007,200. A null token
     * stores an expiry of 0.
     */
    public void setToken(String token, long token_expire_time) {
        // Logs only whether a token is present, never its value.
        Log.i(TAG, "token set: " + (token != null) + " tokenExpireTime" + token_expire_time);
        long token_expire_secs = 0;
        if (token != null) {
            token_expire_secs = (new Date().getTime()) / 1000 + token_expire_time;
        }
        Log.i(TAG, "token_expire_secs = " + token_expire_secs);
        mToken = token;
        mCurrentUserEditor.putString(KEY_TOKEN, mToken);
        mTokenExpireTime = token_expire_secs;
        mCurrentUserEditor.putLong(KEY_TOKEN_EXPIRE_TIME, mTokenExpireTime);
        mCurrentUserEditor.commit();
    }

    public void unsetToken() {
        Log.i(TAG, "unsetToken");
        mToken = null;
        mCurrentUserEditor.remove(KEY_TOKEN);
        mTokenExpireTime = 0L;
        mCurrentUserEditor.remove(KEY_TOKEN_EXPIRE_TIME);
        mCurrentUserEditor.commit();
    }

    /**
     * Returns the cached token without consulting mTokenExpireTime, unlike getUserSig.
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Returns the sig only while the current Unix second is strictly below its expiry. With an
     * expiry of 1,007,200, a call at second 1,007,200 already gets null. The result is also null
     * when no sig is set, and an expired value stays stored.
     */
    public String getUserSig() {
        String result = null;
        if (mTimUserSig == null) {
            Log.i(TAG, "mTimUserSig is null" );
        }
        else {
            Long now = (new Date().getTime()) / 1000;
            Log.i(TAG, "now= " + now + "mTimUserSigExpireTime = " + mTimUserSigExpireTime);
            if (now < mTimUserSigExpireTime) {
                result = mTimUserSig;
            }
        }
        return result;
    }

    /**
     * Applies the same conversion as setToken to an int lifetime in seconds. A null sig stores an
     * expiry of 0, so getUserSig returns null for it.
     */
    public void setUserSig(String userSig, int userSigExpireTime) {
        Log.i(TAG, "userSig set: " + (userSig != null) + " userSigExpireTime" + userSigExpireTime);
        long userSig_expire_secs = 0;
        if (userSig != null) {
            userSig_expire_secs = (new Date().getTime()) / 1000 + userSigExpireTime;
        }
        Log.i(TAG, "userSigExpireTime = " + userSig_expire_secs);
        mTimUserSig = userSig;
        mCurrentUserEditor.putString(KEY_TIM_USER_SIG, mTimUserSig);
        mTimUserSigExpireTime = userSig_expire_secs;
        mCurrentUserEditor.putLong(KEY_TIM_USER_SIG_EXPIRE_TIME, mTimUserSigExpireTime);
        mCurrentUserEditor.commit();
    }

    /**
     * Removes the keys instead of storing null, so the preferences read as if the sig was never
     * set.
     */
    public void unsetUserSig() {
        Log.i(TAG, "unsetUserSig");
        mTimUserSig = null;
        mCurrentUserEditor.remove(KEY_TIM_USER_SIG);
        mTimUserSigExpireTime = 0L;
        mCurrentUserEditor.remove(KEY_TIM_USER_SIG_EXPIRE_TIME);
        mCurrentUserEditor.commit();
    }

    /**
     * The flag stays true until clearUserSharedPreferences removes it on the next login or logout.
     */
    public void setKeyIsReconstructedVersion() {
        mCurrentUserEditor.putBoolean(KEY_IS_RECONSTRUCTED_VERSION, true);
        mCurrentUserEditor.commit();
    }

    /**
     * Read straight from preferences rather than cached, so it reflects the latest commit; false
     * when never set.
     */
    public boolean getKeyIsReconstructedVersion() {
        return mCurrentUserObscurePref.getBoolean(KEY_IS_RECONSTRUCTED_VERSION, false);
    }


    /**
     * Replaces the in-memory user and persists it as JSON, which the next Account constructor
     * reloads. A null user is written as the JSON text null, and the constructor later turns that
     * back into an empty User.
     */
    public void updateUser(User user) {
        mUser = user;

        Gson gson = new Gson();
        String json = gson.toJson(mUser);
        mCurrentUserEditor.putString(KEY_USER_DATA, json);
        mCurrentUserEditor.commit();
    }

    /**
     * Requires resp.data and resp.data.user to be non-null. The old keys are wiped first, then the
     * login flag and ids are committed, and finally updateUser and setToken each commit their own
     * part, so nothing from a previous account survives.
     */
    public void saveUser(BaseResponse<ResponseBean.LoginData> resp) {
        clearUserSharedPreferences();

        mIsLoggedIn = true;
        mCurrentUserEditor.putBoolean(KEY_IS_LOGIN, mIsLoggedIn);

        mUserId = resp.data.user.getUid();
        mCurrentUserEditor.putLong(KEY_USER_ID, mUserId);

        mExternalUserId = resp.data.user.getEid();
        mCurrentUserEditor.putString(KEY_EXTERNAL_ID, mExternalUserId);
        mCurrentUserEditor.commit();
        updateUser(resp.data.user);
        setToken(resp.data.token, resp.data.token_expire_time);
    }

    /**
     * Called from AccountManager.logout. Unlike a fresh Account, getCurrentUser returns null
     * afterwards.
     */
    void clearInfo() {
        // Preferences are wiped first, so an Account built from them later starts logged out.
        clearUserSharedPreferences();

        mIsLoggedIn = false;
        mUserId = 0L;
        mExternalUserId = null;
        mToken = null;
        mTokenExpireTime = 0L;
        mUser = null;
        mTimUserSig = null;
        mTimUserSigExpireTime = 0L;
    }

    /**
     * Removes every key this class defines, including the version update time and the Wx data, and
     * commits; callers then write back whatever they need.
     */
    private void clearUserSharedPreferences() {
        mCurrentUserEditor.remove(KEY_IS_LOGIN);
        mCurrentUserEditor.remove(KEY_USER_ID);
        mCurrentUserEditor.remove(KEY_EXTERNAL_ID);
        mCurrentUserEditor.remove(KEY_TOKEN);
        mCurrentUserEditor.remove(KEY_TOKEN_EXPIRE_TIME);
        mCurrentUserEditor.remove(KEY_VER_UPDATE_TIME);
        mCurrentUserEditor.remove(KEY_USER_DATA);
        mCurrentUserEditor.remove(KEY_WX_DATA);
        mCurrentUserEditor.remove(KEY_IS_RECONSTRUCTED_VERSION);
        mCurrentUserEditor.remove(KEY_TIM_USER_SIG);
        mCurrentUserEditor.remove(KEY_TIM_USER_SIG_EXPIRE_TIME);
        mCurrentUserEditor.commit();
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    public Long getUserId() {
        return mUserId;
    }

    public String getExternalUserId() {
        return mExternalUserId;
    }

    public User getCurrentUser() {
        return mUser;
    }


    public WxData getWxData() {
        // Null when nothing is stored under KEY_WX_DATA, which includes the state after any login
        // or logout wipe.
        String data_json = mCurrentUserObscurePref.getString(KEY_WX_DATA, null);
        WxData wx_data = null;
        if (null != data_json) {
            Gson gson = new Gson();
            wx_data = gson.fromJson(data_json, WxData.class);
        }
        return wx_data;
    }


    public void setVerUpdateTime() {
        // Stored in milliseconds, unlike the token and user sig expiries, which are in seconds.
        mCurrentUserEditor.putLong(KEY_VER_UPDATE_TIME, System.currentTimeMillis());
        mCurrentUserEditor.commit();
    }

    public long getVerUpdateTime() {
        // Returns 0 when never set or after a wipe.
        return mCurrentUserObscurePref.getLong(KEY_VER_UPDATE_TIME, 0);
    }
}
