/*
 * Builds a three-pane project browser: the client list on the left, the projects of the selected
 * clients at the top right and the selected project's details below it. Each panel is given the
 * panel it feeds, so a selection flows from clients to projects to details. Both divider positions
 * are restored from Settings and written back whenever they move. The ProjectContext methods
 * delegate to these panels: client and project selection, the active task, refresh and release.
 */
package com.branolio.ui.clients;

import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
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
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ProjectBrowserPanel extends JPanel implements ProjectContext {

    private ClientListPanel clientPanel;
    private ProjectsPanel projectPanel;
    private ProjectDetailPanel taskPanel;

    public ProjectBrowserPanel() {
        buildUi();
    }

    @Override
    public int getTabIndex() {
        return 1;
    }

    protected void buildUi() {
        // bottom
        taskPanel = new ProjectDetailPanel();
        projectPanel = new ProjectsPanel(taskPanel);
        clientPanel = new ClientListPanel(projectPanel);

        // The vertical divider is 21 pixels thick and the horizontal one 15. The larger size makes
        // room for the padded border that createSplitPane adds to vertical dividers.
        final JSplitPane projectSplit = createSplitPane(JSplitPane.VERTICAL_SPLIT, projectPanel, taskPanel, 21);
        projectSplit.setDividerLocation(Settings.getInstance().getInt(PreferenceKeys.uiProjectsHeight));
        projectSplit.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Every move stores the new location and saves Settings on a new thread, so the
                // write does not block the event dispatch thread. With continuous layout, a single
                // drag can fire many of these events.
                Settings.getInstance().setValue(PreferenceKeys.uiProjectsHeight, projectSplit.getDividerLocation());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Settings.getInstance().save();
                    }
                }).start();
            }
        });

        final JSplitPane clientSplit = createSplitPane(JSplitPane.HORIZONTAL_SPLIT, clientPanel, projectSplit, 15);
        clientSplit.setDividerLocation(Settings.getInstance().getInt(PreferenceKeys.uiClientsWidth));
        clientSplit.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Settings.getInstance().setValue(PreferenceKeys.uiClientsWidth, clientSplit.getDividerLocation());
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
        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        setLayout(new BorderLayout());
        add(clientSplit, BorderLayout.CENTER);
    }

    /**
     * Installs a new BasicSplitPaneUI so the divider can be reached through getDivider and
     * restyled. A vertical divider gets 10 pixels of space above and below a 1-pixel frame in the
     * table border color. Other dividers get no border.
     */
    private static JSplitPane createSplitPane(int orientation, Component left, Component right, int size) {
        JSplitPane split = new JSplitPane(orientation, left, right);
        split.setOpaque(true);
        split.setBackground(Color.WHITE);
        split.setBorder(BorderFactory.createEmptyBorder());
        split.setDividerSize(size);
        split.setContinuousLayout(true);

        BasicSplitPaneUI ui = new BasicSplitPaneUI();
        split.setUI(ui);
        BasicSplitPaneDivider divider = ui.getDivider();
        divider.setBorder(BorderFactory.createEmptyBorder());
        if (orientation == JSplitPane.VERTICAL_SPLIT)
            divider.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(10, 0, 10, 0),
                    BorderFactory.createMatteBorder(1, 1, 1, 1, StripedTable.BORDER_COLOR)));


        // Maps F6 and F8 to "none" in the ancestor input map, which overrides the split pane's own
        // bindings for those keys while focus is inside it.
        split.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
        split.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");

        return split;
    }

    @Override
    public void setBusiness(Business business) {
        clientPanel.setBusiness(business);
    }

    @Override
    public void requestFocus() {
        clientPanel.requestFocus();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * The project's client is selected first so the projects panel lists that client's projects
     * before the project itself is selected. A null project skips the client step but is still
     * passed on.
     */
    @Override
    public void setProject(Project project) {
        if (project != null)
            clientPanel.selectClient(project.getClient());
        projectPanel.selectProject(project);
    }

    @Override
    public void refresh() {
        taskPanel.refresh();
    }

    @Override
    public void release() {
        taskPanel.refresh();
        projectPanel.dispose();
        clientPanel.refresh();
    }

    @Override
    public Client getClient() {
        return clientPanel.getSelectedClient();
    }

    @Override
    public Project getProject() {
        return projectPanel.getSelectedProject();
    }

    @Override
    public Task getTask() {
        return taskPanel.activeTask();
    }
}
