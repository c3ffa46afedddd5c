/*
 * Tab definition that shows the tasks panel under the localized tasks title at the given index.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

/**
 * ViewType for tasks
 */
public class TasksTab extends ViewType {
    public TasksTab(int index) {
        super(I18nSupport.getString("tasks"), index, TaskListPanel2.class);
    }
}
