/*
 * Shows the signed-in user's profile and lets each row be edited, either in place or by launching
 * another screen. Edits on this screen (sex, birthday, avatar) are sent with User.updateUserInfo
 * under an EventBus tag, and the matching @Subscriber method updates mUser only when the response
 * code is OK. The values waiting for that reply live in the fields sex, birth and url. An avatar
 * goes through several hops: picture selection, then the OSS token request, then the image upload,
 * then the profile update. Each hop posts its result on its own tag and so starts the next.
 * EventBus is registered only between onStart and onStop, so replies that arrive while the screen
 * is stopped are not delivered here.
 */
package com.caltenia.fun.activity.myfragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.SettingPasswordActivity;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.DatePickerDialogFragment;
import com.caltenia.fun.dialog.LoadingDialog;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UploadImageRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.view.PictureSelectorConfig;
import com.caltenia.fun.wxapi.WxPresenter;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 *@desc 个人信息页面
 */

public class UserProfileActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the log tag and also as the EventBus tag handed to the date picker, which is why
     * onDateSelected subscribes on TAG.
     */
    private static final String TAG="UserProfileActivity";
    private static final String ARG_USER_HEAD_IMAGE_GET_OSS_TOKEN="ARG_USER_HEAD_IMAGE_GET_OSS_TOKEN";
    private static final String ARG_USER_HEAD_IMAGE_UPLOAD_IS_SUCCESS="ARG_USER_HEAD_IMAGE_UPLOAD_IS_SUCCESS";
    private static final String ARG_UPDATE_USER_SEX="ARG_UPDATE_USER_SEX";
    private static final String ARG_UPDATE_USER_BIRTH="ARG_UPDATE_USER_BIRTH";
    private static final String ARG_UPDATE_USER_AVATAR="ARG_UPDATE_USER_AVATAR";
    /**
     * These are compared against mUser.getSex() and also sent to the server as the sex value.
     */
    public static final int ARG_SEX_MAN=1;
    public static final int ARG_SEX_WOMAN=2;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * row to refresh.
     */
    private static final int ARG_NICK_NAME_FOR_RESULT=0;
    public static final int ARG_BIND_MOBILE_FOR_RESULT=1;
    private static final int ARG_SET_USER_PAY_PASSWORD_RESULT=2;
    private static final int ARG_EDIT_REAL_NAME_RESULT=3;
    @Id
    private LinearLayout llEditHeadImage;
    @Id
    private RoundedImageView ivEditImage;
    @Id
    private LinearLayout llEditUserName,llEditUserSex,llEditUserBirthday,llEditMobile,llEditPayPassword,llBindWX,llEditRealName;
    @Id
    private View paddingView;
    @Id
    private TextView tvUserName,tvUserSex,tvUserBirthday,tvMobile,tvUserPayPassword,tvUserAccount,tvBindWX,tvRealName;
    /**
     * The sex picked in the dialog, held until updateUserSex sees an OK response and copies it
     * into mUser.
     */
    private int sex=ARG_SEX_MAN;
    private User mUser;
    /**
     * birth and url hold the values waiting to be confirmed, as sex does. imgServer comes from the
     * token reply and is the prefix for the uploaded object key. localAvatarPath is the file that
     * gets uploaded once a token arrives.
     */
    private String birth,url,imgServer,localAvatarPath;
    /**
     * Replaced with a new instance each time showLoadingDialog runs; onRestart and the "not
     * installed" branches dismiss the latest one.
     */
    private LoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ToolBarUtil.setToolBar(this);
        // init must run before the listeners are set, because it fills mUser, which the click
        // handlers read.
        init();
        setClickListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens here and is undone in onStop, so every @Subscriber method only
        // fires while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化页面显示数据
     */
    private void init() {
        //初始化顶部标题与状态栏的间距
        ViewGroup.LayoutParams params=paddingView.getLayoutParams();
        // Sizes the spacer to the status bar height so the title is not drawn under it.
        params.height= CommonUtil.getStatusBarHeight();

        //初始化头像用户名电话
        mUser= MyApplication.getInstance().getAccount().getCurrentUser();
        // Reads the current user from the application account on every call, so calling it again
        // from onRestart picks up changes made by other screens.
        CommonUtil.loadImage(ivEditImage,mUser.getAvatar(),"");
        tvUserName.setText(mUser.getName());
        // Only whether a real name exists is shown, never the name itself.
        if (mUser.getReal_name().isEmpty()){
            tvRealName.setText(R.string.not_input);
        } else {
            tvRealName.setText(R.string.have_input);
        }
        tvMobile.setText(mUser.getMobile());

        //初始化绑定微信页面
        if (mUser.is_weixin_binded()) {
            tvBindWX.setText(R.string.have_bind);
        } else {
            tvBindWX.setText(R.string.not_bind);
        }

        //初始化设置密码页面
        if (mUser.is_pay_password_setted()) {
            tvUserPayPassword.setText(R.string.have_set);
        } else {
            tvUserPayPassword.setText(R.string.not_set);
        }

        //初始化性别布局
        if (ARG_SEX_MAN == mUser.getSex()) {
            // Any sex value other than 1 or 2 falls through to the literal unknown text below.
            tvUserSex.setText(getResources().getString(R.string.man));
        } else if (ARG_SEX_WOMAN == mUser.getSex()) {
            tvUserSex.setText(getResources().getString(R.string.woman));
        } else {
            tvUserSex.setText("未知");
        }

        //设置生日与帐号
        tvUserBirthday.setText(mUser.getBirth());
        tvUserAccount.setText(mUser.getMobile());
    }

    /**
     * Every row routes to the single onClick below, which picks the action by view id.
     */
    private void setClickListener() {
        llEditUserName.setOnClickListener(this);
        llEditUserSex.setOnClickListener(this);
        llEditUserBirthday.setOnClickListener(this);
        llEditHeadImage.setOnClickListener(this);
        llEditMobile.setOnClickListener(this);
        llEditPayPassword.setOnClickListener(this);
        llEditRealName.setOnClickListener(this);
        llBindWX.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llEditUserBirthday://编辑生日
                // The picker is created with TAG, so the chosen date comes back through
                // onDateSelected.
                DialogFragment newFragment = DatePickerDialogFragment.newInstance(mUser.getBirth(),TAG);
                newFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.llEditHeadImage://编辑头像
                // The picked image comes back through onActivityResult under the picture
                // selector's request code.
                this.selectPic();
                break;
            case R.id.llEditUserName://编辑昵称
                Intent intentUserName=new Intent(this, EditNickNameActivity.class);
                intentUserName.putExtra("ARG_NICK_NAME",mUser.getName());
                // EditNickNameActivity serves both the nickname and the real-name rows; the
                // ARG_EDIT_NAME extra tells it which one it is editing.
                intentUserName.putExtra("ARG_EDIT_NAME",EditNickNameActivity.ARG_EDIT_NICK_NAME);
                startActivityForResult(intentUserName,ARG_NICK_NAME_FOR_RESULT);
                break;
            case R.id.llEditRealName://编辑真实姓名
                Intent intentRealName=new Intent(this, EditNickNameActivity.class);
                intentRealName.putExtra("ARG_NICK_NAME",mUser.getReal_name());
                intentRealName.putExtra("ARG_EDIT_NAME",EditNickNameActivity.ARG_EDIT_REAL_NAME);
                startActivityForResult(intentRealName,ARG_EDIT_REAL_NAME_RESULT);
                break;
            case R.id.llEditMobile://更改绑定手机
                Intent intent=new Intent(this,BoundMobileActivity.class);
                intent.putExtra("ARG_MOBILE",mUser.getMobile());
                startActivityForResult(intent,ARG_BIND_MOBILE_FOR_RESULT);
                break;
            case R.id.llBindWX:
                // The loading dialog stays up while the WeChat login runs; it is dismissed in
                // onRestart when this screen comes back, or right away if WeChat is not installed.
                showLoadingDialog();
                //绑定微信
                WxPresenter wxPresenter=new WxPresenter(this);
                if (wxPresenter.isWXAppInstalled()){
                    wxPresenter.login(true);
                } else {
                    Toast.makeText(this,R.string.install_wx,Toast.LENGTH_LONG).show();
                    mLoadingDialog.dismiss();
                }
                break;
            case R.id.llEditPayPassword://设置支付密码
                Intent intentPayPassword=new Intent(this,SettingPasswordActivity.class);
                startActivityForResult(intentPayPassword,ARG_SET_USER_PAY_PASSWORD_RESULT);
                break;
            case R.id.llEditUserSex://编辑性别
                showDialogSexSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog each time, overwriting mLoadingDialog, then shows it with the WeChat
     * start message and blocks outside-touch dismissal.
     */
    private void showLoadingDialog(){
        mLoadingDialog=new LoadingDialog(this);
        mLoadingDialog.show();
        mLoadingDialog.setTipInfo(getResources().getString(R.string.start_wx));
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Null only when no WeChat binding has been started since the activity was created.
        if (mLoadingDialog!=null){
            mLoadingDialog.dismiss();
        }

        // Reloads every row from the current user, so results from other screens show up even
        // without onActivityResult.
        init();
        Log.d(TAG,"isRebindingWeiXin = "+ResponseBean.isRebindingWeiXin);
        // A non-null value is shown as the prompt text asking whether to bind WeChat again.
        if(ResponseBean.isRebindingWeiXin!=null){
            showDialog(ResponseBean.isRebindingWeiXin);
        }
    }

    private void showDialog(String content){
        // Cancel clears the shared flag so the prompt does not come back on the next restart;
        // confirm runs the same binding steps as the llBindWX row.
        final SelectDialog dialog = SelectDialog.showDialog(this);
        dialog.setDescription(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getCancel().setTextColor(getResources().getColor(R.color.app_font_black_2));
        dialog.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResponseBean.isRebindingWeiXin=null;
                dialog.dismiss();
            }
        });

        TextView tvConfirm=dialog.getConfirm();
        tvConfirm.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the llBindWX branch of onClick, using the outer activity as the context.
                showLoadingDialog();
                //绑定微信
                WxPresenter wxPresenter=new WxPresenter(UserProfileActivity.this);
                if (wxPresenter.isWXAppInstalled()){
                    wxPresenter.login(true);
                } else {
                    Toast.makeText(UserProfileActivity.this,R.string.install_wx,Toast.LENGTH_LONG).show();
                    mLoadingDialog.dismiss();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"lz requestCode = " + requestCode + " resultCode = " + resultCode + " data = "+ data);
        // Each case refreshes one row and only acts when the result is RESULT_OK. The name and
        // mobile cases also need the returned Intent, because the new value comes from its extras.
        switch (requestCode){
            case ARG_NICK_NAME_FOR_RESULT:
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        String nickName = data.getStringExtra("ARG_NICK_NAME");
                        Log.d(TAG, "nickName = " + nickName);
                        tvUserName.setText(nickName);
                    }
                }
                break;
            case ARG_BIND_MOBILE_FOR_RESULT:
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        String mobile = data.getStringExtra("ARG_MOBILE");
                        tvMobile.setText(mobile);
                    }
                }
                break;
            // The images picked with the picture selector come back under this request code and
            // are read with PictureSelector.obtainMultipleResult.
            case 188://图片选择返回
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        // Starts the avatar chain: this leads to the token request, whose reply
                        // arrives in getOssToken.
                        uploadAvatar(PictureSelector.obtainMultipleResult(data));
                    }
                }
                break;
            case ARG_SET_USER_PAY_PASSWORD_RESULT:
                if (RESULT_OK == resultCode){
                    tvUserPayPassword.setText(R.string.have_set);
                }
                break;
            case ARG_EDIT_REAL_NAME_RESULT:
                if (RESULT_OK == resultCode){
                    tvRealName.setText(R.string.have_input);
                }
            default:
                break;
        }
        // Calling super after the switch lets the base classes still see every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(List<LocalMedia> picList) {
        // Keeps the compress path of the last compressed item. If no item is compressed,
        // localAvatarPath keeps whatever it held before.
        for (LocalMedia localMedia : picList) {
            if (localMedia.isCompressed()) {
                localAvatarPath=localMedia.getCompressPath();
            }
        }
        // Only asks for the token here; the upload itself waits for the reply on
        // ARG_USER_HEAD_IMAGE_GET_OSS_TOKEN.
        UploadImageRequest.getOssToken(ARG_USER_HEAD_IMAGE_GET_OSS_TOKEN);
    }

    /**
     * 显示编辑用户性别选择
     */
    private void showDialogSexSelect(){
        // A dialog pinned to the bottom and stretched to full width, reusing the edit_dialog
        // layout's top and center rows as the two sex options.
        final Dialog dialog=new Dialog(this,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.edit_dialog);
        Window dialogWindow=dialog.getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        TextView man= (TextView) dialog.findViewById(R.id.tvTop);
        man.setText(R.string.man);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvUserSex.setText(R.string.man);
                // Only the sex argument carries data; name, birth and avatar are passed as empty
                // strings. The reply lands in updateUserSex.
                User.updateUserInfo("","","",
                        ARG_SEX_MAN,ARG_UPDATE_USER_SEX);
                // Recorded here so that updateUserSex can write it into mUser once the server
                // confirms.
                UserProfileActivity.this.sex=ARG_SEX_MAN;
                dialog.dismiss();
            }
        });
        TextView woman= (TextView) dialog.findViewById(R.id.tvCenter);
        woman.setText(R.string.woman);
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvUserSex.setText(R.string.woman);
                User.updateUserInfo("","","",
                        ARG_SEX_WOMAN,ARG_UPDATE_USER_SEX);
                UserProfileActivity.this.sex=ARG_SEX_WOMAN;
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Receives the date string the picker posts with TAG.
     */
    @Subscriber(tag = TAG)
    public void onDateSelected(String date) {
        Log.d(TAG, "birthday = " + date);
        // Held in birth until updateUserBirth confirms success and copies it into mUser.
        birth=date;
        tvUserBirthday.setText(date);
        // The user's own sex is sent along, so the birthday leaves it as it is. The tag given here
        // is the one updateUserBirth listens on.
        User.updateUserInfo("", date, "",
                mUser.getSex(),ARG_UPDATE_USER_BIRTH);
    }

    /**
     * 选择上传图片
     */
    private void selectPic(){
        // The picker's result returns through onActivityResult.
        PictureSelectorConfig.initSingleConfig(this);
    }

    /**
     * 请求更新用户性别
     */
    @Subscriber(tag = ARG_UPDATE_USER_SEX)
    private void updateUserSex(BaseResponse result){
        Log.d(TAG,"resultCode = "+result.result_code);
        // On success the pending sex goes into mUser; on failure the server message is shown, and
        // the label keeps the value set when the choice was made.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK){
            CommonUtil.showToast(R.string.user_info_save_success,Toast.LENGTH_SHORT);
            mUser.setSex(sex);
        } else {
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
    }

    /**
     * 请求更新用户生日
     */
    @Subscriber(tag = ARG_UPDATE_USER_BIRTH)
    private void updateUserBirth(BaseResponse result){
        Log.d(TAG,"resultCode = "+result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK){
            CommonUtil.showToast(R.string.user_info_save_success,Toast.LENGTH_SHORT);
            // Copies in the birth value saved by onDateSelected, which is the last date picked.
            mUser.setBirth(birth);
        } else {
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
    }

    /**
     * 请求获取上传到OSS所需的令牌
     */
    @Subscriber(tag = ARG_USER_HEAD_IMAGE_GET_OSS_TOKEN)
    private void getOssToken(BaseResponse<ResponseBean.GetOssToken> result){
        Log.d(TAG,"resultCode = "+result.result_code);
        // When the code is not OK, nothing happens: there is no toast and no upload.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK){
            String bucketName=result.data.bucket;
            String endpoint=result.data.endpoint;
            imgServer=result.data.img_server;
            String callback=result.data.callback;
            int destinationNum=0;

            // Uploads localAvatarPath with the returned endpoint, bucket and callback. The outcome
            // comes back on ARG_USER_HEAD_IMAGE_UPLOAD_IS_SUCCESS to isSuccess.
            CommonUtil.uploadImage(endpoint,bucketName,localAvatarPath,callback,destinationNum,
                    ARG_USER_HEAD_IMAGE_UPLOAD_IS_SUCCESS);
        }
    }

    @Subscriber(tag = ARG_USER_HEAD_IMAGE_UPLOAD_IS_SUCCESS)
    private void isSuccess(CommonUtil.UpLoadImageResult result){
        if (result.isSuccess){
            // The public address is the server prefix from the token reply joined to the object
            // key. For example, prefix "img/" and key "a.jpg" give "img/a.jpg".
            url=imgServer+result.objectKey;
            Log.d(TAG,"url = "+url+" objectKey = "+result.objectKey);

            //更新用户头像
            User.updateUserInfo(mUser.getName(),mUser.getBirth(),url,mUser.getSex(),ARG_UPDATE_USER_AVATAR);
            // The new image is shown right away, before the profile update is confirmed; mUser
            // itself changes only in updateUserAvatar.
            CommonUtil.loadImage(ivEditImage,url,"");
        } else {
            CommonUtil.showToast("头像保存失败！", Toast.LENGTH_LONG);
        }
    }

    @Subscriber(tag = ARG_UPDATE_USER_AVATAR)
    private void updateUserAvatar(BaseResponse result){
        Log.d(TAG,"resultCode = "+result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK){
            CommonUtil.showToast(R.string.user_info_save_success,Toast.LENGTH_SHORT);
            // Stores the url built in isSuccess. A failure leaves mUser's old avatar, even though
            // the view already shows the new one.
            mUser.setAvatar(url);
        } else {
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
    }
}
