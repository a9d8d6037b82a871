// The stand-in server for tests and runs of the app: HTTP, decoding, dispatch and main.
// The app's real server can't be had; this one speaks what ProtoRequest sends and answers
// Scommon.SMessage, from the state kept in memory in StubState.
package ktvstub;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.proto.sing.Scommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's server, in small. A request is, on any path,
 * <ul>
 * <li>POST: body = 1 sign byte (1), 7 ASCII chars = the first 7 of the lowercase hex MD5 of
 * (CMessage bytes + the signing key), then the Scommon.CMessage bytes;</li>
 * <li>GET (the app uses it for paths with /cdn/): query parameter data = URL-encoded base64 of
 * the same bytes.</li>
 * </ul>
 * The handler is picked by CMessage.url (the method, e.g. "/user/login"), never by the HTTP path.
 * The answer is HTTP 200 with Scommon.SMessage (code 0 = ok); a handler that throws gives HTTP 500.
 *
 * <pre>
 * StubServer server = StubServer.start(0);   // a free port on 127.0.0.1
 * server.writeConfig(file);                  // then System.setProperty("ktv.config", file path)
 * ...
 * server.stop();
 * </pre>
 */
public class StubServer {

    public static final int CODE_OK = 0;
    /** Bad sign, or bytes that are not a signed CMessage. */
    public static final int CODE_BAD_REQUEST = 1;
    /** No handler for the CMessage url. */
    public static final int CODE_UNKNOWN_METHOD = 2;
    /** The player asked about is not there. */
    public static final int CODE_NO_PLAYER = 20;

    /** The key ProtoRequest signs with. */
    static final byte[] SIGNING_KEY = "<SIGNING_KEY>".getBytes(Charset.forName("US-ASCII"));

    /** One request, decoded. */
    public static class Call {
        /** CMessage.url: the method. */
        public final String method;
        /** The caller: a host account id or a player id when > 0; -1 when none was sent. */
        public final int pid;
        public final String token;
        public final String version;
        public final String device;
        /** The request message's bytes (empty when none was sent). */
        public final ByteString body;
        /** Whether it came as GET (the CDN form, which carries no caller). */
        public final boolean get;

        Call(Scommon.CMessage m, boolean get) {
            this.method = m.getUrl();
            this.pid = m.hasPid() ? m.getPid() : -1;
            this.token = m.getToken();
            this.version = m.getVersion();
            this.device = m.getDevice();
            this.body = m.getBody();
            this.get = get;
        }
    }

    /** Answers one method. Returns the response message, or null for an answer with no body. */
    public interface Handler {
        Message handle(Call call) throws Exception;
    }

    /**
     * Answers plain HTTP (not the signed protocol) on a path prefix: the request's method, path,
     * query and body in, the answer's bytes out (null answers 404).
     */
    public interface RawHandler {
        byte[] handle(String httpMethod, String path, String rawQuery, byte[] body) throws Exception;
    }

    /** Thrown by a handler to answer SMessage code/msg (a refusal, not a fault). */
    public static class ProtocolError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ProtocolError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final StubState state = new StubState();
    /** The dispatch table: method -> handler. */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean verbose;
    /** Files served by GET on their path: accompaniments, opus audio, lyrics, images. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Plain HTTP handlers by path prefix, longest prefix first. */
    private final java.util.TreeMap<String, RawHandler> rawHandlers =
            new java.util.TreeMap<String, RawHandler>(java.util.Collections.<String>reverseOrder());
    /** The HTTP method of the last call of each method string. */
    private final Map<String, String> lastHttpMethods = new HashMap<String, String>();

