/*
 * Declares storage operations for tasks and task categories: persisting, adding under a project or
 * business, removing, moving a task to another project, listing a business's latest tasks for an
 * assignee, reading tags and units of measure, and managing listeners.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.dao.event.TaskDAOListener;

import java.util.List;

public interface TaskDAO {
    void persist(Task task);
    void addTask(Project project, Task task);
    void removeTask(Task task);
    List<Task> getLatestTasks(Business business, int number, Person assignee);
    void moveTask(Task task, Project project);
    void addTaskDAOListener(TaskDAOListener listener);
    void removeTaskDAOListener(TaskDAOListener listener);
    List<String> getTags();
    List<String> getTaskUnitsOfMeasure();
    void persist(TaskCategory taskCategory);
    void addTaskCategory(Business business, TaskCategory taskCategory);
    void removeTaskCategory(TaskCategory taskCategory);
}
