/*
 * A Restlet filter that gates each request on the recovery-mode setting before it reaches later
 * handlers. In recovery mode the journal path accepts any method, the allowed paths accept only
 * GET, and everything else gets 503. Outside recovery mode only the journal path is refused.
 */
package com.branolio.repository.rest;

import com.branolio.common.settings.AppSettings;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

public class RecoveryFilter extends Filter {

    private String journalPath;
    private List<String> allowedPaths;

    public RecoveryFilter(Context context, String journalPath, List<String> allowedPaths) {
        super(context);
        this.journalPath = journalPath;
        this.allowedPaths = allowedPaths;
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        // The path is taken relative to the resource's base reference and compared by exact string
        // equality with journalPath and the allowedPaths entries.
        String path = request.getResourceRef().getRelativeRef().getPath();
        // The setting is read on every request rather than stored in the filter.
        if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverRecoveryModeEnabled)) {
            // In recovery mode, only the journal resource is allowed to process all types of methods.
            if (path.equals(journalPath)) {
                return Filter.CONTINUE;
            }
            // Otherwise only the specified resources can accept GET methods.
            if (!request.getMethod().equals(Method.GET) || !allowedPaths.contains(path)) {
                response.setStatus(new Status(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                        "This server is currently running in recovery mode and cannot accept any updates."));
                return Filter.STOP;
            }
        } else {
            if (path.equals(journalPath)) {
                response.setStatus(new Status(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                        "The server doesn't accept local journal changes files because it's not running in recovery mode."));
                return Filter.STOP;
            }
        }
        return Filter.CONTINUE;
    }
}
