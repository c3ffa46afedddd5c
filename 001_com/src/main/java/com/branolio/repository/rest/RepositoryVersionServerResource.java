/*
 * Returns the repository's migration version as plain text. Any exception is logged and an empty
 * string is returned instead of an error status.
 */
package com.branolio.repository.rest;

import com.branolio.repository.Repository;

import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryVersionServerResource extends ServerResource implements
        RepositoryVersionResource {

    final static private Logger logger = LoggerFactory.getLogger(RepositoryVersionServerResource.class.getName());

    @Override
    @Get("txt")
    public String retrieve() {
        try {
            return Repository.getInstance().getMigrationVersion();
        } catch (Exception e) {
            logger.warn("Failed to reterieve the server repository version.", e);
        }
        // Reached only after an exception, so an empty body means the version could not be read.
        return "";
    }
}
