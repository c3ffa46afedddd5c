package com.branolio.ui.tasks;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.Permissions;
import com.branolio.data.Task;
import com.branolio.ui.timeentry.NewTimeEntryAction;
import com.branolio.util.dialogs.SwingUtils;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * The context menu for tasks.
 * 
 */
public class TaskPopupMenu extends JPopupMenu {

	/**
	 * Create the menu.
	 */
	public TaskPopupMenu(Task task, StripedTable originatingComponent) {
		// Permissions are read once when the menu is built. The items do not change while the menu
		// is open.
		boolean allowedToTrack = NewTimeEntryAction.canCreateEntry(task);
		boolean allowedToCreate = Permissions.isAllowedToCreate(Task.class);
		boolean allowedToUpdate = Permissions.isAllowedToUpdate(task);
		boolean allowedToMove = MoveTaskAction.canMove(Arrays.asList(task));
		boolean allowedToDelete = Permissions.isAllowedToDelete(task).isValid();

		ActionManager registry = ActionManager.getInstance();
		
		if(allowedToTrack) {
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMEENTRY_ADD, task)));
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMER_NEW, task)));
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TIMER_NEW_CUSTOM, task)));
			
			addSeparator();
		}
		
		if(allowedToCreate) {
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_NEW, task.getProject())));
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_DUPLICATE, task)));
			
			addSeparator();
		}
		
		// When none of edit, move or delete is allowed, a view item is offered instead. This way
		// the menu always has a way to open the task.
		if(allowedToUpdate || allowedToMove || allowedToDelete) {
			if(allowedToUpdate) {
				add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_EDIT, task)));
			}
			
			if(allowedToMove) {
				add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_MOVE, task)));
			}
			
			if(allowedToDelete) {
				add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_DELETE, task)));
			}
			
			addSeparator();
		} else {
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_VIEW, task)));
			addSeparator();
		}
		
		if(allowedToUpdate) {
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_EDIT_TAGS, task)));
			// The check mark shows the task's current completion state.
			add(SwingUtils.createCheckBoxMenuItem(registry.createAction(ActionIds.TASK_TOGGLE_COMPLETED, task), task.isCompleted()));

			addSeparator();
		}

		add(SwingUtils.createMenuItem(new ExportTableAction(originatingComponent, I18nSupport.getString("tasks"))));
	}
	
	/**
	 * Create the menu for multiple tasks.
	 */
	public TaskPopupMenu(List<Task> tasks, StripedTable originatingComponent) {
		boolean allowedToUpdate = Permissions.isAllowedToUpdate(tasks);
		boolean allowedToMove = MoveTaskAction.canMove(tasks);
		boolean allowedToDelete = Permissions.isAllowedToDelete(tasks).isValid();
		
		ActionManager registry = ActionManager.getInstance();
		
		add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_NEW, tasks.get(0).getProject())));
		
		if(allowedToMove || allowedToDelete) {
			addSeparator();
			if(allowedToMove) {
				add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_MOVE, tasks)));
			}
			
			if(allowedToDelete) {
				add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_DELETE, tasks)));
			}
		}
		
		if(allowedToUpdate) {
			addSeparator();
			add(SwingUtils.createMenuItem(registry.createAction(ActionIds.TASK_EDIT_TAGS, tasks)));
		}
		
		Boolean completionState = getCompletionState(tasks);
		// A mixed selection gets no toggle item, since one check mark cannot show both states.
		if(allowedToUpdate && completionState != null) {
			add(SwingUtils.createCheckBoxMenuItem(registry.createAction(ActionIds.TASK_TOGGLE_COMPLETED, tasks), completionState));
		}
		
		addSeparator();
		add(SwingUtils.createMenuItem(new ExportTableAction(originatingComponent, I18nSupport.getString("tasks"))));
	}

	/**
	 * Tries to summarize the completion state of a List of {@link Task Tasks}.
	 * <p>
	 * If all of the tasks are completed, returns <code>true</code>. If no task is completed, returns <code>false</code>,
	 * and if at least one task is completed and one uncompleted, returns <code>null</code>.
	 * The summary completion state is used to initialize the menu item used to toggle the completion state of tasks.
	 * For the return value <code>null</code> the menu item is not added.
	 */
	private Boolean getCompletionState(List<Task> tasks) {
		// An empty list leaves both flags true and yields true. [done, done] gives true, [open,
		// open] gives false, [done, open] gives null.
		boolean allCompleted = true;
		boolean noneCompleted = true;
		
		for (Task task : tasks) {
			if(task.isCompleted()) {
				noneCompleted = false;
			} else {
				allCompleted = false;
			}
		}
		
		if(allCompleted) {
			return true;
		} else if(noneCompleted) {
			return false;
		} else {
			// mixed state
			return null;
		}
	}
}
