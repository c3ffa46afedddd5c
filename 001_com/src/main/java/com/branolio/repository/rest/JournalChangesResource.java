/*
 * Restlet interface for /journalchanges: GET fetches journal changes and POST sends changes and
 * returns the result.
 */
package com.branolio.repository.rest;

import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;

import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface JournalChangesResource {
	@Get
	public JournalChanges retrieve();

	@Post
	public JournalChangesResult update(JournalChanges journalChanges);
}
