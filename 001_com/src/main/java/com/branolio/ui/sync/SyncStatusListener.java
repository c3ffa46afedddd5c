/*
 * Starts an automatic sync a short time after the user adds journal entries. Each added entry
 * restarts a single-shot five-second timer. When the timer fires, a background thread checks for
 * pending journal changes and calls synchronize(true) only if there are any.
 */
package com.branolio.ui.sync;

import com.branolio.data.JournalChanges;
import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.JournalEntryDAOEvent;
import com.branolio.repository.dao.event.JournalEntryDAOListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SyncStatusListener implements JournalEntryDAOListener {

	private Timer timer;

	private static final int CHECK_DELAY = 5000;

	public SyncStatusListener() {

		timer = new Timer(0, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				// The change lookup and the sync run off the event-dispatch thread, where the
				// timer fires.
				new Thread(new Runnable() {
					public void run() {

						Person person = Repository.getInstance().getPerson();
						JournalChanges changes = Repository
								.getInstance()
								.getDAOAccess()
								.getJournalChangesSynchronizer()
								.getJournalChanges(
										person,
										0L);

						// Skip if there are no changes to sync
						if (changes.isEmpty()) {
							return;
						}

						SynchronizationManager.getInstance()
								.synchronize(true);
					}
				}).start();
			}
		});

		// With repeats off and restart on every add, a run of additions leads to one check, five
		// seconds after the last one.
		timer.setRepeats(false);
		timer.setInitialDelay(CHECK_DELAY);
	}

	@Override
	public void journalEntryAdded(JournalEntryDAOEvent e) {

		timer.restart();
	}

	/**
	 * Deleting entries does not schedule a check.
	 */
	@Override
	public void journalEntryDeleted(JournalEntryDAOEvent e) {
	}
}
