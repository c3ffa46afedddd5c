/*
 * Declares the REST contract for the people list: GET renders an HTML page and POST submits a form
 * that adds a person.
 */
package com.branolio.repository.rest;

import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface PeopleResource {

	@Get("html")
	public Representation retrieve();

	@Post
	public Representation send(Representation entity);
}
