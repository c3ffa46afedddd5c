/*
 * Finishes the timesheet import wizard by writing the time entries ticked in the wizard's table
 * into the repository. For each entry it walks from the task to its project and client, finds each
 * level by exact name under the matching parent in the database, and creates any missing client,
 * project or task. Records it creates get the current person and a shared timestamp before the
 * entry is added. A backup is attempted first, and the application settings are saved on both
 * finish and cancel.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TimeEntryImporter implements WizardPage.WizardResultProducer {

    private static Logger logger =
                LoggerFactory.getLogger(TimeEntryImporter.class.getName());

    /**
     * This helper and the two after it do a linear scan that returns the first item whose name is
     * exactly equal (case-sensitive), or null when nothing matches.
     */
    private static Client findClientByName(Collection<Client> clients, String name) {
        for (Client c: clients) {
            if (c.getName().equals(name)) return c;
        }
        return null;
    }

    private static Project findProjectByName(Collection<Project> projects, String name) {
        for (Project p: projects) {
            if (p.getName().equals(name)) return p;
        }
        return null;
    }

    private static Task findTaskByName(Collection<Task> tasks, String name) {
        for (Task t: tasks) {
            if (t.getName().equals(name)) return t;
        }
        return null;
    }

    public Object finish(Map map) throws WizardException {
        // The "file" entry is expected to hold a File object; it is used only for the backup error
        // message.
        File f = (File) map.get("file");
        try {
            Repository.getInstance().backup();
        } catch (Exception e) {
            logger.error("Failed to create a backup before importing timesheet from " +
                        f.getAbsolutePath(), e);
        }
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        Business data = Repository.getInstance().getData();

        // One timestamp shared by every client, project, task and entry created in this run.
        Date now = new Date();

        // add clients, projects, tasks and time entries selected
        TimeEntryTable tbl = (TimeEntryTable) map.get("table");
        List<TimeEntry> teList = tbl.getSelected();
        for (TimeEntry te: teList) {
            Task tsk = te.getTask();
            Project prj = tsk.getProject();
            Client cln = prj.getClient();

            // add client if it doesn't exist in the database
            Client dbClient = findClientByName(data.getClients(), cln.getName());
            if (dbClient == null) {
                Client c = Client.createDefaultClient(data);
                c.setName(cln.getName());
                c.setCreated(now);
                c.setCreator(Repository.getInstance().getPerson());
                dao.getClientDAO().addClient(data, c);
                dbClient = c;
            }

            // add project if it doesn't exist in the database
            Project dbProject = findProjectByName(dbClient.getProjects(), prj.getName());
            if (dbProject == null) {
                Project p = Project.createDefaultProject(dbClient);
                p.setName(prj.getName());
                p.setCreated(now);
                p.setCreator(Repository.getInstance().getPerson());
                dao.getProjectDAO().addProject(dbClient, p);
                dbProject = p;
            }

            // add task if it doesn't exist in the database
            Task dbTask = findTaskByName(dbProject.getTasks(), tsk.getName());
            if (dbTask == null) {
                Task t = Task.createDefaultTask(dbProject);
                t.setName(tsk.getName());
                t.setCreated(now);
                t.setCreator(Repository.getInstance().getPerson());
                dao.getTaskDAO().addTask(dbProject, t);
                dbTask = t;
            }

            // add time entry
            te.setBillable(dbTask.isBillable());
            te.setCreated(now);
            te.setCreator(Repository.getInstance().getPerson());
            // The parsed entry object itself is added under the database task.
            dao.getTimeEntryDAO().addTimeEntry(dbTask, te);
        }
        AppSettings.getInstance().save();
        return null;
    }

    /**
     * Saves the settings even when the import is abandoned, and returns true so the wizard may
     * close.
     */
    public boolean cancel(Map map) {
        AppSettings.getInstance().save();
        return true;
    }
}
