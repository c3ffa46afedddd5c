/*
 * Declares the REST contract for an invitation link: GET renders an HTML page and POST submits its
 * form to the reset method.
 */
package com.branolio.repository.rest;

import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface PersonInvitationResource {

	@Get("html")
	public Representation retrieve();
	
	@Post
	public Representation reset(Representation entity);
}
