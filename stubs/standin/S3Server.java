/*
 * Stand-in for Amazon S3, which can't be had here: an HTTPS server on 127.0.0.1 that stores each
 * object PUT to its bucket (path style, /bucket/key) and answers as S3 does: 200 with the ETag of
 * the body, 400 BadDigest when Content-MD5 doesn't match, 404 NoSuchBucket for another bucket.
 * Its certificate is made by the JDK's keytool when it starts; sslContext() trusts it. A run
 * points the SDK at it through the regions override file (com.amazonaws.regions.RegionUtils.fileOverride).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class S3Server implements Closeable {

    private static final char[] PASSWORD = "s3-stand-in".toCharArray();

    private final String bucket;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final SSLContext sslContext;
    private final HttpsServer server;

    public S3Server(String bucket) throws IOException, GeneralSecurityException, InterruptedException {
        this.bucket = bucket;
        sslContext = selfSignedContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    put(exchange);
                } finally {
                    requests.incrementAndGet();
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /**
     * No request signature is checked, unlike S3, which refuses unsigned or wrongly signed
     * requests with 403.
     */
    private void put(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Only PUT of a key is handled: any other method, or a path with no slash after the
        // bucket, gets 405. S3 instead serves GET, DELETE and more, and creates a bucket on PUT
        // /bucket.
        if (!"PUT".equals(exchange.getRequestMethod()) || slash < 0) {
            error(exchange, 405, "MethodNotAllowed");
        } else if (!bucket.equals(path.substring(1, slash))) {
            error(exchange, 404, "NoSuchBucket");
        } else {
            byte[] md5 = md5(body);
            String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                error(exchange, 400, "BadDigest");
                return;
            }
            objects.put(path.substring(slash + 1), body);
            exchange.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"");
            exchange.sendResponseHeaders(200, -1);
        }
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        // The error body repeats the code as its message and always has RequestId 0, where S3
        // gives a readable message and a fresh request id.
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>0</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        exchange.getResponseBody().write(xml);
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext selfSignedContext() throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("s3-stand-in", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "s3", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** A context whose sockets trust this server's certificate. */
    public SSLContext sslContext() {
        return sslContext;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public byte[] object(String key) {
        return objects.get(key);
    }

    public int requests() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
