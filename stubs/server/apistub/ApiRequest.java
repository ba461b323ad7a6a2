// Stand-in for the app's API server (see ApiServer): one request - its JSON body, the caller and typed params.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApiRequest {
    public final String path;
    /** the whole body: the request's parameters at top level, plus "device_info" */
    public final JsonObject body;
    /** body.device_info (the body itself if it has none) */
    public final JsonObject deviceInfo;
    private final State.User mUser;
    private final int mAuthError;

    ApiRequest(String path, JsonObject body, JsonObject deviceInfo, State.User user, int authError) {
        this.path = path;
        this.body = body;
        this.deviceInfo = deviceInfo;
        this.mUser = user;
        this.mAuthError = authError;
    }

    /** the signed-in caller, or null (logged out, or a bad/old token) */
    public State.User user() {
        return mUser;
    }

    /** the signed-in caller; otherwise fails with 10001 (10002 for a token replaced by a newer login, 10003 disabled) */
    public State.User requireUser() throws ApiError {
        if (mUser != null) return mUser;
        if (mAuthError == ApiError.ERR_DOUBLE_LOGIN) throw new ApiError(mAuthError, "账号已在其他设备登录");
        if (mAuthError == ApiError.ERR_ACCOUNT_EXCEPTION) throw new ApiError(mAuthError, "账号异常");
        throw new ApiError(ApiError.ERR_TOKEN_INVALID, "登录已失效，请重新登录");
    }

    public boolean has(String name) {
        JsonElement e = body.get(name);
        return e != null && !e.isJsonNull();
    }

    public JsonElement json(String name) {
        return has(name) ? body.get(name) : null;
    }

    /** a string param, or null when absent */
    public String str(String name) {
        return has(name) ? body.get(name).getAsString() : null;
    }

    public String str(String name, String def) {
        return has(name) ? body.get(name).getAsString() : def;
    }

    /** a string param that must be present and not empty, else 10000 */
    public String needStr(String name) throws ApiError {
        String v = str(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(ApiError.ERR_DEFAULT, "缺少参数 " + name);
        return v.trim();
    }

    public long lng(String name, long def) {
        return has(name) ? body.get(name).getAsLong() : def;
    }

    public int integer(String name, int def) {
        return has(name) ? body.get(name).getAsInt() : def;
    }

    /** JSON true/false, or 1/0, "1"/"true" */
    public boolean bool(String name) {
        if (!has(name)) return false;
        String v = body.get(name).getAsString();
        return v.equals("true") || v.equals("1");
    }
}
