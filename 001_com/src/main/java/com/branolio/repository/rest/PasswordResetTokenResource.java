/*
 * Declares the REST contract for one password reset token: GET renders an HTML page and POST takes
 * the form that sets a new password.
 */
package com.branolio.repository.rest;

import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface PasswordResetTokenResource {

	@Get("html")
	public Representation retrieve();
	
	@Post
	public Representation reset(Representation entity);
}
