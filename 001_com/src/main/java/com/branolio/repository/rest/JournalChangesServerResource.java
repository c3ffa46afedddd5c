/*
 * Server side of /journalchanges. A GET returns the changes after a given journal entry id for the
 * authenticated person. A POST passes incoming changes to the repository's journal change
 * synchronizer and then enforces the licensed user limit on the result. Both methods find the
 * person from the HTTP challenge identifier and work through the Repository singleton.
 */
package com.branolio.repository.rest;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;
import com.branolio.data.Person;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.repository.Repository;
import com.branolio.util.sort.PersonAdminComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.restlet.data.ChallengeResponse;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JournalChangesServerResource extends ServerResource implements
		JournalChangesResource {
	private static Logger logger = LoggerFactory
			.getLogger(JournalChangesServerResource.class.getName());

	@Override
	@Get
	public JournalChanges retrieve() {

		// retrieve journal entry id
		Long journalEntryId = new Long(0);
		Map<String, String> dictionnary = getQuery().getValuesMap();
		if (dictionnary.containsKey("journalEntryId")) {
			String journalEntryIdText = dictionnary.get("journalEntryId");
			try {
				journalEntryId = Long.parseLong(journalEntryIdText);
			} catch (Exception ex) {
				logger.warn("Failed to parse journalEntryId '"
						+ journalEntryIdText + "'.", ex);
			}
		}

		Person person = getCurrentPerson();

		JournalChanges journalChanges = Repository.getInstance()
				.getDAOAccess().getJournalChangesSynchronizer()
				.getJournalChanges(person, journalEntryId);

		return journalChanges;
	}

	@Override
	@Post
	public JournalChangesResult update(JournalChanges journalChanges) {
		try {
			Person person = getCurrentPerson();
			JournalChangesResult result = Repository.getInstance()
					.getDAOAccess().getJournalChangesSynchronizer()
					.synchronize(person, journalChanges);
			
			// deactivates people above the licensed number of seats
			enforceUserLimit(result);			
			
			return result;
		} catch (Exception e) {
			logger.warn("Failed to synchronize changes to server.", e);
			return null;
		}
	}

	/**
	 * Looks up the person by the challenge identifier, which is the HTTP basic username the client
	 * supplied.
	 */
	private Person getCurrentPerson() {
		ChallengeResponse challengeResponse = getRequest()
				.getChallengeResponse();
		String username = challengeResponse.getIdentifier();
		Person person = Repository.getInstance().getData()
				.getPersonByUsername(username);
		return person;
	}
	
	/**
	 * With 7 active people and 5 seats, an error is added, the repository's own person is removed
	 * from a copy of the active list, the copy is sorted with PersonAdminComparator, and its first
	 * 2 entries are deactivated and persisted. Each deactivated person is also added to the
	 * result's people so the client receives the change.
	 */
	private void enforceUserLimit(JournalChangesResult result) {
		String serial = AppSettings.getInstance().getString(
				com.branolio.config.AppSettings.serialNumber);

		// A missing serial or an unreadable license skips enforcement, and any exception in the
		// block is discarded so the result is still returned.
		if (serial != null) {
			try {
				License license = LicenseParser.readLicense(serial);

				if (license != null) {
					int licensedSeats = license.getSeats();

					List<Person> activePeople = Repository.getInstance()
							.getData().getPeopleActive();

					int activePeopleCount = activePeople.size();

					if (activePeopleCount > licensedSeats) {
						result.getErrors().add(
								I18nSupport
										.getStringWithFormat(
												"license.registration.userslimitexceeded",
												new Object[] {
														activePeopleCount,
														licensedSeats }));

						List<Person> newActivePeople = new ArrayList<Person>(
								activePeople);

						// remove current user
						newActivePeople
								.remove(Repository.getInstance().getPerson());

						Collections.sort(newActivePeople,
								new PersonAdminComparator());

						newActivePeople = newActivePeople.subList(0,
								activePeopleCount - licensedSeats);

						for (Person person : newActivePeople) {
							person.setActive(false);
							Repository.getInstance().getDAOAccess()
									.getPersonDAO().persist(person);

							if (!result.getJournalChanges().getPeople()
									.contains(person))
								result.getJournalChanges().getPeople()
										.add(person);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}		
}
