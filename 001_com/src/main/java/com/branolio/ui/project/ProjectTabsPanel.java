/*
 * Panel with a caption naming the client and project, and a flat tabbed pane of that project's
 * details. Tasks and timesheet tabs are always present. Expenses, trips and products tabs appear
 * only when the business enables them, and products also needs a billable project. The chosen tab
 * index is saved to app settings on each change and restored by the next panel when it is in
 * range.
 */
package com.branolio.ui.project;

import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.ui.expense.ExpensePanel;
import com.branolio.ui.product.ProductPanel;
import com.branolio.ui.tasks.TaskListPanel;
import com.branolio.ui.timeentry.TimeEntriesPanel;
import com.branolio.ui.trips.TripPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabs panel showing particular project details.
 *
 */
class ProjectTabsPanel extends JPanel {
   
   /**
    * Optional tab panels stay null when their tab is not created, so getSelectedTask and refresh
    * check for null.
    */
   private ProductPanel productsPanel;
   private ExpensePanel expensesPanel;
   private TripPanel tripsPanel;
   private TaskListPanel tasksPanel;
   private TimeEntriesPanel timesheetPanel;
   
   private JTabbedPane tabs;
   
   /**
    * Creates the tabs for the given project.
    */
   public ProjectTabsPanel(Project project) {
      JLabel descr = new JLabel(I18nSupport.getStringWithColon("project")  + " " + 
            project.getClient().getName() + " > " + project.getName());
      
      // updateUI is overridden so that a look-and-feel change keeps the flat tab UI with no border
      // instead of the default UI.
      tabs = new JTabbedPane() {
    	  @Override
    	  public void updateUI() {
    		  setUI(new FlatTabbedPaneUI());
    		  setBorder(null);
    	  }
      };
      tabs.setOpaque(false);
      tabs.setUI(new FlatTabbedPaneUI());
      tabs.setBorder(null);     
      tasksPanel = new TaskListPanel();
      tasksPanel.setProject(project);
      tabs.addTab(I18nSupport.getString("tasks"), tasksPanel);
      
      timesheetPanel = new TimeEntriesPanel();
      timesheetPanel.setProject(project);
      tabs.addTab(I18nSupport.getString("timeentry.timesheet"), timesheetPanel);
      
      if (project.getClient().getBusiness().isExpensesEnabled()) {
         expensesPanel = new ExpensePanel();
         expensesPanel.setProject(project);
         tabs.addTab(I18nSupport.getString("expenses"), expensesPanel);
      }
      
      if (project.getClient().getBusiness().isTripsEnabled()) {
         tripsPanel = new TripPanel();
         tripsPanel.setProject(project);
         tabs.addTab(I18nSupport.getString("trips"), tripsPanel);
      }
      
      if (project.isBillable() && project.getClient().getBusiness().isProductsEnabled()) {
         productsPanel = new ProductPanel();
         productsPanel.setProject(project);
         tabs.addTab(I18nSupport.getString("products"), productsPanel);
      }
      
      // The saved value is a tab index, not a tab kind, so with optional tabs it can point at a
      // different tab for another project.
      tabs.addChangeListener(new ChangeListener(){
		@Override
		public void stateChanged(ChangeEvent ce) {
	         int index = tabs.getSelectedIndex();
	         com.branolio.common.settings.AppSettings.getInstance().setValue(
                 AppSettings.projectViewId, index);
		}});
      
      // Example: index 4, saved while the products tab was shown, does not apply to a project with
      // four tabs, which then opens on the first tab.
      int viewId = com.branolio.common.settings.AppSettings.getInstance().getInt(AppSettings.projectViewId);
      if (viewId < tabs.getTabCount()) {
         tabs.setSelectedIndex(viewId);
      }
      
      setOpaque(false);
      
      // One column; the rows are the caption, a 6dlu gap, then the tabs, which take the extra
      // height.
      FormLayout layout = new FormLayout(
            "pref:grow",
            "fill:pref, 6dlu, fill:pref:grow");

      CellConstraints cc = new CellConstraints();
      
      setLayout(layout);      
      add(descr, cc.xy(1, 1));
      add(tabs, cc.xy(1, 3));
      
   }
   
   public Task getSelectedTask() {
      return tasksPanel!=null ? tasksPanel.getSelectedTask() : null;
   }
   
   public void refresh() {
	   if (tasksPanel!=null) tasksPanel.refresh();
	   if (timesheetPanel!=null) timesheetPanel.refresh();
      if (expensesPanel!=null) expensesPanel.refresh();
      if (tripsPanel!=null) tripsPanel.refresh();
      if (productsPanel!=null) productsPanel.refresh();
   }
   
}
