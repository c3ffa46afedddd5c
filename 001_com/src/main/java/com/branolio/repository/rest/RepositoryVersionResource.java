/*
 * Restlet contract returning the repository version as plain text on GET.
 */
package com.branolio.repository.rest;

import org.restlet.resource.Get;

public interface RepositoryVersionResource {
    @Get("txt")
    public String retrieve();
}
