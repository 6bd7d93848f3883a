package com.zentelor.xvideo_download.x_videodownloader;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the web on this machine. Every host name of the hosts file that the test JVM is given
 * (-Djdk.net.hosts.file, see pom.xml) points at 127.0.0.1, where this serves pages on port 80 (http) and
 * 443 (https, with a certificate for all those names that the trust store of -Djavax.net.ssl.trustStore accepts).
 */
class TestWeb implements AutoCloseable {
    /**
     * Password of the generated PKCS12 stores; keystore() passes the same value to keytool as a
     * literal, so both must change together.
     */
    static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Keyed by path only and shared by both servers' handler threads, hence a concurrent map.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final Set<String> stalled = ConcurrentHashMap.newKeySet();
    /**
     * Released once by close(); stalled handlers wait on it so their threads end instead of
     * hanging forever.
     */
    private final CountDownLatch closed = new CountDownLatch(1);
    /**
     * Synchronized because handler threads append while the test thread reads.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;
    private final HttpsServer https;

    TestWeb() throws Exception {
        // Creation throws if the port is taken, for example by an instance that was never closed.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // serverContext() calls keystore(), which makes the key on first use, so the first
        // instance can take longer.
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        http.createContext("/", this::serve);
        https.createContext("/", this::serve);
        // handlers on their own threads, so a stalled one holds up no other request
        http.setExecutor(Executors.newCachedThreadPool(TestWeb::daemon));
        https.setExecutor(Executors.newCachedThreadPool(TestWeb::daemon));
        http.start();
        https.start();
    }

    /** Serves body at path (query ignored) on every host, http and https. */
    TestWeb page(String path, String body) {
        // A later call for the same path replaces the body; pages can be added while the servers
        // run.
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Takes requests for path (query ignored) and never answers them. */
    TestWeb stall(String path) {
        // stalled is checked before pages, so a stalled path never answers even if it also has a
        // page.
        stalled.add(path);
        return this;
    }

    /** A thread that does not keep the test JVM running. */
    static Thread daemon(Runnable r) {
        // Daemon status means a handler still waiting when the tests end cannot keep the JVM
        // alive.
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        // Recorded before any answer, so stalled and missing paths still appear in requests; the
        // entry is like "GET twitter.com/jack/status/20" including any query.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        // Only the path is compared, so a query string does not stop the stall.
        if (stalled.contains(exchange.getRequestURI().getPath())) {
            try {
                // Blocks this handler thread until close(); the other requests run on their own
                // pool threads meanwhile.
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Returns without answering or closing the exchange, so the client sees an open
            // connection with no response.
            return;
        }
        byte[] body = pages.get(exchange.getRequestURI().getPath());
        // A length of -1 sends no body for the 404; for 200 the exact byte length is declared.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        // The latch is released first so stalled handlers return; stop(0) does not wait for open
        // exchanges.
        closed.countDown();
        http.stop(0);
        https.stop(0);
    }

    /** The server key, made once with keytool, and the trust store that accepts it. */
    static synchronized File keystore() throws Exception {
        // Requires the javax.net.ssl.trustStore property; server.p12 is kept in the trust store's
        // directory.
        File trust = new File(System.getProperty("javax.net.ssl.trustStore"));
        File dir = trust.getParentFile();
        File key = new File(dir, "server.p12");
        // Generated only when absent, so later instances and runs reuse the key; the method is
        // synchronized so two callers in one JVM cannot both generate it.
        if (!key.exists()) {
            dir.mkdirs();
            StringBuilder san = new StringBuilder();
            for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file")).toPath())) {
                // Each hosts line is an address followed by names; index 0 is the address and
                // skipped, and a blank line yields one empty token and adds nothing.
                String[] names = line.trim().split("\\s+");
                for (int i = 1; i < names.length; i++) {
                    san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(names[i]);
                }
            }
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            // A 2048-bit RSA key valid for 3650 days, whose subject alternative names cover every
            // host in the hosts file.
            run(keytool, "-genkeypair", "-alias", "web", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", san.toString(), "-keystore", key.getPath(), "-storetype", "PKCS12",
                    "-storepass", "changeit", "-keypass", "changeit");
            File pem = new File(dir, "server.pem");
            // The certificate is exported as PEM and imported into the trust store, so the
            // client's default trust accepts the server's names.
            run(keytool, "-exportcert", "-rfc", "-alias", "web", "-keystore", key.getPath(), "-storepass", "changeit", "-file", pem.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "web", "-file", pem.getPath(), "-keystore", trust.getPath(),
                    "-storetype", "PKCS12", "-storepass", "changeit");
        }
        return key;
    }

    private static void run(String... command) throws Exception {
        // Merging stderr into stdout lets one read capture all of keytool's output.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read fully before waitFor, so a full pipe cannot block the child process.
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        // A non-zero exit code throws with keytool's output as the message.
        if (p.waitFor() != 0) {
            throw new IllegalStateException(out);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8 KB at a time until read signals the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the defaults; the server side only needs its
        // key managers.
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Runs the main looper until the condition holds (background AsyncTasks finish on their own threads); 10 s at most. */
    static void await(BooleanSupplier condition) {
        // Deadline of 10 000 ms from now; the condition is still checked once more after each
        // idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs posted callbacks, such as an AsyncTask's result delivery, before
            // the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads time to finish before the looper is
                // idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
