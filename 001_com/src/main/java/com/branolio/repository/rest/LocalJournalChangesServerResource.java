/*
 * Accepts batches of journal changes from authenticated clients over REST and stores each batch as
 * an XML file in a per-client folder under the repository's data/local directory. A client is
 * keyed by its authenticated identifier plus its remote address, so one user connecting from two
 * hosts gets two folders. A GET reports the highest entry id known for that key, which is the
 * larger of the repository's current journal entry id and the highest id parsed from stored file
 * names. A POST writes the file, recomputes that id into the per-key map, and returns the id
 * carried by the batch whether or not the save worked.
 */
package com.branolio.repository.rest;

import com.branolio.data.JournalChanges;
import com.branolio.data.converter.XStreamFactory;
import com.branolio.repository.Repository;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.restlet.Request;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives journal changes from a local journal. See {@link LocalJournalChangesResource}
 */
public class LocalJournalChangesServerResource extends ServerResource implements LocalJournalChangesResource {
	
	private static Logger logger = LoggerFactory.getLogger(LocalJournalChangesServerResource.class.getName());
	
	/**
	 * Highest known entry id per client key, filled on the first GET for a key and refreshed after
	 * each save that gets past writing its file.
	 */
	private Map<String, Long> entryIdsByClient = new HashMap<String, Long>();

	@Override
	@Get
	public Long getCurrentJournalEntryId() {
		
		String clientKey = getClientKey(getRequest());
		
		// A null here means the key hasn't been looked up yet, so the value is computed from disk
		// and the repository and then cached.
		Long result = entryIdsByClient.get(clientKey);
		if (result == null) {
			result = findCurrentJournalEntryId(clientKey);
			entryIdsByClient.put(clientKey, result);
		}
		
		return result;
	}
	
	@Override
	@Post
	public Long send(JournalChanges changes) {
		
		String clientKey = getClientKey(getRequest());
		
		// A failed save is only logged and not reported to the client; the reply still carries the
		// batch's own entry id.
		try {
			saveChanges(clientKey, changes);
		}
		catch (Exception e) {
			logger.warn("Failed to save local journal changes " + changes.getClients() + " for " + clientKey, e);
		}
		
		return changes.getCurrentJournalEntryId();
	}
	
	private void saveChanges(String clientKey, JournalChanges changes) throws Exception {
		
		File clientFolder = getClientFolder(clientKey);
		if (!clientFolder.exists()) {
			clientFolder.mkdirs();
		}
		
		// The file name embeds the batch's entry id, e.g. id 42 gives journalchanges-42.xml, and
		// findCurrentJournalEntryId parses it back out, so both name formats must stay in step. A
		// batch whose id is already stored replaces the earlier file.
		File changesFile = new File(clientFolder, "journalchanges-" + changes.getCurrentJournalEntryId() + ".xml");
		
		FileOutputStream out = new FileOutputStream(changesFile);
		try {
			XStreamFactory.getInstance().toXML(changes, out);
		}
		finally {
			IOUtils.closeQuietly(out);
		}
		
		// Recomputed from the folder rather than set to the batch's id, so a batch with a lower id
		// than one already stored doesn't lower the cached value.
		entryIdsByClient.put(clientKey, findCurrentJournalEntryId(clientKey));
	}

	private Long findCurrentJournalEntryId(String clientKey) {

		File clientFolder = getClientFolder(clientKey);
		if (!clientFolder.exists()) {
			clientFolder.mkdirs();
		}
		
		File[] files = clientFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().startsWith("journalchanges-") && file.getName().endsWith(".xml");
			}
		});
		
		// Starting from the repository's own current id means a client with no stored files gets
		// that value.
		long result = Repository.getInstance().getDAOAccess().getJournalEntryDAO().getCurrentJournalEntryId();
		
		for (File file : files) {
			// Takes the text between the prefix and .xml, e.g. journalchanges-57.xml gives 57; a
			// name whose middle isn't a number makes parseLong throw NumberFormatException.
			long currId = Long.parseLong(file.getName().substring("journalchanges-".length(), file.getName().indexOf(".xml")));
			if (currId > result) {
				result = currId;
			}
		}
		
		return result;
	}

	/**
	 * Returns the folder that holds the files of the specified client key.
	 * The folder must be located inside the local data folder.
	 */
	private static File getClientFolder(String clientKey) {

		File repositoryFolder = Repository.getInstance().getRepositoryFolder();
		File dataFolder = new File(repositoryFolder, "data");
		File localFolder = new File(dataFolder, "local");
		File clientFolder = new File(localFolder, clientKey);
		try {
			// Appending the separator makes the prefix test pass only for true children: a key
			// such as ../x, or one resolving to a sibling like local2, fails it, and so does a key
			// naming the local folder itself, whose canonical path has no trailing separator.
			String basePath = localFolder.getCanonicalPath() + File.separator;
			if (!clientFolder.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid client key " + clientKey);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid client key " + clientKey, e);
		}
		return clientFolder;
	}

	/**
	 * Returns a key for the specified request. Each key has its own files
	 * in the repository.
	 */
	private static String getClientKey(Request request) {
		
		String identifier = request.getChallengeResponse().getIdentifier();
		String host = request.getClientInfo().getAddress();
		
		return identifier + "@" + host;
	}
}
