/*
 * Shows a project as "client > project", and a null entry as the translated no-selection text.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer for projects
 *
 */
class ProjectCellRenderer extends DefaultListCellRenderer
{

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component cellComp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// A null value means no project is chosen, for example an empty first entry in a combo.
		if (value != null) {
            Project project = (Project) value;
            setText(project.getClient().getName() + " > " + project.getName());
        } else {
            setText(I18nSupport.getString("project.selection.none"));
        }

		return cellComp;
	}
}
