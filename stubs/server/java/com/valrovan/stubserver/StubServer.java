// Stand-in for the SDK backend (the fusion server the SDK reaches through ZhitouHost), for runs and tests.
package com.valrovan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.zhitou.common.ZhitouHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the SDK backend (the fusion server behind ZhitouHost: init, login, order,
 * order status, online time / anti-addiction, redirect, red packets, picture popups, role and
 * push reports, update checks, PC/QR login, event stats and the zhitou purchase judge).
 * It binds 127.0.0.1 on a free port, registers itself as ZhitouHost "local", answers every
 * call from the form fields it receives and keeps users, orders, tokens, codes and online time
 * in memory. Tests steer the backend-side settings with set(key, value), pay an order with
 * markPaid(orderId) and read what the SDK sent with requests(path).
 */
public class StubServer {

    public static final String HOST_KEY = "local";

    private static final int RET_MISSING = 1001;  // a required field is empty or invalid
    private static final int RET_NOT_FOUND = 1002; // unknown order / token
    private static final int RET_REJECTED = 1003;  // wrong app key

    private static final String SDK_SCHEME = "lnSdkUrl://"; // the SDK's own pages, answered with this backend's

    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        String[] pairs = {
                "login_notice", "", "pay_notice", "", "is_open_login", "0", "is_open_pay", "0",
                "alive", "60", "anti_addiction", "0", "record_number", "", "record_number_url", "",
                "is_vertify", "0", "vertify_key", "", "h5_url", "", "is_scan", "0",
                "protocal_version", "", "protocal_url", "", "app_key", "",
                "latest_version", "", "update_url", "", "update_desc", "", "replace_md5", "",
                "is_allow_online", "1", "online_type", "0", "cert_msg", "", "limit_time", "0",
                "pic_popups", "", "rebate_open", "1", "rebate_rewards", "", "rebate_url", "",
                "judge_pending", "0", "zhitou_ticket", "YOUR_TICKET"};
        for (int i = 0; i < pairs.length; i += 2) {
            DEFAULTS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final ZhitouHost.Host host;

    // all state below is guarded by this
    private final Map<String, String> settings = new HashMap<>(DEFAULTS);
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Set<String> users = new HashSet<>();
    private final Set<String> rebateTks = new HashSet<>();
    private final Set<String> judgedOrders = new HashSet<>();
    private final Set<String> qrCodes = new HashSet<>(); // issued PC login codes not yet verified
    private final Map<String, Long> onlineSeconds = new HashMap<>();
    private final Map<String, String> mutedPopups = new HashMap<>(); // rule|user -> day or "forever"
    private int counter;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        host = new ZhitouHost.Host("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the backend and registers it as ZhitouHost "local" (channel.properties ln_host=local).
     */
    public static StubServer start() {
        StubServer stub;
        try {
            stub = new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException("stub server cannot bind 127.0.0.1", e);
        }
        stub.server.start();
        ZhitouHost.HOSTS.put(HOST_KEY, stub.host);
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        ZhitouHost.HOSTS.remove(HOST_KEY, host);
    }

    public String url() {
        return host.url;
    }

    /** A backend-side setting (see DEFAULTS for the keys); null restores the default. */
    public synchronized void set(String key, String value) {
        if (!DEFAULTS.containsKey(key)) {
            throw new IllegalArgumentException("unknown setting " + key);
        }
        settings.put(key, value == null ? DEFAULTS.get(key) : value);
    }

    /** Marks an order paid and delivered, by the server order id or the game's order id. */
    public synchronized boolean markPaid(String orderId) {
        boolean found = false;
        for (JsonObject order : orders.values()) {
            if (orderId.equals(order.get("order_id").getAsString()) || orderId.equals(order.get("cp_order_id").getAsString())) {
                order.addProperty("pay_status", 1);
                order.addProperty("send_status", 1);
                found = true;
            }
        }
        return found;
    }

    /** The forms received on path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = received.get(path);
        List<Map<String, String>> copy = new ArrayList<>();
        if (list != null) {
            for (Map<String, String> form : list) {
                copy.add(new LinkedHashMap<>(form));
            }
        }
        return copy;
    }

    // ---------------------------------------------------------------- http

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/h5/")) {
                reply(exchange, 200, "text/html", "<html><head><title>" + path + "</title></head><body>"
                        + path + "</body></html>");
                return;
            }
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            JsonObject answer = handle(path, form, remote);
            if (answer == null) {
                JsonObject missing = new JsonObject();
                missing.addProperty("ret", 404);
                missing.addProperty("msg", "no such api " + path);
                reply(exchange, 404, "application/json", gson.toJson(missing));
            } else {
                reply(exchange, 200, "application/json", gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "application/json", "{\"ret\":500,\"msg\":\"server error\"}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String encoded) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    // ---------------------------------------------------------------- the backend

    /** A refused call: ret (or zhitou code) and message. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private synchronized JsonObject handle(String path, Map<String, String> form, String remote) {
        List<Map<String, String>> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(Collections.unmodifiableMap(new LinkedHashMap<>(form)));
        try {
            if (path.startsWith("/api/sdk/JudgeIsUploadByZhiTou")) {
                return path.endsWith("ZhiTou.php") || path.endsWith("ZhiTouV2.php") ? judge(form) : null;
            }
            if ("/api/stat/eventNew".equals(path)) {
                checkApp(form, "appid", "appsecret");
                need(form, "event_type");
                return ok(new JsonObject());
            }
            if (!path.startsWith("/api/sdk/") && !path.startsWith("/api/rebate/") && !path.startsWith("/api/push/")) {
                return null;
            }
            checkApp(form, "app_id", "app_key");
            JsonObject data = answer(path, form, remote);
            return data == null ? null : ok(data);
        } catch (Refused e) {
            JsonObject error = new JsonObject();
            error.addProperty(path.contains("ZhiTou") ? "code" : "ret", e.code);
            error.addProperty("msg", e.getMessage());
            return error;
        }
    }

    private JsonObject answer(String path, Map<String, String> form, String remote) {
        JsonObject data = new JsonObject();
        String appId = form.get("app_id");
        String user = value(form, "union_uid");
        switch (path) {
            case "/api/sdk/init": {
                String uuid = value(form, "uuid");
                for (String key : new String[]{"login_notice", "pay_notice", "record_number", "record_number_url",
                        "h5_url", "protocal_version", "protocal_url"}) {
                    data.addProperty(key, setting(key));
                }
                for (String key : new String[]{"is_open_login", "is_open_pay", "is_vertify", "is_scan"}) {
                    data.addProperty(key, intSetting(key));
                }
                data.addProperty("alive", intSetting("alive"));
                data.addProperty("is_anti_addiction", intSetting("anti_addiction"));
                String verifyKey = setting("vertify_key");
                data.addProperty("vertify_key", verifyKey.isEmpty() ? md5("verify" + appId + form.get("app_key")).substring(0, 16) : verifyKey);
                data.addProperty("access_token", "at" + md5(appId + form.get("app_key") + uuid));
                return data;
            }
            case "/api/sdk/getIp":
                data.addProperty("ip", remote);
                return data;
            case "/api/sdk/login": {
                String account = need(form, "account");
                String unionUid = "u" + md5(appId + account).substring(0, 15);
                data.addProperty("union_uid", unionUid);
                data.addProperty("fu_uid", "f" + md5(appId + value(form, "channel") + account).substring(0, 15));
                data.addProperty("account", account);
                data.addProperty("token", md5(unionUid + value(form, "login_token") + (++counter)));
                data.addProperty("is_new_user", users.add(unionUid) ? 1 : 0);
                return data;
            }
            case "/api/sdk/order": {
                String amount = need(form, "amount");
                String cpOrderId = need(form, "cp_order_id");
                if (!amount.matches("[1-9][0-9]{0,12}")) {
                    throw new Refused(RET_MISSING, "invalid amount " + amount);
                }
                String orderId = cpOrderId + "_" + (++counter);
                JsonObject order = new JsonObject();
                order.addProperty("order_id", orderId);
                order.addProperty("cp_order_id", cpOrderId);
                order.addProperty("union_uid", user);
                order.addProperty("amount", Long.parseLong(amount));
                order.addProperty("pay_status", 0);
                order.addProperty("send_status", 0);
                orders.put(orderId, order);
                data.addProperty("order_id", orderId);
                // 开启第三方支付时走渠道支付
                data.addProperty("check_pay", String.valueOf(intSetting("is_open_pay")));
                data.addProperty("ext", value(form, "ext"));
                data.addProperty("gold", Long.parseLong(amount));
                return data;
            }
            case "/api/sdk/orderStatus": {
                JsonObject order = orders.get(need(form, "order_id"));
                if (order == null) {
                    throw new Refused(RET_NOT_FOUND, "order not found: " + form.get("order_id"));
                }
                data.add("pay_status", order.get("pay_status"));
                data.add("send_status", order.get("send_status"));
                return data;
            }
            case "/api/sdk/uploadOnline":
                return online(form, user, data);
            case "/api/sdk/redirectUrl": {
                String url = need(form, "url");
                String page = url.startsWith(SDK_SCHEME) ? host.url + "/" + url.substring(SDK_SCHEME.length()) : url;
                data.addProperty("url", page + (page.contains("?") ? "&" : "?") + "app_id=" + encode(appId)
                        + "&union_uid=" + encode(user) + "&sign=" + md5(url + appId + user + form.get("app_key")));
                return data;
            }
            case "/api/rebate/isOpen":
                return rebate(data, "tk" + md5(appId + user).substring(0, 16));
            case "/api/rebate/act":
                return rebate(data, "tk" + md5(appId + user + need(form, "role_id") + value(form, "server_id")).substring(0, 16));
            case "/api/rebate/checkFinish": {
                String tk = need(form, "tk");
                String type = need(form, "type");
                if (!rebateTks.contains(tk)) {
                    throw new Refused(RET_NOT_FOUND, "invalid tk " + tk);
                }
                JsonArray content = new JsonArray();
                String rewards = setting("rebate_rewards");
                if (!rewards.isEmpty()) {
                    String[] descs = rewards.split("\\|");
                    for (int i = 0; i < descs.length; i++) {
                        JsonObject reward = new JsonObject();
                        reward.addProperty("id", String.valueOf(i + 1));
                        reward.addProperty("desc", descs[i]);
                        reward.addProperty("tk", tk + "_" + type + "_" + (i + 1));
                        content.add(reward);
                    }
                }
                data.addProperty("code", "0");
                data.addProperty("is_finish", content.size() > 0 ? "1" : "0");
                data.addProperty("type", type);
                data.add("content", content);
                return data;
            }
            case "/api/sdk/checkEmulator":
                need(form, "device_info");
                return data;
            case "/api/sdk/picPopup":
                return popups(user, data);
            case "/api/sdk/picPopupBehavior": {
                String type = need(form, "type");
                String ruleId = need(form, "rule_id");
                if ("1".equals(type)) {
                    mutedPopups.put(ruleId + "|" + user, today()); // 今日不再弹出
                } else if ("2".equals(type)) {
                    mutedPopups.put(ruleId + "|" + user, "forever"); // 不再弹出
                }
                return data;
            }
            case "/api/sdk/role":
            case "/api/push/userInfo":
                need(form, "role_id");
                return data;
            case "/api/sdk/bugInfo":
                need(form, "trace");
                return data;
            case "/api/sdk/checkUpdate": {
                String latest = setting("latest_version");
                String gameVer = value(form, "game_ver");
                return update(data, !latest.isEmpty() && compareVersion(latest, gameVer.isEmpty() ? "0" : gameVer) > 0);
            }
            case "/api/sdk/appCompatUpdate": {
                String md5 = value(form, "source_md5");
                List<String> replace = Arrays.asList(setting("replace_md5").split("\\s*,\\s*"));
                return update(data, !md5.isEmpty() && replace.contains(md5));
            }
            case "/api/sdk/pcLoginCode": {
                String hash = md5(appId + need(form, "game_ext") + (++counter));
                String code = String.format("%06d", Long.parseLong(hash.substring(0, 8), 16) % 1000000);
                qrCodes.add(code);
                data.addProperty("pc_login_code", code);
                return data;
            }
            case "/api/sdk/verifyQrCode": {
                String code = need(form, "code");
                if (!qrCodes.remove(code)) {
                    throw new Refused(RET_NOT_FOUND, "invalid or used code " + code);
                }
                return data;
            }
            default:
                return null;
        }
    }

    /** Online time per user: accumulates what is sent and applies the anti-addiction limit. */
    private JsonObject online(Map<String, String> form, String user, JsonObject data) {
        String key = user.isEmpty() ? value(form, "user_id") : user;
        String sent = value(form, "online_time");
        if (!sent.matches("[0-9]{1,12}")) {
            throw new Refused(RET_MISSING, "invalid online_time " + sent);
        }
        Long before = onlineSeconds.get(key);
        long total = (before == null ? 0 : before) + Long.parseLong(sent);
        onlineSeconds.put(key, total);
        long now = System.currentTimeMillis() / 1000;
        long limit = intSetting("limit_time");
        boolean overLimit = limit > 0 && total >= limit;
        data.addProperty("current_time", now);
        data.addProperty("online_time", total);
        data.addProperty("limit_time", limit);
        data.addProperty("is_allow_online", overLimit ? 0 : intSetting("is_allow_online"));
        data.addProperty("type", overLimit ? 1 : intSetting("online_type"));
        String certMsg = setting("cert_msg");
        data.addProperty("cert_msg", overLimit && certMsg.isEmpty() ? "online time limit reached" : certMsg);
        data.addProperty("expire_time", limit > 0 ? now + Math.max(0, limit - total) : 0);
        return data;
    }

    /** The configured popups (setting pic_popups: JSON array) the user has not muted. */
    private JsonObject popups(String user, JsonObject data) {
        JsonArray list = new JsonArray();
        String configured = setting("pic_popups");
        JsonArray all = configured.isEmpty() ? new JsonArray() : JsonParser.parseString(configured).getAsJsonArray();
        for (int i = 0; i < all.size(); i++) {
            JsonObject in = all.get(i).getAsJsonObject();
            String ruleId = text(in, "rule_id", String.valueOf(i + 1));
            String muted = mutedPopups.get(ruleId + "|" + user);
            if ("forever".equals(muted) || today().equals(muted)) {
                continue;
            }
            String url = text(in, "url", "");
            JsonObject popup = new JsonObject();
            popup.addProperty("is_popup", Integer.parseInt(text(in, "is_popup", "1")));
            popup.addProperty("pic_url", text(in, "pic_url", ""));
            popup.addProperty("rule_id", ruleId);
            popup.addProperty("push_node", Integer.parseInt(text(in, "push_node", "0")));
            popup.addProperty("push_close_type", text(in, "push_close_type", "3"));
            popup.addProperty("is_jump", Integer.parseInt(text(in, "is_jump", url.isEmpty() ? "0" : "1")));
            popup.addProperty("url", url);
            list.add(popup);
        }
        data.add("pic_popup_list", list);
        return data;
    }

    private JsonObject update(JsonObject data, boolean needed) {
        data.addProperty("is_update", needed ? 1 : 0);
        data.addProperty("url", needed ? setting("update_url") : "");
        data.addProperty("version", setting("latest_version"));
        data.addProperty("desc", needed ? setting("update_desc") : "");
        return data;
    }

    /** Zhitou purchase judge: not ready while judge_pending > 0, then one upload per order. */
    private JsonObject judge(Map<String, String> form) {
        need(form, "app");
        String orderId = need(form, "order_id");
        String money = need(form, "money");
        String ticket = setting("zhitou_ticket");
        if (!ticket.isEmpty() && !md5(value(form, "user_id") + value(form, "time") + ticket).equals(form.get("sign"))) {
            throw new Refused(100003, "sign error");
        }
        if (!money.matches("[0-9]{1,9}")) {
            throw new Refused(100002, "invalid money " + money);
        }
        JsonObject answer = new JsonObject();
        int pending = intSetting("judge_pending");
        if (pending > 0) {
            settings.put("judge_pending", String.valueOf(pending - 1));
            answer.addProperty("code", 100001);
            answer.addProperty("msg", "not ready");
            return answer;
        }
        JsonObject data = new JsonObject();
        boolean first = judgedOrders.add(orderId);
        data.addProperty("upload_flag", first ? 1 : 0);
        data.add("money", single(first ? Integer.parseInt(money) : null));
        data.add("order_id_list", single(first ? orderId : null));
        data.add("order_name_list", single(first ? orderId : null));
        data.add("wait_seconds_list", single(first ? 0 : null));
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private void checkApp(Map<String, String> form, String idField, String keyField) {
        need(form, idField);
        String key = need(form, keyField);
        String expected = setting("app_key");
        if (!expected.isEmpty() && !expected.equals(key)) {
            throw new Refused(RET_REJECTED, "app_key error");
        }
    }

    private static String need(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.trim().isEmpty()) {
            throw new Refused(RET_MISSING, "missing " + field);
        }
        return value;
    }

    private static String value(Map<String, String> form, String field) {
        String value = form.get(field);
        return value == null ? "" : value;
    }

    private String setting(String key) {
        return settings.get(key);
    }

    private int intSetting(String key) {
        String value = settings.get(key).trim();
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** A red-packet act answer: the tk the act is known by and its page. */
    private JsonObject rebate(JsonObject data, String tk) {
        rebateTks.add(tk);
        String url = setting("rebate_url");
        data.addProperty("is_show", intSetting("rebate_open"));
        data.addProperty("tk", tk);
        data.addProperty("url", (url.isEmpty() ? host.url + "/h5/rebate" : url) + "?tk=" + tk);
        return data;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonArray single(Object value) {
        JsonArray array = new JsonArray();
        if (value instanceof Number) {
            array.add((Number) value);
        } else if (value != null) {
            array.add(value.toString());
        }
        return array;
    }

    private static String text(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    private static String md5(String text) {
        return Md5Util.getMd5(text);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Dotted versions compared part by part, numerically where both parts are numbers. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("[^0-9A-Za-z]+");
        String[] y = b.split("[^0-9A-Za-z]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
