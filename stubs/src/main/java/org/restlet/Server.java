// Stand-in for the unserved Restlet library, written from the program's calls: an HTTP or HTTPS listener
// on the JDK's own server (com.sun.net.httpserver) that turns each exchange into a Request for its target.
package org.restlet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.ClientInfo;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.engine.ssl.DefaultSslContextFactory;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Server {

    private static final Logger logger = Logger.getLogger(Server.class.getName());

    private final Protocol protocol;
    private final int port;
    private final Context context = new Context();
    private HttpServer httpServer;
    private ExecutorService executor;

    public Server(Protocol protocol, int port) {
        this.protocol = protocol;
        this.port = port;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void start(final Restlet target) throws Exception {
        if (Protocol.HTTPS.equals(protocol)) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
            httpServer = https;
        } else {
            httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        }
        executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.createContext("/", exchange -> handle(exchange, target));
        httpServer.start();
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdown();
            httpServer = null;
        }
    }

    /** Uses the factory class named by the "sslContextFactory" parameter, set up from the parameters. */
    private SSLContext createSslContext() throws Exception {
        String className = context.getParameters().getFirstValue("sslContextFactory");
        DefaultSslContextFactory factory = className == null ? new DefaultSslContextFactory()
                : (DefaultSslContextFactory) Class.forName(className).getDeclaredConstructor().newInstance();
        factory.init(context.getParameters());
        return factory.createSslContext();
    }

    private void handle(HttpExchange exchange, Restlet target) throws IOException {
        try {
            String scheme = Protocol.HTTPS.equals(protocol) ? "https" : "http";
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
            }
            Reference ref = new Reference(scheme + "://" + host, exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery());

            ClientInfo clientInfo = new ClientInfo(exchange.getRemoteAddress().getAddress().getHostAddress());
            String accept = exchange.getRequestHeaders().getFirst("Accept");
            if (accept != null) {
                // Entries keep their header order and carry no quality weighting, unlike Restlet,
                // which stores each accepted type as a preference with its quality; the any-type
                // entry is dropped.
                for (String part : accept.split(",")) {
                    MediaType type = MediaType.valueOf(part);
                    if (type != null && !type.equals(MediaType.ALL)) {
                        clientInfo.getAcceptedMediaTypes().add(type);
                    }
                }
            }

            Representation entity = null;
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                // The whole body is read into memory and decoded as UTF-8, whatever charset the
                // Content-Type declares, unlike Restlet, which hands the body on as a stream
                // representation.
                entity = new StringRepresentation(new String(body, StandardCharsets.UTF_8),
                        MediaType.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            }

            Request request = new Request(Method.valueOf(exchange.getRequestMethod()), ref, clientInfo,
                    parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization")), entity);
            Response response = new Response();
            try {
                target.handle(request, response);
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Failed to handle " + ref, e);
                response.setStatus(Status.SERVER_ERROR_INTERNAL);
                response.setEntity(null);
            }
            write(exchange, response);
        } finally {
            exchange.close();
        }
    }

    /**
     * Only the Basic scheme is read: other schemes, undecodable Base64 and decoded text with no
     * colon all give no credentials, whereas Restlet also keeps a challenge response for other
     * schemes.
     */
    private static ChallengeResponse parseAuthorization(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon < 0) {
                return null;
            }
            return new ChallengeResponse(ChallengeScheme.HTTP_BASIC, decoded.substring(0, colon),
                    decoded.substring(colon + 1).toCharArray());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void write(HttpExchange exchange, Response response) throws IOException {
        Status status = response.getStatus();
        Representation entity = response.getEntity();
        if (entity == null && status.isError() && status.getDescription() != null) {
            entity = new StringRepresentation(status.getDescription(), MediaType.TEXT_PLAIN);
        }
        for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (entity == null || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status.getCode(), -1);
            return;
        }
        byte[] bytes;
        try {
            bytes = entity.getText().getBytes(StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            logger.log(Level.WARNING, "Failed to write the answer to " + exchange.getRequestURI(), e);
            exchange.sendResponseHeaders(Status.SERVER_ERROR_INTERNAL.getCode(), -1);
            return;
        }
        if (entity.getMediaType() != null) {
            // The charset is always given as UTF-8, matching how the bytes were encoded, unlike
            // Restlet, which uses the representation's own character set.
            exchange.getResponseHeaders().set("Content-Type", entity.getMediaType() + "; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status.getCode(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
