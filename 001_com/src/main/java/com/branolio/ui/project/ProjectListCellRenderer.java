/*
 * Renders a project in a list or combo as client name, " > ", project name; a null value, such as
 * an empty choice, shows the localized no-selection text.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Cell renderer used to show a list of projects.
 * 
 */
class ProjectListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call sets the selection colors and focus border first, and the text is
        // then replaced on the same component it returned.
        Component comp = super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);

        if (value != null) {
            Project project = (Project)value;
            setText(project.getClient().getName() + " > " +
                    project.getName());
        }
        else {
            setText(I18nSupport.getString("project.selection.none"));
        }

        return comp;
    }
}
