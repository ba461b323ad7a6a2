// Stand-in for the app's upload service: accredit/get_oss_token (the temporary storage credentials) and the
// object storage itself (Aliyun OSS in production), served by ApiServer under /oss/: CommonUtil.uploadImage
// PUTs a file to <endpoint>/<bucket>/<objectKey>, and a GET of img_server + objectKey serves it back.
package apistub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UploadApi {
    static final String PATH = "/oss/";
    static final String BUCKET = "fun";
    private static final long TOKEN_LIFETIME_MILLIS = 3600 * 1000L;

    /** "<bucket>/<objectKey>" -> the stored file */
    private static final Map<String, byte[]> sObjects = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    static void register(ApiServer s) {
        try {
            // the operator's share picture (seed.json's share configs name it as /oss/fun/share.png)
            sObjects.put(BUCKET + "/share.png", Files.readAllBytes(Path.of("stubs/server/apistub/share.png")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.route("accredit/get_oss_token", r -> {
            r.requireUser();
            String base = s.url().substring(0, s.url().length() - "/api/".length()) + PATH;
            Map<String, Object> d = new HashMap<>();
            d.put("security_token", new BigInteger(128, sRandom).toString(16));
            d.put("access_key_id", "STS." + new BigInteger(64, sRandom).toString(16));
            d.put("access_key_secret", new BigInteger(128, sRandom).toString(16));
            d.put("expiration", Model.time(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
            d.put("bucket", BUCKET);
            d.put("endpoint", base.substring(0, base.length() - 1));
            d.put("callback", "");
            d.put("img_server", base + BUCKET + "/");
            return d;
        });
    }

    /** PUT stores the body under its path; GET answers it (404 when nothing was stored there). */
    static void serveFile(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(PATH.length());
        byte[] out = new byte[0];
        int status;
        if ("PUT".equals(ex.getRequestMethod()) && key.startsWith(BUCKET + "/") && key.length() > BUCKET.length() + 1) {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (sObjects) {
                sObjects.put(key, body);
            }
            status = 200;
        } else if ("GET".equals(ex.getRequestMethod())) {
            byte[] stored;
            synchronized (sObjects) {
                stored = sObjects.get(key);
            }
            status = stored == null ? 404 : 200;
            if (stored != null) out = stored;
        } else {
            status = 400;
        }
        System.out.println("[oss] " + ex.getRequestMethod() + " " + key + " -> " + status + " (" + out.length + " bytes)");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** the file stored at an image URL (img_server + objectKey), or null */
    public static byte[] stored(String url) {
        int at = url.indexOf(PATH);
        synchronized (sObjects) {
            return at < 0 ? null : sObjects.get(url.substring(at + PATH.length()));
        }
    }
}
