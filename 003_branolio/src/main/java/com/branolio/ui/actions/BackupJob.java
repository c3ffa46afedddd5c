/*
 * Runs as a Quartz job that makes a backup of the repository singleton while the application is
 * open and passes the result to Repository.validateBackup. Every exception is caught and logged as
 * a warning, so execute never throws a JobExecutionException.
 */
package com.branolio.ui.actions;

import com.branolio.repository.Repository;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the schedule backup implementation
 */
public class BackupJob implements Job {
  private static Logger LOG = LoggerFactory.getLogger(BackupJob.class.getName());

  public void execute(JobExecutionContext ctx) throws JobExecutionException {
    LOG.info("About to make a backup copy while the application is running.");

    try {
      Repository.validateBackup(Repository.getInstance().backup());
    }
    catch (Exception e) {
      LOG.warn("Failed to make a backup copy while the application was running", e);
    }
  }
}
