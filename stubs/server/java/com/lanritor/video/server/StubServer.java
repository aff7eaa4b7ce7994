/*
 * Stand-in for the app's backend servers, in one JDK HttpServer on 127.0.0.1. The app reaches it
 * through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests
 * arrive with absolute URIs and are routed by host:
 *   api.example         the videoedit API (VideoEditApi, encrypted protocol)
 *   adv.example[:8080]  the ad list (AdvertApi, plain JSON)
 *   files.example       pictures, template videos, jigsaw list and SVGs, update package, link results (FilesHost)
 *   update.example      kluas_update's service: GET kluas/update/version (the update data as an AppBean; updateMode 3
 *                       is isUpdate "2", market, else "0", optional), POST kluas/daylive/upload; {"code":200,"msg","data"}
 * State lives in ServerState, seeded from the data folder (stubs/server/data). The static methods
 * below the start/stop part are hooks for test code.
 */
package com.lanritor.video.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String CONTROL_HOST = "stub.control";
    private static final String STOP_PATH = "stop";

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static int sPort;
    private static File sDataDir;
    private static ServerState sState;
    private static VideoEditApi sVideoEdit;
    private static AdvertApi sAdvert;
    private static FilesHost sFiles;
    private static final Map<String, Deque<Canned>> sCanned = new HashMap<>();

    private StubServer() {
    }

    /** A reply set by test code for the next request to a path. */
    static final class Canned {
        final int status;
        final String msg;
        final String data;

        Canned(int status, String msg, String data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    /** What goes back: a status, a content type and a body or a file. */
    static final class Answer {
        final int code;
        final String contentType;
        final byte[] body;
        final File file;

        private Answer(int code, String contentType, byte[] body, File file) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
            this.file = file;
        }

        static Answer json(int code, String json) {
            return new Answer(code, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), null);
        }

        static Answer file(File file, String contentType) {
            return new Answer(200, contentType, null, file);
        }

        static Answer notFound() {
            return new Answer(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * Starts the server on 127.0.0.1:port with state seeded from dataDir. Calling it again while it
     * runs changes nothing. Each Robolectric sandbox loads this class anew: a server that another class
     * loader started on the port is asked to stop (over loopback, host stub.control) and this one takes
     * the port; this loader's state, if it has one, is kept.
     */
    public static synchronized void start(int port, File dataDir) {
        if (sServer != null && sPort == port) {
            return;
        }
        stopOwn();
        try {
            if (sState == null || !dataDir.equals(sDataDir)) {
                sDataDir = dataDir;
                load();
            }
            HttpServer server = bind(port);
            server.createContext("/", StubServer::handle);
            sExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(sExecutor);
            server.start();
            sServer = server;
            sPort = port;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    private static HttpServer bind(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt == 20) {
                    throw e;
                }
                if (attempt == 0) {
                    askToStop(address);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** Asks the stand-in server of another class loader listening on address to stop. */
    private static void askToStop(InetSocketAddress address) {
        try (Socket socket = new Socket(address.getAddress(), address.getPort())) {
            socket.setSoTimeout(2000);
            OutputStream out = socket.getOutputStream();
            out.write(("POST /" + STOP_PATH + " HTTP/1.1\r\nHost: " + CONTROL_HOST
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            socket.getInputStream().readAllBytes();
        } catch (IOException e) {
            // not our server, or gone already: binding again tells
        }
    }

    private static synchronized void stopIfRunning(HttpServer server) {
        if (sServer == server) {
            stopOwn();
        }
    }

    private static void stopOwn() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    private static void load() throws IOException {
        ServerState state = new ServerState(sDataDir);
        sVideoEdit = new VideoEditApi(state);
        sAdvert = new AdvertApi(state);
        sFiles = new FilesHost(state);
        synchronized (sCanned) {
            sCanned.clear();
        }
        sState = state;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.US);
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod();
            String body = readBody(exchange.getRequestBody());
            if (CONTROL_HOST.equals(host) && STOP_PATH.equals(path)) {
                HttpServer self = exchange.getHttpContext().getServer();
                send(exchange, Answer.json(200, "{}"));
                new Thread(() -> stopIfRunning(self), "stub-server-stop").start();
                return;
            }
            ServerState state = sState;
            synchronized (state) {
                state.logRequest(method + " " + host + "/" + path);
            }
            Canned canned = takeCanned(path);
            Answer answer;
            if (VideoEditApi.HOST.equals(host)) {
                answer = canned != null ? Answer.json(200, VideoEditApi.envelope(canned.status, canned.msg, canned.data))
                        : "POST".equals(method) ? sVideoEdit.answer(path, body) : Answer.notFound();
            } else if (AdvertApi.HOST.equals(host)) {
                answer = canned != null ? Answer.json(200, VideoEditApi.envelope(canned.status, canned.msg, canned.data))
                        : sAdvert.answer(path);
            } else if (ServerState.FILES_HOST.equals(host)) {
                answer = sFiles.answer(path, canned);
            } else if ("update.example".equals(host) && path.startsWith("kluas/")) {
                answer = Answer.json(200, "{\"code\":200,\"msg\":\"成功\",\"data\":"
                        + ("kluas/update/version".equals(path) ? kluasVersion(state) : "null") + "}");
            } else {
                answer = Answer.notFound();
            }
            send(exchange, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, Answer.json(500, "{\"status\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}"));
        } finally {
            exchange.close();
        }
    }

    private static String kluasVersion(ServerState state) {
        synchronized (state) {
            JsonObject update = state.settings.get("update").getAsJsonObject(), out = new JsonObject();
            out.addProperty("versionCode", update.get("versionSn").getAsInt());
            out.addProperty("version", ServerState.str(update, "versionName"));
            out.addProperty("description", ServerState.str(update, "description"));
            out.addProperty("appUrl", ServerState.FILES_URL + ServerState.str(update, "file"));
            out.addProperty("isUpdate", update.get("updateMode").getAsInt() == 3 ? "2" : "0");
            out.addProperty("isOut", update.get("isOut").getAsString());
            out.addProperty("marketPackages", ServerState.str(update, "marketNames"));
            return GSON.toJson(out);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        long length = answer.file != null ? answer.file.length() : answer.body.length;
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        }
        exchange.sendResponseHeaders(answer.code, head ? -1 : (length == 0 ? -1 : length));
        if (head || length == 0) {
            return;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer.file != null) {
                Files.copy(answer.file.toPath(), out);
            } else {
                out.write(answer.body);
            }
        }
    }

    private static Canned takeCanned(String path) {
        synchronized (sCanned) {
            Deque<Canned> queue = sCanned.get(path);
            return queue == null ? null : queue.poll();
        }
    }

    private static void addCanned(String path, Canned canned) {
        synchronized (sCanned) {
            sCanned.computeIfAbsent(path.replaceFirst("^/+", ""), k -> new ArrayDeque<>()).add(canned);
        }
    }

    private static ServerState state() {
        if (sState == null) {
            throw new IllegalStateException("StubServer is not started");
        }
        return sState;
    }

    // ------------------------------------------------------------------ hooks for test code

    /** Forgets all state (users, logins, collections, feedback, orders) and reads the data files again. */
    public static synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next request to path (e.g. "videoedit/personal/quit", "LR_WaterMark/AppData/GetAllAdList",
     * "jigsaw/list") gets a failed answer with this status and message and no data.
     */
    public static void failNext(String path, int status, String msg) {
        addCanned(path, new Canned(status, msg, null));
    }

    /** The next request to path gets a successful status with an empty data field ("data":""). */
    public static void emptyDataNext(String path) {
        addCanned(path, new Canned(com.lanritor.video.bean.BaseEntity.SUCCESS_CODE, "成功", ""));
    }

    /**
     * The live settings read from data/NAME.json (app, update, goods, templates, ads, jigsaw); test code
     * may change them (e.g. settings("update").getAsJsonObject().addProperty("isOut", 1)). Hold no lock.
     */
    public static JsonElement settings(String name) {
        return state().settings.get(name);
    }

    /** Marks an order paid (what the payment platform's notice would do): its user gets the goods. */
    public static boolean markOrderPaid(String orderId) {
        ServerState state = state();
        synchronized (state) {
            return state.markOrderPaid(orderId);
        }
    }

    /** Id of the last order created (createOrder), or null. */
    public static String lastOrderId() {
        ServerState state = state();
        synchronized (state) {
            return state.lastOrderId();
        }
    }

    /** A copy of an order: orderId, userId, goodsId, payType, amount, paid; or null. */
    public static JsonObject order(String orderId) {
        ServerState state = state();
        synchronized (state) {
            return state.order(orderId);
        }
    }

    /** A copy of a user as the app gets it, or null. */
    public static JsonObject user(long id) {
        ServerState state = state();
        synchronized (state) {
            return state.user(id);
        }
    }

    /** A copy of the device's current user (by the app's my_device_id), or null. */
    public static JsonObject deviceUser(String deviceId) {
        ServerState state = state();
        synchronized (state) {
            return state.deviceUser(deviceId);
        }
    }

    /** Copies of the stored feedback: id, userId, deviceId, message, mobile, createTime. */
    public static List<JsonObject> feedback() {
        ServerState state = state();
        synchronized (state) {
            return state.feedback();
        }
    }

    /** Requests received so far, each "METHOD host/path", e.g. "POST api.example/videoedit/common/appStart". */
    public static List<String> requests() {
        ServerState state = state();
        synchronized (state) {
            return state.requests();
        }
    }

    /** The md5 the update answer carries, computed from the served package file. */
    public static String updatePackageMd5() {
        ServerState state = state();
        synchronized (state) {
            return ServerState.md5(new File(state.filesDir, ServerState.str(
                    state.settings.get("update").getAsJsonObject(), "file")));
        }
    }
}
