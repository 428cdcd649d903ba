/*
 * Test setup, not a test: an HTTPS server on 127.0.0.1 that serves one path, with a self-signed certificate made at
 * start by the JDK's keytool. While it runs, the device side trusts it: HttpsURLConnection's default socket factory
 * (which the platform's HTTP stack reads) trusts that certificate, and its default hostname check is the platform's
 * own (the JDK's default refuses every host). stop() puts both back.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertTrue;

import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

final class LocalHttpsServer {
    private final SSLSocketFactory platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private final HttpsServer server;
    /** Released by the test (or stop) when hold is set: the reply waits for it, at most 10 s. */
    final CountDownLatch held = new CountDownLatch(1);
    // The next reply: status, advertised length (0: none, the body is chunked), Content-Encoding, body.
    volatile int status = 200;
    volatile long advertised;
    volatile String encoding;
    volatile byte[] body;
    volatile boolean hold;

    LocalHttpsServer(String path, byte[] body) throws Exception {
        this.body = body;
        this.advertised = body.length;
        File store = File.createTempFile("local-https", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "host",
                "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(keytool.waitFor(30, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, "secret".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(keys);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(km.getKeyManagers(), null, null);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tm.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(path, exchange -> {
            try {
                if (hold) {
                    held.await(10, TimeUnit.SECONDS);
                }
                if (encoding != null) {
                    exchange.getResponseHeaders().set("Content-Encoding", encoding);
                }
                exchange.sendResponseHeaders(status, advertised);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(this.body);
                }
            } catch (InterruptedException e) {
                exchange.close();
            }
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    /** host:port, as a URL names it. */
    String authority() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        held.countDown();
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(platformVerifier);
    }
}
