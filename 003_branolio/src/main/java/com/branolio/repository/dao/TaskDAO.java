/*
 * Declares storage operations for tasks and for task categories under a business. SyncUtils calls
 * persist after changing a task's billable units or copying fields into it, and addTask to place
 * copied tasks into a new project.
 */
package com.branolio.repository.dao;

import com.branolio.data.Business;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.dao.event.TaskDAOListener;

import java.util.List;

public interface TaskDAO {
	
	void persist(Task task);
	void addTask(Project proj, Task task);
	void removeTask(Task task);
	List<Task> getLatestTasks(Business business, int count);
	Task getTask(long id);

	void moveTask(Task task, Project destProject);

	void addTaskDAOListener(TaskDAOListener listener);
	void removeTaskDAOListener(TaskDAOListener listener);
	
	List<String> getTags();
	List<String> getTaskUnitsOfMeasure();
	
	void persist(TaskCategory category);
	void addTaskCategory(Business business, TaskCategory category);
	void removeTaskCategory(TaskCategory category);
}