    private StubServer(int port) throws IOException {
        new PlayerEndpoints(state).addTo(handlers);
        UploadEndpoints.addTo(this);
        new SocialEndpoints(state).addTo(handlers);
        new SongEndpoints(this).addTo(handlers);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ktv-stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** "GET" or "POST": how the last call of this method string came, null if none came. */
    public String lastHttpMethod(String method) {
        synchronized (handlers) {
            return lastHttpMethods.get(method);
        }
    }

    /** Serves the bytes on GET of the path (e.g. "/acc/i/HASH"). */
    public void putFile(String path, byte[] data) {
        synchronized (files) {
            files.put(path, data);
        }
    }

    /** The bytes served on the path, null if none. */
    public byte[] file(String path) {
        synchronized (files) {
            return files.get(path);
        }
    }

    /** Answers plain HTTP on every path that starts with the prefix. */
    public void registerRaw(String pathPrefix, RawHandler handler) {
        synchronized (rawHandlers) {
            rawHandlers.put(pathPrefix, handler);
        }
    }

    private RawHandler rawHandler(String path) {
        synchronized (rawHandlers) {
            for (Map.Entry<String, RawHandler> e : rawHandlers.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, no slash at the end. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What the server knows; tests may read and seed it. */
    public StubState state() {
        return state;
    }

    /** Adds or replaces the handler of a method. */
    public void register(String method, Handler handler) {
        synchronized (handlers) {
            handlers.put(method, handler);
        }
    }

    /** Prints one line per request on System.out. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Writes the ConfigManager properties file that points every server URL of the app here. */
    public void writeConfig(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(StubConfig.text(port()).getBytes(Charset.forName("ISO-8859-1")));
        } finally {
            out.close();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String httpMethod = exchange.getRequestMethod();
            byte[] in = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            byte[] file = "GET".equalsIgnoreCase(httpMethod) ? file(path) : null;
            RawHandler raw = file == null ? rawHandler(path) : null;
            if (raw != null) {
                file = raw.handle(httpMethod, path, exchange.getRequestURI().getRawQuery(), in);
                if (file == null) {
                    send(exchange, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
                    return;
                }
            }
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            byte[] signed;
            if ("POST".equalsIgnoreCase(httpMethod)) {
                signed = in;
            } else if ("GET".equalsIgnoreCase(httpMethod)) {
                signed = dataParameter(exchange.getRequestURI().getRawQuery());
            } else {
                send(exchange, 405, "text/plain", ("no " + httpMethod).getBytes("UTF-8"));
                return;
            }
            Scommon.SMessage answer = answer(signed, "GET".equalsIgnoreCase(httpMethod));
            if (verbose) {
                System.out.println(httpMethod + " " + exchange.getRequestURI().getPath() + " "
                        + answer.getUrl() + " -> " + answer.getCode()
                        + (answer.getCode() != CODE_OK ? " " + answer.getMsg() : ""));
            }
            send(exchange, 200, "application/octet-stream", answer.toByteArray());
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("ktv stub server: " + exchange.getRequestURI() + " failed");
            System.err.print(trace);
            send(exchange, 500, "text/plain", trace.toString().getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The bytes of the data parameter (URL-encoded base64, newlines allowed), or null. */
    static byte[] dataParameter(String rawQuery) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("data=")) {
                // A bare '+' is a base64 '+', not a space.
                String value = URLDecoder.decode(pair.substring(5).replace("+", "%2B"), "UTF-8");
                try {
                    return Base64.getMimeDecoder().decode(value);
                } catch (IllegalArgumentException e) {
                    return new byte[0];
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- decoding and dispatch

    /** The SMessage for a signed request (null = nothing was sent). */
    Scommon.SMessage answer(byte[] signed, boolean get) throws Exception {
        if (signed == null || signed.length < 8) {
            return fail("", CODE_BAD_REQUEST, "no signed message");
        }
        if (signed[0] != 1) {
            return fail("", CODE_BAD_REQUEST, "unknown sign type " + signed[0]);
        }
        byte[] cmsgBytes = new byte[signed.length - 8];
        System.arraycopy(signed, 8, cmsgBytes, 0, cmsgBytes.length);
        Scommon.CMessage cmsg;
        try {
            cmsg = Scommon.CMessage.parseFrom(cmsgBytes);
        } catch (InvalidProtocolBufferException e) {
            return fail("", CODE_BAD_REQUEST, "bad message: " + e.getMessage());
        }
        String sign = new String(signed, 1, 7, "US-ASCII");
        if (!sign.equals(sign(cmsgBytes))) {
            return fail(cmsg.getUrl(), CODE_BAD_REQUEST, "bad sign");
        }
        return dispatch(new Call(cmsg, get));
    }

    /** Runs the method's handler (one at a time, holding the state). */
    Scommon.SMessage dispatch(Call call) throws Exception {
        Handler handler;
        synchronized (handlers) {
            handler = handlers.get(call.method);
            lastHttpMethods.put(call.method, call.get ? "GET" : "POST");
        }
        if (handler == null) {
            return fail(call.method, CODE_UNKNOWN_METHOD, "unknown method " + call.method);
        }
        Message out;
        try {
            synchronized (state) {
                out = handler.handle(call);
            }
        } catch (ProtocolError e) {
            return fail(call.method, e.code, e.getMessage());
        }
        Scommon.SMessage.Builder sm = Scommon.SMessage.newBuilder().setCode(CODE_OK).setUrl(call.method);
        if (out != null) {
            sm.setBody(out.toByteString());
        }
        return sm.build();
    }

    private static Scommon.SMessage fail(String method, int code, String msg) {
        return Scommon.SMessage.newBuilder().setCode(code).setMsg(msg == null ? "" : msg).setUrl(method).build();
    }

    /** The 7 sign characters for CMessage bytes: the start of md5hex(bytes + signing key). */
    public static String sign(byte[] cmsgBytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(cmsgBytes);
            md5.update(SIGNING_KEY);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 7);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes the app sends for a CMessage: sign byte 1, the 7 sign chars, the message. */
    public static byte[] encode(Scommon.CMessage cmsg) {
        byte[] value = cmsg.toByteArray();
        byte[] sign = sign(value).getBytes(Charset.forName("US-ASCII"));
        byte[] out = new byte[1 + sign.length + value.length];
        out[0] = 1;
        System.arraycopy(sign, 0, out, 1, sign.length);
        System.arraycopy(value, 0, out, 1 + sign.length, value.length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- main

    /** Serves on 127.0.0.1:args[0] (default 8765) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port);
        server.setVerbose(true);
        System.out.println("stub server on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
