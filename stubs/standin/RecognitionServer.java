/*
 * Stand-in for the image-recognition service that FileUpload sends board pictures to, which
 * can't be had here: an HTTP server on 127.0.0.1 that keeps the last request's body and answers
 * two lines made from it, the last being the request's method and the body's byte count.
 * FileUpload is pointed at it with the system properties tournament.upload.url and
 * tournament.upload2.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RecognitionServer implements Closeable {

    private final HttpServer server;
    private volatile byte[] lastBody;

    public RecognitionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                lastBody = body;
                byte[] answer = ("received\n" + exchange.getRequestMethod() + " " + body.length + "\n")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public byte[] lastBody() {
        return lastBody;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
