/*
 * Quartz job whose every run calls SynchronizationManager's synchronize with true.
 */
package com.branolio.ui.sync;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SyncJob implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
		SynchronizationManager.getInstance().synchronize(true);
	}

}
