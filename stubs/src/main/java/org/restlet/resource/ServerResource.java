// Stand-in for the unserved Restlet library, written from the program's calls: a new instance answers each
// call with its public method annotated for the HTTP method (@Get, @Post). The request entity is converted to
// the method's parameter type and the result to a representation, in the media type the annotation names
// (e.g. "txt"), else the one the client prefers, else the converter's first.
package org.restlet.resource;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.engine.Engine;

public abstract class ServerResource {

    private Request request;
    private Response response;

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public Form getQuery() {
        return Form.parseQuery(request.getResourceRef().getQuery());
    }

    /** The annotation value of the method for the HTTP method, or null when it doesn't answer it. */
    static String annotationValue(java.lang.reflect.Method method, Method httpMethod) {
        if (Method.GET.equals(httpMethod)) {
            Get get = method.getAnnotation(Get.class);
            return get == null ? null : get.value();
        }
        if (Method.POST.equals(httpMethod)) {
            Post post = method.getAnnotation(Post.class);
            return post == null ? null : post.value();
        }
        return null;
    }

    public void handle(Request request, Response response) {
        this.request = request;
        this.response = response;
        List<MediaType> accepted = request.getClientInfo().getAcceptedMediaTypes();
        MediaType clientPreferred = accepted.isEmpty() ? null : accepted.get(0);

        java.lang.reflect.Method target = null;
        MediaType preferred = null;
        for (java.lang.reflect.Method method : getClass().getMethods()) {
            String value = annotationValue(method, request.getMethod());
            if (value == null) {
                continue;
            }
            MediaType type = value.isEmpty() ? clientPreferred : MediaType.valueOfExtension(value);
            if (target == null || (clientPreferred != null && clientPreferred.isCompatible(type))) {
                target = method;
                preferred = type;
            }
        }
        if (target == null) {
            response.setStatus(new Status(405, "Method Not Allowed"));
            return;
        }

        Object[] arguments = new Object[target.getParameterCount()];
        if (arguments.length == 1) {
            try {
                arguments[0] = Engine.getInstance().toObject(request.getEntity(), target.getParameterTypes()[0]);
            } catch (Exception e) {
                response.setStatus(new Status(Status.CLIENT_ERROR_BAD_REQUEST, "Unreadable entity: " + e.getMessage()));
                return;
            }
        }
        try {
            Object result = target.invoke(this, arguments);
            response.setEntity(Engine.getInstance().toRepresentation(result, preferred));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ResourceException) {
                response.setStatus(((ResourceException) e.getCause()).getStatus());
            } else {
                throw new IllegalStateException("Failed to answer " + request.getResourceRef(), e.getCause());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to answer " + request.getResourceRef(), e);
        }
    }
}
