/*
 * Restlet contract for a person page: GET returns HTML, and POST takes a form entity and returns
 * the page again.
 */
package com.branolio.repository.rest;

import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface PersonResource {
    @Get("html")
    public Representation retrieve();

    @Post
    public Representation update(Representation entity);
}
