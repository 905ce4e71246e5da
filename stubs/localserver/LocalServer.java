/*
 * Stand-in for the content, user-center and pay servers that the app calls, which can't be had
 * here: one small HTTP server on 127.0.0.1 that answers from the data files in stubs/data. Its pay
 * part is a billing stand-in: an order stays unpaid unless a test's own call to markPaid pays it.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.task.utils.Param;
import com.lorvirel.edu.uc.HuanEduUC;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalServer {
    private final HttpServer server;
    private final Map<String, String> data = new ConcurrentHashMap<String, String>();
    private final Map<String, String> eduIds = new ConcurrentHashMap<String, String>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    private final List<Map<String, String>> notes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger nextId = new AtomicInteger(10001);

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every server address the app has at this server; the DOMY roots under /domy. */
    public void pointAppAtThis() {
        ConstantUtil.PRE_URL_VIDEO_TPS = root() + "/tps/";
        ConstantUtil.PRE_URL_VIDEO_CDN = root() + "/ts/";
        ConstantUtil.PRE_URL_FOR_IMAGE = root() + "/interface2";
        ConstantUtil.PRE_URL_FOR_ANDROID = root() + "/interface2/";
        ConstantUtil.DOMY_ROOT = root() + "/domy";
        ConstantUtil.DOMY_HOST = root() + "/domy/";
        ConstantUtil.DOMY_VIDEO_HOST_CDN = root() + "/domy-cdn/";
        HuanEduUC.UcUrl.HOST = root() + "/uc/";
        ConstantUtil.updateHuanUCURL(HuanEduUC.UcUrl.HOST);
        Param.Url.ROOT = root() + "/task";
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces the text of one data file (packages.json, poster.json, apk.json). */
    public void put(String name, String content) {
        data.put(name, content);
    }

    /** Pays the order, so its package is bought for the order's huanId. */
    public void markPaid(String orderNum) {
        orders.get(orderNum).put("paid", "true");
    }

    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public List<Map<String, String>> notes() {
        return new ArrayList<Map<String, String>>(notes);
    }

    public List<String> orderNums() {
        return new ArrayList<String>(orders.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.contains("/img/") || path.contains("/apk/")) {
                serveFile(exchange, path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1));
                return;
            }
            Map<String, String> params = params(exchange);
            String base = root() + path.substring(0, path.lastIndexOf('/'));
            String answer = answer(path.substring(path.lastIndexOf('/') + 1), params, base);
            if (answer == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer to one request, or null for a request or an order that the server doesn't know.
     * Addresses in the answer are made absolute on base, the root that the request came to.
     */
    private String answer(String endpoint, Map<String, String> params, String base) {
        switch (endpoint) {
        case "finance_queryProductPackageDetail.ws":
            return packages(params, base);
        case "finance_queryPosterByPid.ws":
            return absolute(JSON.parseObject(data("poster.json")), "poster", base).toJSONString();
        case "apkInfo_listInfo.ws": {
            JSONObject apk = JSON.parseObject(data("apk.json")).getJSONObject(params.get("versions"));
            if (apk == null) {
                return "";
            }
            return absolute(apk, "cdnaddress", base).toJSONString();
        }
        case "user_logInByMac.ws": {
            String mac = params.get("mac");
            String eduId = eduIds.computeIfAbsent(mac, m -> nextId.getAndIncrement() + "_" + m.replace(":", ""));
            return new JSONObject().fluentPut("eduId", eduId).toJSONString();
        }
        case "user_saveNotes.ws":
            notes.add(params);
            return "{\"code\":0}";
        case "wxp_initHuanQRcode.ws":
            return new JSONObject().fluentPut("qrcode", base + "/img/qrcode.png").fluentPut("status", "WAIT_SCAN_CODE")
                    .fluentPut("code", "00").fluentPut("orderNum", newOrder(params)).toJSONString();
        case "finance_saveOrder.ws":
            return new JSONObject().fluentPut("orderNum", newOrder(params)).toJSONString();
        case "wxp_queryHuanQRorder.ws": {
            Map<String, String> order = orders.get(String.valueOf(params.get("orderNum")));
            if (order == null) {
                return null;
            }
            boolean isPaid = order.containsKey("paid");
            return new JSONObject().fluentPut("orderNum", params.get("orderNum")).fluentPut("payStatus", isPaid ? "00" : "01")
                    .fluentPut("orderStatus", isPaid ? "open" : "close").fluentPut("qrcodeStatus", "WAIT_SCAN_CODE").toJSONString();
        }
        case "wxp_getToken.ws":
            return orders.containsKey(String.valueOf(params.get("orderNum"))) ? UUID.randomUUID().toString() : null;
        default:
            return null;
        }
    }

    /** Makes the address under key absolute on base; a missing or empty one stands as it is. */
    private static JSONObject absolute(JSONObject answer, String key, String base) {
        String address = answer.getString(key);
        if (address != null && !address.isEmpty()) {
            answer.put(key, base + address);
        }
        return answer;
    }

    private String packages(Map<String, String> params, String base) {
        JSONArray matching = new JSONArray();
        for (Object item : JSON.parseArray(data("packages.json"))) {
            JSONObject finance = (JSONObject) item;
            if (finance.getString("classId").equals(params.get("classId"))) {
                matching.add(finance);
            }
        }
        int pageSize = Integer.parseInt(params.get("pageSize"));
        int from = Math.min(matching.size(), (Integer.parseInt(params.get("pageNo")) - 1) * pageSize);
        JSONArray page = new JSONArray();
        for (Object item : matching.subList(from, Math.min(matching.size(), from + pageSize))) {
            JSONObject finance = (JSONObject) item;
            JSONObject packageInfo = finance.getJSONObject("packageInfo");
            finance.put("deal", packageInfo != null && isPaid(params.get("huanId"), packageInfo.getString("pid")) ? 0 : 1);
            for (Object media : finance.getJSONArray("info")) {
                ((JSONObject) media).put("playURL", base + ((JSONObject) media).getString("playURL"));
            }
            page.add(finance);
        }
        return page.toJSONString();
    }

    private boolean isPaid(String huanId, String pid) {
        for (Map<String, String> order : orders.values()) {
            if (order.containsKey("paid") && order.get("huanId").equals(huanId) && order.get("entityId").equals(pid)) {
                return true;
            }
        }
        return false;
    }

    private String newOrder(Map<String, String> params) {
        if (params.get("huanId") == null || params.get("entityId") == null) {
            throw new IllegalArgumentException("an order needs huanId and entityId");
        }
        String orderNum = "FO" + nextId.getAndIncrement();
        orders.put(orderNum, new HashMap<String, String>(params));
        return orderNum;
    }

    /** Serves a file from the data folder; a Range from its end on answers 416. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] file = readData(name);
        if (file == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, file);
            return;
        }
        int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (start >= file.length) {
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
        byte[] rest = new byte[file.length - start];
        System.arraycopy(file, start, rest, 0, rest.length);
        send(exchange, 206, rest);
    }

    private String data(String name) {
        return data.computeIfAbsent(name, n -> new String(readData(n), StandardCharsets.UTF_8));
    }

    /** A file of stubs/data, or null when there is none. */
    private static byte[] readData(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
