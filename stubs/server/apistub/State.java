// Stand-in for the app's API server (see ApiServer): the in-memory state its endpoints share.
// Each area adds its own entities here (a small class + a map), e.g. matches, comments, wallet.
// ApiServer runs every handler while holding this object's lock; methods a test calls are synchronized.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {
    public static final String SMS_LOGIN = "login";
    public static final String SMS_BIND = "bind";
    public static final String SMS_RESET = "reset";
    public static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    /** A user. Non-transient fields are the User JSON the app reads (account/User.java); transient ones stay here. */
    public static class User {
        public long uid;
        public String eid = "";
        public String avatar = "";
        public String name = "";
        public String sort_key = "";
        public String mobile = "";
        public int sex = 0;
        public String birth = "";
        public boolean is_info_complete;
        public boolean is_weixin_binded;
        public String real_name = "";
        public boolean is_pay_password_setted;

        public transient String weixin_openid;
        public transient String push_id = "";
        /** a disabled account: its requests answer 10003 */
        public transient boolean disabled;
    }

    /** A token issued by a login. A newer login of the same user marks the older one replaced. */
    public static class Token {
        public final String token;
        public final long uid;
        public final long expireAtMillis;
        public boolean replaced;

        Token(String token, long uid, long expireAtMillis) {
            this.token = token;
            this.uid = uid;
            this.expireAtMillis = expireAtMillis;
        }
    }

    public final JsonObject seed;
    /** matches, questions, prizes, orders, wallet and points (shared by several areas) */
    public final Model model = new Model();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    /** comments, notices and reports (CommentApi) */
    public final CommentApi.Board comments = new CommentApi.Board();
    /** purpose + ":" + mobile -> the last code sent */
    private final Map<String, String> mSmsCodes = new HashMap<>();
    /** WeChat sign-in code -> the openid of the WeChat account it was handed to (see weixinOpenid) */
    private final Map<String, String> mWeixinCodes = new HashMap<>();
    /** uid -> the bank card bound by wallet/bind_bank_card (WalletApi) */
    public final Map<Long, WalletApi.BankCard> bankCards = new HashMap<>();
    /** what users sent through feedback/add (MineApi) */
    public final List<MineApi.Feedback> feedback = new ArrayList<>();
    private final Random mRandom = new SecureRandom();
    private long mNextId = 10000;

    State(JsonObject seed) {
        this.seed = seed;
        // the seed's question repositories: options get the ids A, B, C ...
        for (JsonElement repos : seed.getAsJsonArray("question_repos")) {
            for (JsonElement e : repos.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                Model.Question question = new Model.Question();
                question.id = nextId();
                question.repos_id = repos.getAsJsonObject().get("repos_id").getAsLong();
                question.stem = q.get("stem").getAsString();
                for (JsonElement o : q.getAsJsonArray("options")) {
                    question.options.add(new String[]{String.valueOf((char) ('A' + question.options.size())), o.getAsString()});
                }
                question.answer = q.get("answer").getAsString();
                question.multi = question.answer.length() > 1;
                model.questions.put(question.id, question);
            }
        }
    }

    /** a new id, unique across all entities */
    public synchronized long nextId() {
        return ++mNextId;
    }

    public synchronized User user(long uid) {
        return users.get(uid);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    /** a new user with no profile yet */
    public synchronized User newUser() {
        User u = new User();
        u.uid = nextId();
        u.eid = "E" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    /** issues the user's one valid token; older tokens of the user are replaced (-> 10002) */
    public synchronized Token issueToken(User u) {
        for (Token t : tokens.values()) {
            if (t.uid == u.uid) t.replaced = true;
        }
        String token = new BigInteger(128, mRandom).toString(16);
        Token t = new Token(token, u.uid, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        tokens.put(token, t);
        return t;
    }

    /**
     * Checks a caller's uid and signature = md5(random + token + timestamp) against the tokens issued to that user:
     * 0 when it was signed with the valid token, 10002 with a replaced one, 10003 disabled, else 10001.
     */
    synchronized int authenticate(long uid, String random, String timestamp, String signature) {
        User u = users.get(uid);
        if (u == null || signature == null) return ApiError.ERR_TOKEN_INVALID;
        for (Token t : tokens.values()) {
            if (t.uid != uid || !md5(random + t.token + timestamp).equalsIgnoreCase(signature)) continue;
            if (t.replaced) return ApiError.ERR_DOUBLE_LOGIN;
            if (t.expireAtMillis < System.currentTimeMillis()) return ApiError.ERR_TOKEN_INVALID;
            return u.disabled ? ApiError.ERR_ACCOUNT_EXCEPTION : 0;
        }
        return ApiError.ERR_TOKEN_INVALID;
    }

    /** a new random 6-digit code for (mobile, purpose), logged as the SMS would deliver it */
    public synchronized String newSmsCode(String mobile, String purpose) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(purpose + ":" + mobile, code);
        System.out.println("[api] SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** the last login code sent to mobile, or null */
    public synchronized String smsCode(String mobile) {
        return smsCode(mobile, SMS_LOGIN);
    }

    public synchronized String smsCode(String mobile, String purpose) {
        return mSmsCodes.get(purpose + ":" + mobile);
    }

    /** true when code is the one sent for (mobile, purpose); a matching code is used up */
    public synchronized boolean useSmsCode(String mobile, String purpose, String code) {
        String key = purpose + ":" + mobile;
        if (code == null || !code.equals(mSmsCodes.get(key))) return false;
        mSmsCodes.remove(key);
        return true;
    }

    /** plays WeChat's server answering which WeChat account signed in with code (a test names it before the app sends it) */
    public synchronized void setWeixinCode(String code, String openid) {
        mWeixinCodes.put(code, openid);
    }

    /**
     * The openid of the WeChat account that a sign-in code (login/weixin, user/bind_weixin) was handed to: the one a test
     * named with setWeixinCode, else the account that the code names (account + "." + a random part): "o" + md5(account).
     */
    public synchronized String weixinOpenid(String code) {
        String openid = mWeixinCodes.get(code);
        int dot = code.lastIndexOf('.');
        return openid != null ? openid : "o" + md5(dot < 0 ? code : code.substring(0, dot));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
