// Stand-in for the app's API server (see ApiServer): an error answer, sent as result_code + result_msg.
package apistub;

public class ApiError extends Exception {
    public static final int ERR_DEFAULT = 10000;
    public static final int ERR_TOKEN_INVALID = 10001;
    public static final int ERR_DOUBLE_LOGIN = 10002;
    public static final int ERR_ACCOUNT_EXCEPTION = 10003;
    /** 验证码错误 (the code user/check_paypass_captcha answers for a wrong code) */
    public static final int ERR_VERIFY_CODE = 24;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
