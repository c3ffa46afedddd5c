/*
 * Orders tasks by name ignoring case, with equal names ordered by BaseObject.ID_COMPARATOR.
 */
package com.branolio.util.sort;

import com.branolio.data.BaseObject;
import com.branolio.data.Task;

import java.util.Comparator;

public class TaskNameComparator implements Comparator<Task>
{
	@Override
	public int compare(Task task1, Task task2)
	{
		// A null, the leading empty entry of the combos, sorts before every task.
		if (task1 == null && task2 == null)
			return 0;
		
		if (task1 == null && task2 == null)
			return 0;
		else if (task1 == null)
			return -1;
		else if (task2 == null)
			return 1;
		
		// Both tasks must have non-null names; they are lowered with the default locale.
		String task1Name = task1.getName().toLowerCase();
		String task2Name = task2.getName().toLowerCase();
		if (task1Name.equals(task2Name))
			return BaseObject.ID_COMPARATOR.compare(task1, task2);
		
		return task1Name.compareTo(task2Name);
	}
}
