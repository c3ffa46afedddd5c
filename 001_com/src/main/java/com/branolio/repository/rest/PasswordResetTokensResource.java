/*
 * Declares the REST contract for asking for a password reset: GET renders the request form and
 * POST takes the submitted email address.
 */
package com.branolio.repository.rest;

import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface PasswordResetTokensResource {
	
	@Get("html")
	public Representation retrieve();
	
	@Post
	public Representation send(Representation entity);
}
