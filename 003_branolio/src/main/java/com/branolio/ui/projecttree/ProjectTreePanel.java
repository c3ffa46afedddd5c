/*
 * Shows the project tab as a horizontal split, with a filterable client and project tree on the
 * left and a project detail panel on the right; the tree panel is built around the detail panel.
 * It answers the ProjectContext queries by delegating: the selected client and project come from
 * the tree side, and the active task comes from the detail side. The divider position is kept in
 * the settings.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.settings.Settings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.project.ProjectContext;
import com.branolio.ui.project.ProjectDetailPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ProjectTreePanel extends JPanel implements ProjectContext {

    private TreeFilterPanel treePanel;
    private ProjectDetailPanel taskPanel;

    public ProjectTreePanel() {
        buildUi();
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    protected void buildUi() {
        taskPanel = new ProjectDetailPanel();
        treePanel = new TreeFilterPanel(taskPanel);
        final JSplitPane splitPane = createSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, taskPanel, 15);
        // The divider starts at the last stored width, and the listener below stores every later
        // move.
        splitPane.setDividerLocation(Settings.getInstance().getInt(PreferenceKeys.uiClientsWidth));
        splitPane.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Settings.getInstance().setValue(PreferenceKeys.uiClientsWidth, new Integer(splitPane.getDividerLocation()));
                // Each divider change stores the width and saves the settings on a new thread, off
                // the event thread. With continuous layout, a single drag can start many such
                // saves.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Settings.getInstance().save();
                    }
                }).start();
            }
        });

        setOpaque(true);
        setBackground(Color.WHITE);


        final int spacing = 5;
        // The top inset is twice the others: 10 pixels on top and 5 on the sides and bottom.
        setBorder(BorderFactory.createEmptyBorder(spacing * 2, spacing, spacing, spacing));
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    private static JSplitPane createSplitPane(int orientation, Component leftComponent, Component rightComponent, int dividerWidth) {
        JSplitPane rv = new JSplitPane(orientation, leftComponent, rightComponent);
        rv.setOpaque(true);
        rv.setBackground(Color.WHITE);
        rv.setBorder(BorderFactory.createEmptyBorder());
        rv.setDividerSize(dividerWidth);
        rv.setContinuousLayout(true);
        // A plain BasicSplitPaneUI is installed so the divider can be given an empty border,
        // whatever the look and feel would draw.
        BasicSplitPaneUI ui = new BasicSplitPaneUI();
        rv.setUI(ui);
        ui.getDivider().setBorder(BorderFactory.createEmptyBorder());

        // Mapping F6 and F8 to the key none, which has no action, stops the split pane's default
        // bindings for those keys from firing.
        rv.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
        rv.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");

        return rv;
    }

    @Override
    public void setBusiness(final Business business) {
        treePanel.applyBusiness(business);
    }

    @Override
    public void requestFocus() {
        treePanel.requestFocus();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void release() {
        // Releasing refreshes the detail panel and calls the tree panel's refresh, which detaches
        // the tree's listeners.
        taskPanel.refresh();
        treePanel.refresh();
    }

    @Override
    public void setProject(Project project) {
        // A null project is ignored, leaving both the tree selection and the detail panel
        // unchanged.
        if (project != null) {
            treePanel.setProject(project);
            taskPanel.setProject(project);
        }
    }

    @Override
    public void refresh() {
        taskPanel.refresh();
    }

    @Override
    public Client getClient() {
        return treePanel.getSelectedClient();
    }

    @Override
    public Project getProject() {
        return treePanel.getSelectedProject();
    }

    @Override
    public Task getTask() {
        return taskPanel.activeTask();
    }

}
