// Stand-in for the unserved Restlet library, written from the program's calls: passes a call to the first
// route whose URI template equals the path ("{name}" matches one segment and is stored as a request
// attribute), else to the default route, else answers 404.
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.resource.ServerResource;

public class Router extends Restlet {

    private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)\\}");

    private final List<Route> routes = new ArrayList<Route>();
    private Restlet defaultRoute;

    public Router(Context context) {
        super(context);
    }

    public void attach(String template, Restlet target) {
        routes.add(new Route(template, target, null));
    }

    public void attach(String template, Class<? extends ServerResource> target) {
        routes.add(new Route(template, null, target));
    }

    public void attachDefault(Restlet target) {
        defaultRoute = target;
    }

    @Override
    public void handle(Request request, Response response) {
        String path = request.getResourceRef().getRelativeRef().getPath();
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            // A route is taken only when its template matches the whole path, while Restlet's own
            // Router matches templates in starts-with mode by default, so here a path with
            // trailing segments beyond a template falls through to the default route or gets 404.
            if (matcher.matches()) {
                for (int i = 0; i < route.variables.size(); i++) {
                    request.getAttributes().put(route.variables.get(i), matcher.group(i + 1));
                }
                route.handle(request, response);
                return;
            }
        }
        if (defaultRoute != null) {
            defaultRoute.handle(request, response);
        } else {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        }
    }

    private static final class Route {
        final Pattern pattern;
        final List<String> variables = new ArrayList<String>();
        final Restlet restlet;
        final Class<? extends ServerResource> resourceClass;

        Route(String template, Restlet restlet, Class<? extends ServerResource> resourceClass) {
            this.restlet = restlet;
            this.resourceClass = resourceClass;
            StringBuilder regex = new StringBuilder();
            Matcher matcher = VARIABLE.matcher(template);
            int last = 0;
            while (matcher.find()) {
                regex.append(Pattern.quote(template.substring(last, matcher.start()))).append("([^/]+)");
                variables.add(matcher.group(1));
                last = matcher.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }

        void handle(Request request, Response response) {
            if (restlet != null) {
                restlet.handle(request, response);
                return;
            }
            ServerResource resource;
            try {
                resource = resourceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + resourceClass, e);
            }
            resource.handle(request, response);
        }
    }
}
