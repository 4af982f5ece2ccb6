// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend servers (the parents API, the subject API and, later, the mall,
 * pay and statistics APIs), which cannot be had. It answers on one loopback port both plain HTTP
 * and HTTPS (the parents and statistics APIs, https://): the first byte of a
 * connection tells them apart (0x16 starts a TLS handshake). State lives in memory, seeded from
 * stubs/server/seed.json; routes follow ../shared/notes/api-contract.md, one class per section.
 *
 * <p>Start in-process with {@link #start(int)}, or from the command line with {@link #main}.
 * System properties: {@code stub.seed} (seed file, default stubs/server/seed.json relative to the
 * working directory), {@code stub.keystore} (default stub-keystore.p12 beside the seed file,
 * PKCS12, password "changeit"). Clients trust it through stub-truststore.p12 (same password).
 */
public final class StubServer {
    static final String STORE_PASSWORD = "changeit";

    private final State state;
    private final Router router = new Router();
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;
    private final ExecutorService workers;
    private final Thread acceptThread;
    private volatile boolean running = true;

    private StubServer(int port, State state, SSLSocketFactory tls) throws IOException {
        this.state = state;
        this.tls = tls;
        AccountRoutes.register(router, state);
        SubjectRoutes.register(router, state);
        ParentRoutes.register(router, state);
        HomeworkRoutes.register(router, state);
        ReportRoutes.register(router, state);
        LessonRoutes.register(router, state);
        StatsRoutes.register(router, state);
        TopicRoutes.register(router, state);
        NewsRoutes.register(router, state);
        NoticeRoutes.register(router, state);
        ProductRoutes.register(router, state);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server-worker");
            t.setDaemon(true);
            return t;
        });
        acceptThread = new Thread(this::acceptLoop, "stub-server-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts the server on the port (0 = any free one) with the seed and keystore found as above. */
    public static StubServer start(int port) {
        try {
            Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")).toAbsolutePath();
            Path keystore = Paths.get(System.getProperty("stub.keystore",
                    seed.resolveSibling("stub-keystore.p12").toString()));
            return new StubServer(port, State.load(seed), tlsFactory(keystore));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stub server listening on localhost:" + server.port());
        server.acceptThread.join();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The state the routes answer from (tests may read or arrange it; lock it while doing so). */
    public State state() {
        return state;
    }

    /** The code last sent by "SMS" to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSms.get(phone);
        }
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        workers.shutdownNow();
        try {
            workers.awaitTermination(5, TimeUnit.SECONDS);
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static SSLSocketFactory tlsFactory(Path keystore) throws IOException, GeneralSecurityException {
        if (!Files.isRegularFile(keystore)) throw new IOException("no keystore at " + keystore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getSocketFactory();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException | RejectedExecutionException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    /** Serves one connection: sniff TLS, read one request, answer it, close. */
    private void serve(Socket raw) {
        Socket socket = raw;
        try {
            raw.setSoTimeout(30_000);
            PushbackInputStream peek = new PushbackInputStream(raw.getInputStream(), 1);
            int first = peek.read();
            if (first < 0) return;
            InputStream in;
            boolean secure = first == 0x16;
            if (secure) {
                SSLSocket ssl = (SSLSocket) tls.createSocket(raw, new ByteArrayInputStream(new byte[]{(byte) first}), true);
                ssl.setUseClientMode(false);
                socket = ssl;
                in = new BufferedInputStream(ssl.getInputStream());
            } else {
                peek.unread(first);
                in = new BufferedInputStream(peek);
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Request req;
            try {
                req = Http.read(in, out);
            } catch (Http.BadRequest e) {
                log((secure ? "https " : "http ") + "bad request: " + e.getMessage());
                Http.write(out, e.status, Json.obj("retcode", e.status, "msg", e.getMessage()));
                return;
            }
            if (req == null) return;
            answer(req, out, secure);
        } catch (IOException e) {
            if (running) log("connection error: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    private void answer(Request req, OutputStream out, boolean secure) throws IOException {
        req.state = state;
        String scheme = secure ? "https " : "http ";
        Router.Handler h = req.path == null ? UserCenterRoutes.uploadHost(req) : router.find(req);
        if (h == null) {
            log(scheme + req + " -> 404 no route");
            Http.write(out, 404, Json.obj("retcode", 404, "msg", "no route for " + req.method + " "
                    + req.rawPath + " action=" + req.action()));
            return;
        }
        int status = 200;
        Object reply;
        try {
            synchronized (state) {
                reply = h.handle(req);
            }
        } catch (ApiException e) {
            reply = Json.obj("retcode", e.retcode, "msg", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = Json.obj("retcode", 500, "msg", "stub server error: " + e);
            e.printStackTrace();
        }
        Object code = reply instanceof Map ? ((Map<?, ?>) reply).get("retcode") : null;
        log(scheme + req + " -> " + status + " retcode=" + code);
        Http.write(out, status, reply);
    }

    private static void log(String line) {
        System.out.println("[stub] " + line);
    }
}
