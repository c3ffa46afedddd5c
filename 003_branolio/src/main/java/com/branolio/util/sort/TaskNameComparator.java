/*
 * Orders tasks by lower-cased name; when two names are equal, the shared id comparator breaks the
 * tie, with null ids last.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Task;

import java.util.Comparator;

public class TaskNameComparator implements Comparator<Task> {

	@Override
	public int compare(Task task1, Task task2) {
		if ((task1 == null) || (task2 == null)) {
			return 0;
		}
		if ((task1 == null) && (task2 == null)) {
			return 0;
		} else if (task1 == null) {
			return 1;
		} else if (task2 == null) {
			return -1;
		}
		String name1 = task1.getName().toLowerCase();
		String name2 = task2.getName().toLowerCase();
		if (name1.equals(name2)) {
			// For example, "Review" and "review" are equal here, so the task with the lower id
			// sorts first.
			return BaseObject.ID_COMPARATOR.compare(task1, task2);
		}
		return name1.compareTo(name2);
	}

}
