/*
 * Keeps tasks and task categories in memory. Tasks live in projects and can be added, removed or
 * moved, each followed by a fire call. Lookup by id walks the whole client, project and task graph
 * held by the Repository singleton. Categories are stored only in the business's list.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.AbstractTaskDAO;

import java.util.ArrayList;
import java.util.List;

public class TaskDAOMemory extends AbstractTaskDAO {

    public void persist(Task task) {
        fireTaskChanged(task);
    }

    public void addTask(Project project, Task task) {
        project.addTask(task);
        fireTaskAdded(project, task);
    }

    public void removeTask(Task task) {
        Project project = task.getProject();
        project.removeTask(task);
        fireTaskRemoved(project, task);
    }

    /**
     * The source project is read before the move and is what fireTaskMoved receives.
     */
    public void moveTask(Task task, Project to) {
        Project from = task.getProject();
        from.removeTask(task);
        to.addTask(task);
        fireTaskMoved(from, task);
    }

    public List<Task> getLatestTasks(Business business, int amount) {
        return new ArrayList<Task>();
    }

    /**
     * Returns the first task whose id matches, or null when none does. For example, if id 7 is
     * held by the second project of the first client, the first project is scanned fully and then
     * the match returns at once. A task with a null id throws NullPointerException.
     */
    public Task getTask(long id) {
        // Search every project of every client for a task with the given id
        for (Client c : Repository.getInstance().getData().getClients()) {
            for (Object p : c.getProjects()) {
                for (Task t : ((Project) p).getTasks()) {
                    if (t.getId().equals(id)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    public List<String> getTags() {
        return new ArrayList<String>();
    }

    public List<String> getTaskUnitsOfMeasure() {
        return new ArrayList<String>();
    }

    public void persist(TaskCategory category) {
    }

    public void addTaskCategory(Business business, TaskCategory category) {
        business.addTaskCategory(category);
    }

    public void removeTaskCategory(TaskCategory category) {
        category.getBusiness().removeTaskCategory(category);
    }
}
