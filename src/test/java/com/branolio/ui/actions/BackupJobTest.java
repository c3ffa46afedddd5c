/*
 * Tests backups made by BackupJob through the Repository singleton. The first test builds a
 * repository step by step (create, migrate, open as "admin"), adds a business, an admin person and
 * a client, runs the job once directly, and restores the single "auto" file it writes into a new
 * folder that is then opened and read. The second schedules both the backup and the
 * synchronization every second, turns the synchronization off, and waits for at least two backup
 * files. Because job classes and cron expressions are set on the shared singleton, the second test
 * reads them first and writes them back in finally.
 */
package com.branolio.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.jobs.NoOpJob;

/**
 * The scheduled backup writes a checked copy of the open repository into the backup folder, and
 * that copy restored into a new repository shows the same items.
 */
class BackupJobTest {

	@Test
	void backupRestoredIntoNewRepositoryShowsTheSameItems(@TempDir File folder) throws Exception {
		// Three folders under one temporary directory: the source repository, the backup target
		// and the restore target.
		File original = new File(folder, "original");
		File backups = new File(folder, "backup");
		File restored = new File(folder, "restored");
		Repository repository = Repository.getInstance();
		// The order create, migrate, open is what brings up a usable repository here; it is opened
		// as the user "admin".
		repository.create(original);
		repository.migrate(original, null);
		repository.open(original, "admin", true);
		Business business = new Business();
		business.setName("Acme");
		business.setDefaultCurrency(java.util.Currency.getInstance("USD"));
		business.setCreated(new Date());
		repository.getDAOAccess().getBusinessDAO().addBusiness(business);
		// The person added is "admin" with the ADMIN role, the same name the restored copy is
		// later opened with.
		repository.getDAOAccess().getPersonDAO().addPerson(business, new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
		Client client = new Client();
		client.setName("Client A");
		repository.getDAOAccess().getClientDAO().addClient(business, client);
		// The backup folder is set before the job runs, since that is where the test looks for its
		// file.
		repository.setBackupFolder(backups);

		// Runs the job once on this thread, passing null as its context, with no scheduler
		// involved.
		new BackupJob().execute(null);

		// Only files named "auto …" ending in ".fro" count, and exactly one must exist after a
		// single run.
		File[] written = backups.listFiles((dir, name) -> name.startsWith("auto ") && name.endsWith(".fro"));
		assertEquals(1, written.length);
		// Restoring writes the copy into the new folder; opening it then makes the repository work
		// on the restored data until close in finally.
		repository.restore(written[0], restored);
		repository.open(restored, "admin", true);
		try {
			Business loaded = repository.getDAOAccess().getBusinessDAO().getBusiness();
			assertEquals("Acme", loaded.getName());
			// Only one client was added, so the first of the loaded clients must be it.
			assertEquals("Client A", loaded.getClients().iterator().next().getName());
		} finally {
			repository.close();
		}
	}

	@Test
	void theAutomaticBackupKeepsRunningWhenTheAutomaticSynchronizationIsTurnedOff(@TempDir File folder) throws Exception {
		File backups = new File(folder, "backup");
		Repository repository = Repository.getInstance();
		// The current cron expressions and job classes are kept so finally can put them back on
		// the shared singleton.
		String backupCron = repository.getAutomaticBackupCronExpression();
		String syncCron = repository.getAutomaticSynchronizationCronExpression();
		Class backupJob = repository.getAutomaticBackupJobClass();
		Class syncJob = repository.getAutomaticSynchronizationJobClass();
		// Unlike the first test, the repository lives in the temporary folder itself and backups
		// go to its "backup" subfolder, so that folder holds only backup files.
		repository.create(folder);
		repository.migrate(folder, null);
		repository.open(folder, "admin", true);
		repository.setBackupFolder(backups);
		try {
			// Both scheduled every second; then the synchronization is turned off.
			repository.setAutomaticBackupJobClass(BackupJob.class);
			// A Quartz cron expression with a seconds field; every field is "*" apart from
			// day-of-week "?", so it fires each second.
			repository.setAutomaticBackupCronExpression("* * * * * ?");
			// Quartz's NoOpJob does nothing, so the synchronization only takes part as a scheduled
			// job, with no effect of its own.
			repository.setAutomaticSynchronizationJobClass(NoOpJob.class);
			repository.setAutomaticSynchronizationCronExpression("* * * * * ?");
			repository.setAutomaticBackupEnabled(true);
			repository.setAutomaticSynchronizationEnabled(true);
			repository.setAutomaticSynchronizationEnabled(false);

			// The first backup may run at once; the next ones come only from a running scheduler.
			for (int i = 0; i < 100 && backups.list().length < 2; i++) {
				Thread.sleep(100);
			}
			assertTrue(backups.list().length >= 2);
		} finally {
			// Backups are turned off before the saved classes and expressions go back, then the
			// repository is closed.
			repository.setAutomaticBackupEnabled(false);
			repository.setAutomaticBackupJobClass(backupJob);
			repository.setAutomaticBackupCronExpression(backupCron);
			repository.setAutomaticSynchronizationJobClass(syncJob);
			repository.setAutomaticSynchronizationCronExpression(syncCron);
			repository.close();
		}
	}
}
