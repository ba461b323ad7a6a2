/*
 * Holds one user's profile, filled by Gson from server or preference JSON, from a UserTable row,
 * or through the field-by-field constructor. setName keeps sort_key in step by deriving it from
 * the name, and setAvatar marks the avatar as changed; every constructor clears that mark through
 * _init. The static updateUserInfo sends edited profile fields to the server asynchronously and
 * reports the outcome as a BaseResponse posted on EventBus under the caller's tag, without
 * touching any User object.
 */
package com.caltenia.fun.account;

import android.database.Cursor;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.caltenia.fun.R;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.RequestBuilder;
import com.caltenia.fun.network.RequestCallBack;
import com.caltenia.fun.network.RequestInterface;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.pinyin.ChineseToPinyinHelper;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class User {
    /*
    name	string	用户名称
    avatar	string	头像地址
    uid	int64	用户ID
    eid	string	用户EID
    sex	int32	性别
    birth	string	生日
    mobile	string	手机号码
    */

    private Long uid = 0L;
    /**
     * These fields start as empty strings rather than null, so a new User() has usable defaults;
     * real_name and the flags below default to null and false.
     */
    private String eid = "";
    private String avatar = "";
    private String name = "";
    private String sort_key = "";
    private String mobile = "";
    private int sex = 0;
    private String birth = "";
    private boolean is_info_complete;
    private boolean is_weixin_binded;
    private String real_name;
    private boolean is_pay_password_setted;

    public boolean is_info_complete() {
        return is_info_complete;
    }

    public void setIs_info_complete(boolean is_info_complete) {
        this.is_info_complete = is_info_complete;
    }

    public boolean is_weixin_binded() {
        return is_weixin_binded;
    }

    public void setIs_weixin_binded(boolean is_weixin_binded) {
        this.is_weixin_binded = is_weixin_binded;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public boolean is_pay_password_setted() {
        return is_pay_password_setted;
    }

    public void setIs_pay_password_setted(boolean is_pay_password_setted) {
        this.is_pay_password_setted = is_pay_password_setted;
    }


    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getSort_key() {
        return sort_key;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean ismIsAvatarChanged() {
        return mIsAvatarChanged;
    }

    public void setmIsAvatarChanged(boolean mIsAvatarChanged) {
        this.mIsAvatarChanged = mIsAvatarChanged;
    }

    /**
     * Gson honours this annotation only when it is built with
     * excludeFieldsWithoutExposeAnnotation; the plain new Gson() in Account writes and reads this
     * field like any other.
     */
    @Expose(serialize = false)
    private boolean mIsAvatarChanged;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        // Every avatar set through here counts as changed, even a repeat of the same value, while
        // the constructors assign the field directly and leave the flag false.
        mIsAvatarChanged = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // sort_key follows the pinyin of the name, whereas the Cursor and field-by-field
        // constructors take sort_key as given.
        sort_key = ChineseToPinyinHelper.getPinyin(name);
    }


    public User() {
        // Gson uses a no-arg constructor when one exists, so deserialized users also start with
        // the flag cleared before any JSON fields overwrite it.
        _init();
    }
    /**
     * Reads the cursor's current row, so the cursor must sit on a row from a query that includes
     * every UserTable column. getColumnIndex returns -1 for a missing column, and the getter then
     * fails.
     */
    public User(Cursor cursor) {
        _init();
        uid = cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_UID));
        eid = cursor.getString(cursor.getColumnIndex(UserTable.COLUMN_EID));
        avatar = cursor.getString(cursor.getColumnIndex(UserTable.COLUMN_AVATAR));
        name = cursor.getString(cursor.getColumnIndex(UserTable.COLUMN_NAME));
        sort_key = cursor.getString(cursor.getColumnIndex(UserTable.COLUMN_SORT_KEY));
        sex = cursor.getInt(cursor.getColumnIndex(UserTable.COLUMN_SEX));
        mobile = cursor.getString(cursor.getColumnIndex(UserTable.COLUMN_MOBILE));
        birth = cursor.getString(cursor.getColumnIndex(UserTable.COLUMN_BIRTH));
    }

    public User(Long uid,
                String eid,
                String avatar,
                String name,
                String sort_key,
                String mobile,
                int sex,
                String birth)
    {
        this._init();
        this.uid = uid;
        this.eid = eid;
        this.avatar = avatar;
        this.name = name;
        this.sort_key = sort_key;
        this.mobile = mobile;
        this.sex = sex;
        this.birth = birth;
    }

    private void _init() {
        mIsAvatarChanged = false;
    }

    /**
     * All three outcomes post to the same tag. With no network, a toast is shown and a local event
     * with NETWORK_NOT_AVAILABLE is posted; a reply posts the server body as received; a transport
     * failure posts REQUEST_FAILED. Subscribers tell these apart by result_code.
     */
    public static void updateUserInfo(String name, String birth, String avatar, final int sex,  final String tag) {
        // The offline and failure paths share this one event object, and only one of them runs per
        // call.
        final BaseResponse event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> resp) {
                EventBus.getDefault().post(resp.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.UserInterface update = RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("name", name);
        paraMap.put("birth", birth);
        paraMap.put("avatar", avatar);
        // sex goes in as a boxed Integer, and all four fields are sent on every call.
        paraMap.put("sex", sex);
        Call<BaseResponse> call = update.update_user_info(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }
}
