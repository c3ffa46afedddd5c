// Stand-in for the unserved Restlet library, written from the program's calls: calls a remote resource over
// HttpURLConnection (HTTPS through the "sslContextFactory" context attribute), with HTTP Basic credentials.
// An error status, or a failure to reach the server (status 1001), throws a ResourceException. wrap(Class)
// gives a proxy whose @Get/@Post methods make those calls, converting objects as the server does.
package org.restlet.resource;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.engine.Engine;
import org.restlet.engine.ssl.DefaultSslContextFactory;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

public class ClientResource {

    private final Context context;
    private final String uri;
    private final Form query = new Form();
    private ChallengeResponse challengeResponse;

    public ClientResource(Context context, String uri) {
        this.context = context != null ? context : new Context();
        this.uri = uri;
    }

    /** The resource at the given path below this one, e.g. "/serial" below "http://host:8080". */
    public ClientResource getChild(String relativePath) {
        String base = uri.endsWith("/") && relativePath.startsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        ClientResource child = new ClientResource(context, base + relativePath);
        child.challengeResponse = challengeResponse;
        return child;
    }

    public void setQueryValue(String name, String value) {
        query.set(name, value);
    }

    public void setChallengeResponse(ChallengeResponse challengeResponse) {
        this.challengeResponse = challengeResponse;
    }

    public Representation get() {
        return handle(Method.GET, null, null);
    }

    public Representation post(Object entity) {
        try {
            return handle(Method.POST, Engine.getInstance().toRepresentation(entity, null), null);
        } catch (ResourceException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot convert " + entity, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T wrap(Class<T> resourceInterface) {
        return (T) Proxy.newProxyInstance(resourceInterface.getClassLoader(), new Class<?>[] { resourceInterface },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    Method httpMethod = Method.GET;
                    String value = ServerResource.annotationValue(method, httpMethod);
                    if (value == null) {
                        httpMethod = Method.POST;
                        value = ServerResource.annotationValue(method, httpMethod);
                    }
                    if (value == null) {
                        throw new UnsupportedOperationException("No @Get or @Post on " + method);
                    }
                    Representation entity = args == null || args.length == 0 ? null
                            : Engine.getInstance().toRepresentation(args[0], null);
                    Representation result = handle(httpMethod, entity,
                            value.isEmpty() ? null : MediaType.valueOfExtension(value));
                    return method.getReturnType() == void.class ? null
                            : Engine.getInstance().toObject(result, method.getReturnType());
                });
    }

    private Representation handle(Method method, Representation entity, MediaType accept) {
        HttpURLConnection connection = null;
        try {
            String queryText = query.encode();
            URL url = new URL(queryText.isEmpty() ? uri : uri + (uri.contains("?") ? "&" : "?") + queryText);
            connection = (HttpURLConnection) url.openConnection();
            Object sslContextFactory = context.getAttributes().get("sslContextFactory");
            if (connection instanceof HttpsURLConnection && sslContextFactory instanceof DefaultSslContextFactory) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        ((DefaultSslContextFactory) sslContextFactory).createSslContext().getSocketFactory());
            }
            connection.setRequestMethod(method.getName());
            if (accept != null) {
                connection.setRequestProperty("Accept", accept.getName());
            }
            if (challengeResponse != null) {
                String credentials = challengeResponse.getIdentifier() + ":" + new String(challengeResponse.getSecret());
                connection.setRequestProperty("Authorization", challengeResponse.getScheme().getTechnicalName() + " "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            if (entity != null) {
                connection.setDoOutput(true);
                if (entity.getMediaType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getMediaType() + "; charset=UTF-8");
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(entity.getText().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ResourceException(new Status(code, connection.getResponseMessage()));
            }
            byte[] body = connection.getInputStream().readAllBytes();
            return body.length == 0 ? null : new StringRepresentation(new String(body, StandardCharsets.UTF_8),
                    MediaType.valueOf(connection.getContentType()));
        } catch (ResourceException e) {
            throw e;
        } catch (Exception e) {
            // Connection failures are thrown at once; Restlet's client resource by default retries
            // such recoverable errors before giving up.
            throw new ResourceException(new Status(1001, "Communication error"), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
