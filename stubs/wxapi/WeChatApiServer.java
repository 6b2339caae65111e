package wxapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for WeChat's web API (https://api.weixin.qq.com, a sign-in service that can't be had
 * here): an HTTP server on 127.0.0.1 that keeps its codes and tokens in memory, for one WeChat user.
 * It answers /sns/oauth2/access_token, /sns/auth, /sns/oauth2/refresh_token and /sns/userinfo with
 * JSON as UTF-8 bytes, under a Content-Type that names no charset. NetworkUtil is pointed at it by
 * the system property "wxapi.base" (see baseUrl()).
 */
public class WeChatApiServer {

    private static final String NICKNAME = "小明";

    private final HttpServer mServer;
    private final Set<String> mUsedCodes = new HashSet<>();
    /** access token and refresh token, each to its openid */
    private final Map<String, String> mAccessTokens = new HashMap<>();
    private final Map<String, String> mRefreshTokens = new HashMap<>();
    private final String mOpenId = "o" + UUID.randomUUID().toString().replace("-", "");

    public WeChatApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/sns/", this::handle);
        mServer.start();
    }

    /** The base URL that replaces https://api.weixin.qq.com. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "/sns/oauth2/access_token": {
                String code = query.get("code");
                // Only the code is checked. The appid, secret and grant_type that WeChat requires
                // and verifies are ignored here.
                if (code == null || !mUsedCodes.add(code)) return error(40163, "code been used");
                return tokens(mOpenId);
            }
            case "/sns/auth":
                // Only the access token is checked. The openid that WeChat also matches against it
                // is ignored here.
                return mAccessTokens.containsKey(query.get("access_token")) ? error(0, "ok") : error(40001, "invalid credential");
            case "/sns/oauth2/refresh_token": {
                String openId = mRefreshTokens.remove(query.get("refresh_token"));
                return openId == null ? error(40030, "invalid refresh_token") : tokens(openId);
            }
            case "/sns/userinfo": {
                String openId = mAccessTokens.get(query.get("access_token"));
                if (openId == null || !openId.equals(query.get("openid"))) return error(40001, "invalid credential");
                // Only openid, nickname and sex come back, while WeChat's reply also carries
                // fields such as country and headimgurl.
                return new JSONObject().put("openid", openId).put("nickname", NICKNAME).put("sex", 0);
            }
            default:
                return error(-1, "unknown api " + path);
        }
    }

    private JSONObject tokens(String openId) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mAccessTokens.put(access, openId);
        mRefreshTokens.put(refresh, openId);
        // expires_in says 7200 seconds, but unlike WeChat's tokens these never expire. They stay
        // valid for as long as this server runs.
        return new JSONObject().put("access_token", access).put("expires_in", 7200)
                .put("refresh_token", refresh).put("openid", openId).put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }
}
