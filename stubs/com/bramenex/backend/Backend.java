// Stand-in for the app's own server (the *.example hosts that the Setting classes' base URLs name):
// a small working replacement on this machine's loopback, written from its callers. An HTTP server
// (the JDK's com.sun.net.httpserver) on a free port; every endpoint does its work on the Store and
// answers in the format its caller parses (XML, JSON or text).
//   Backend.start()  starts it once and sets the system property bramenex.server to its base URL,
//                    which the Setting classes read in their static initialisers: call it before
//                    the app's Setting classes load.
// Endpoints are registered one line each in the area files (AccountApi, ImApi, CircleApi, ...).
// The FingerPrint parameters (UserInfo.getFingerPrint: an MD5 of some values and a salt) are taken
// as sent, not checked; where a caller compares the echoed FingerPrint, it is echoed.
// Paths are matched without regard to case or doubled slashes, as the original server did.
// The base URL ends in one path segment, "/s/", which the paths are read without: the app asks for
// "<base>/Tools/x", and the JDK's server (from 17.0.21 on) refuses a request path beginning "//".
package com.bramenex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 应用自己的服务器（替身）：本机回环地址上的 HTTP 服务
 */
public final class Backend {
    /** 服务器基地址所在的系统属性，Setting 的各个服务器地址读它 */
    public static final String PROPERTY = "bramenex.server";

    /** 一个端点：读请求，在 Store 上做事，返回应答（String 或 Reply） */
    interface Endpoint {
        Object answer(Req req) throws Exception;
    }

    private static final Map<String, Endpoint> routes = new HashMap<>();
    private static HttpServer server;
    private static String baseUrl;
    private static Store store;
    private static File storeFile;
    private static File dataDir;

    private Backend() {
    }

    /**
     * 启动（已启动则不再启动），数据只在内存里
     *
     * @return 基地址，如 "http://127.0.0.1:40123/s/"；同时设到系统属性 bramenex.server
     */
    public static synchronized String start() {
        return start(false);
    }

    /**
     * 启动（已启动则不再启动）
     *
     * @param persist true 时数据存在 JVM 临时目录下的 bramenex-backend/store.ser，下次启动接着用
     */
    public static synchronized String start(boolean persist) {
        if (server != null) {
            return baseUrl;
        }
        try {
            if (persist) {
                dataDir = new File(System.getProperty("java.io.tmpdir"), "bramenex-backend");
                storeFile = new File(dataDir, "store.ser");
            } else {
                dataDir = Files.createTempDirectory("bramenex-backend").toFile();
                storeFile = null;
            }
            new File(dataDir, "files").mkdirs();
            store = Store.load(storeFile);
            if (routes.isEmpty()) {
                AccountApi.register();
                ImApi.register();
                CircleApi.register();
                FriendApi.register();
                TaskApi.register();
                RedPacketApi.register();
                PayApi.register();
                DecorApi.register();
                NoteApi.register();
                GameApi.register();
                VideoApi.register();
                MiscApi.register();
            }
            // 设了 bramenex.server（如构建给测试预留的端口）就用它的端口，否则取一个空闲端口
            // （并行的测试进程各用一个回环地址：127.0.0.1、127.0.0.2）
            String preset = System.getProperty(PROPERTY);
            InetAddress host = preset == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(java.net.URI.create(preset).getHost());
            int port = preset == null ? 0 : Math.max(java.net.URI.create(preset).getPort(), 0);
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/s/";
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    /** 停止；内存里的数据随之丢掉（持久化的留在文件里） */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            baseUrl = null;
            store = null;
        }
    }

    /** 基地址；未启动时为 null */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** 正在运行的服务器的数据；未启动时为 null。改它时先锁住它 */
    public static synchronized Store store() {
        return store;
    }

    /** 注册一个端点；路径不分大小写，如 "api/sso/login.aspx" */
    static void route(String path, Endpoint endpoint) {
        routes.put(normalise(path), endpoint);
    }

    /** 测试用：把用户设为（或取消）金钻会员。只有测试自己的调用能设，没有对应的 HTTP 端点 */
    public static void setGolden(String userName, boolean golden) {
        Store current = store();
        synchronized (current) {
            Store.User user = current.user(userName);
            if (user != null) {
                user.golden = golden;
                user.memberExpire = golden ? "2099-12-31 23:59:59" : "";
            }
        }
    }

    /** 测试用：记一笔已付款的充值（魔币）。只有测试自己的调用能设，没有对应的 HTTP 端点 */
    public static void setPaid(String userName, int mobi) {
        Store current = store();
        synchronized (current) {
            Store.User user = current.user(userName);
            if (user != null) {
                current.credit(user, "mobi", mobi, "充值");
            }
        }
    }

    /**
     * 测试用：记一笔已付款的拼团充值（price 元）：groupId 为 null 时开一个新团，否则参加这个团。只有测试自己的调用能设
     *
     * @return 团号；没开成或没参加上时为 null
     */
    public static String setPaid(String userName, int price, String groupId) {
        Store current = store();
        synchronized (current) {
            Store.User user = current.user(userName);
            return user == null ? null : PayApi.groupPaid(user, price, groupId);
        }
    }

    /** 测试用：发到这个手机号的验证码（短信发不出去，只写到控制台） */
    public static String verifyCode(String phone) {
        Store current = store();
        synchronized (current) {
            return current.verifyCodes.get(phone);
        }
    }

    /** 存下上传的文件，返回它的地址 */
    static String saveUpload(Req.Upload upload) throws IOException {
        String name = store().nextId() + "_" + upload.fileName.replaceAll(".*[/\\\\]", "");
        Files.write(new File(new File(dataDir, "files"), name).toPath(), upload.data);
        return baseUrl + "files/" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** 名为 name 的占位图的地址（同名同色的纯色 PNG） */
    static String imageUrl(String name) {
        return baseUrl + "img/" + name + ".png";
    }

    /** 上传文件所在的目录 */
    static File filesDir() {
        return new File(dataDir, "files");
    }

    /** 路径去掉开头和重复的斜杠，转小写（原服务器不分大小写） */
    static String normalise(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/", "").toLowerCase(Locale.ROOT);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = normalise(Req.rawPath(exchange));
            Endpoint endpoint = routes.get(path);
            for (String probe = path; endpoint == null && probe.lastIndexOf('/') > 0; ) {
                probe = probe.substring(0, probe.lastIndexOf('/'));
                endpoint = routes.get(probe + "/*");
            }
            if (endpoint == null) {
                reply = Reply.notFound(path);
            } else {
                Req req = Req.read(exchange, path);
                Store current = store();
                Object answer;
                synchronized (current) {
                    answer = endpoint.answer(req);
                    current.save(storeFile);
                }
                reply = Reply.of(answer);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("[backend] " + exchange.getRequestURI() + ": " + trace);
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
