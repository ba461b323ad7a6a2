// Stand-in for the app's API server (ConfigUtil.getApiUrl()): answers POST /api/<path> with a JSON body
// (the request's parameters + "device_info") on 127.0.0.1, from the in-memory State and seed.json.
// Every answer is HTTP 200 {"result_code", "result_msg", "data"}; paths no module answers reply 10000.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Built once per JVM by get(): the constructor loads seed.json into a State, lets each module
 * register its Handlers by path, then starts an HTTP server on a free loopback port. serve()
 * strips "/api/", treats an empty or non-object body as {}, and reads uid and signature fields
 * from device_info or from the body itself. It authenticates and runs the handler while holding
 * the State's lock, so no two requests' handlers run at once. An ApiError sets its own code, while
 * any other exception becomes 10000 with the exception text.
 */
public class ApiServer {
    public static final String SEED_FILE = "stubs/server/apistub/seed.json";

    /** An endpoint: returns the reply's data (serialized by Gson; null for none) or throws ApiError. */
    public interface Handler {
        Object handle(ApiRequest r) throws ApiError;
    }

    private static ApiServer sInstance;

    private final Gson mGson = new Gson();
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final State mState;
    private final HttpServer mHttp;

    /** The API modules, one line per area. */
    private void registerModules() {
        LoginApi.register(this);
        MineApi.register(this);
        CommentApi.register(this);
        ProfileApi.register(this);
        MatchApi.register(this);
        WalletApi.register(this);
        UploadApi.register(this);
        PublishApi.register(this);
        PlayApi.register(this);
    }

    /** the one server of this JVM, started on first use; sets System property "api.url" */
    public static synchronized ApiServer get() {
        if (sInstance == null) {
            try {
                sInstance = new ApiServer();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sInstance;
    }

    private ApiServer() throws IOException {
        String seed = new String(Files.readAllBytes(Path.of(SEED_FILE)), StandardCharsets.UTF_8);
        mState = new State(JsonParser.parseString(seed).getAsJsonObject());
        registerModules();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/api/", this::serve);
        mHttp.createContext("/download/", ex -> LoginApi.download(mState, ex));
        mHttp.createContext(UploadApi.PATH, UploadApi::serveFile);
        mHttp.start();
        System.setProperty("api.url", url());
        System.out.println("[api] listening on " + url());
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/api/";
    }

    public State state() {
        return mState;
    }

    /** the last login SMS code sent to mobile (null if none) */
    public String smsCode(String mobile) {
        return mState.smsCode(mobile);
    }

    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply = new JsonObject();
        String who = "";
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            JsonObject di = body.has("device_info") && body.get("device_info").isJsonObject()
                    ? body.getAsJsonObject("device_info") : body;
            Object data;
            synchronized (mState) {
                long uid = di.has("uid") && !di.get("uid").isJsonNull() ? di.get("uid").getAsLong() : 0;
                int auth = uid == 0 ? ApiError.ERR_TOKEN_INVALID
                        : mState.authenticate(uid, str(di, "random"), str(di, "timestamp"), str(di, "signature"));
                who = " uid=" + uid + (uid != 0 && auth != 0 ? "(auth " + auth + ")" : "");
                Handler h = mRoutes.get(path);
                if (h == null) throw new ApiError(ApiError.ERR_DEFAULT, "接口未实现: " + path);
                data = h.handle(new ApiRequest(path, body, di, auth == 0 ? mState.user(uid) : null, auth));
            }
            reply.addProperty("result_code", 0);
            reply.addProperty("result_msg", "");
            if (data != null) reply.add("data", mGson.toJsonTree(data));
        } catch (ApiError e) {
            reply.addProperty("result_code", e.code);
            reply.addProperty("result_msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply.addProperty("result_code", ApiError.ERR_DEFAULT);
            reply.addProperty("result_msg", "服务器错误: " + e);
        }
        System.out.println("[api] " + ex.getRequestMethod() + " " + path + who + " -> "
                + reply.get("result_code").getAsInt() + " " + reply.get("result_msg").getAsString());
        byte[] out = mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
