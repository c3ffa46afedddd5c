/*
 * Restlet contract returning the serial as plain text on GET.
 */
package com.branolio.repository.rest;

import org.restlet.resource.Get;

public interface SerialResource {
    @Get("txt")
    public String retrieve();
}
