/*
 * Declares storage operations for task assignments: persisting changes, adding one under a task,
 * removing one, and registering or unregistering listeners for DAO events.
 */
package com.branolio.repository.dao;

import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.repository.dao.event.TaskAssignmentDAOListener;

public interface TaskAssignmentDAO {
    void persist(TaskAssignment taskAsssignment);
    void addTaskAssignment(Task task, TaskAssignment taskAsssignment);
    void removeTaskAssignment(TaskAssignment taskAsssignment);
    void addTaskAssignmentDAOListener(TaskAssignmentDAOListener listener);
    void removeTaskAssignmentDAOListener(TaskAssignmentDAOListener listener);
}
