/*
 * Shows a bold "client > project" header above a tabbed pane of panels for one project. The tasks
 * tab is always present. The expenses and trips tabs appear only when the business enables them,
 * and the products tab only when the project is billable and products are enabled. The selected
 * tab index is saved to settings on every change and restored on construction. refreshPanels
 * null-checks every panel because the panels other than tasks may be absent.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.expense.ExpensePanel;
import com.branolio.ui.product.ProductPanel;
import com.branolio.ui.tasks.TaskPanel;
import com.branolio.ui.trips.TripPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tab view with the tasks, expenses, trips and products of a project
 * <p/>
 */
class ProjectTabs extends JPanel {
    // Panels for the tabbed view
    private ProductPanel productsPanel;
    /**
     * Stays null when its tab is not added; the same holds for trips and products.
     */
    private ExpensePanel expensesPanel;
    private TripPanel tripsPanel;
    private TaskPanel tasksPanel;

    private JTabbedPane tabs;

    public ProjectTabs(Project selectedProject) {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project") + " " + selectedProject.getClient().getName() + " > " + selectedProject.getName());
        projectLabel.setFont(projectLabel.getFont().deriveFont(Font.BOLD));
        projectLabel.setForeground(Color.DARK_GRAY);

        tabs = new JTabbedPane();
        tabs.setOpaque(true);
        tabs.setBackground(Color.WHITE);
        tabs.setUI(new FlatTabbedPaneUI());
        tabs.setBorder(null);

        tasksPanel = new TaskPanel();
        tasksPanel.setProject(selectedProject);
        tabs.addTab(I18nSupport.getString("tasks"), tasksPanel);

        if (selectedProject.getClient().getBusiness().isExpensesEnabled()) {
            expensesPanel = new ExpensePanel();
            expensesPanel.setProject(selectedProject);
            tabs.addTab(I18nSupport.getString("expenses"), expensesPanel);
        }

        if (selectedProject.getClient().getBusiness().isTripsEnabled()) {
            tripsPanel = new TripPanel();
            tripsPanel.setProject(selectedProject);
            tabs.addTab(I18nSupport.getString("trips"), tripsPanel);
        }

        // Products need both conditions: a non-billable project gets no products tab even when
        // products are enabled.
        if (selectedProject.isBillable() && (selectedProject.getClient().getBusiness().isProductsEnabled())) {
            productsPanel = new ProductPanel();
            productsPanel.setProject(selectedProject);
            tabs.addTab(I18nSupport.getString("products"), productsPanel);
        }

        tabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                int index = tabs.getSelectedIndex();
                Settings.getInstance().setValue(PreferenceKeys.projectViewId, Integer.valueOf(index));
            }
        });

        // The stored value is a tab position, not a tab kind. With expenses disabled and trips
        // enabled, index 1 is trips, so a saved 1 can open a different tab. An index past the tab
        // count, for example 3 with only tasks and trips present, is ignored and the first tab
        // stays selected.
        int viewId = Settings.getInstance().getInt(PreferenceKeys.projectViewId);
        if (viewId < tabs.getTabCount()) {
            tabs.setSelectedIndex(viewId);
        }

        setOpaque(true);
        setBackground(Color.WHITE);
        // One column with three rows: the header, a 6dlu gap, and the tabs taking the remaining
        // height.
        setLayout(new FormLayout("pref:grow", "fill:pref, 6dlu, fill:pref:grow"));
        CellConstraints cc = new CellConstraints();
        add(projectLabel, cc.xy(1, 1));
        add(tabs, cc.xy(1, 3));
    }

    public Task getSelectedTask() {
        Task task = null;
        // tasksPanel is always set by the constructor, so the result is whatever the task panel
        // reports as selected.
        if (tasksPanel != null) task = tasksPanel.getSelectedTask();
        return task;
    }

    public void refreshPanels() {
        if (tasksPanel != null) tasksPanel.refresh();
        if (expensesPanel != null) expensesPanel.refresh();
        if (tripsPanel != null) tripsPanel.refresh();
        if (productsPanel != null) productsPanel.refresh();
    }

}
