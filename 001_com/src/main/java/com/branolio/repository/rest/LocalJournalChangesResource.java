/*
 * Restlet resource contract where GET returns a Long and POST accepts a JournalChanges body, also
 * returning a Long.
 */
package com.branolio.repository.rest;

import com.branolio.data.JournalChanges;

import org.restlet.resource.Get;
import org.restlet.resource.Post;

public interface LocalJournalChangesResource {
	@Get
	public Long getCurrentJournalEntryId();

	@Post
	public Long send(JournalChanges journalChanges);
}
