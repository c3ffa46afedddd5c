/*
 * Places the project tree panel and the project detail view side by side in a split pane, acting
 * as the ProjectSelectionHost for that pair. Client and project queries go to the tree panel, and
 * the selected task comes from the detail view. setProject drives both the tree and the detail
 * view. The divider position is restored from AppSettings and saved again whenever it moves.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.ui.project.ProjectSelectionHost;

import java.awt.BorderLayout;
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

public class ProjectTreeView extends JPanel implements ProjectSelectionHost {

    private ProjectTreePanel treePanel;
    private ProjectContainerPanel detailView;

    public ProjectTreeView() {
        super();
        initComponents();
    }

    @Override
    public int getSelectedTab() {
        // This view has a single tab, so the index is always 0.
        return 0;
    }

    protected void initComponents() {

        detailView = new ProjectContainerPanel();
        // The detail view is created first because the tree panel is built with it.
        treePanel = new ProjectTreePanel(detailView);

        final JSplitPane splitPane = createSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, detailView, 15);
        // The saved width is set before the listener is added, so restoring it does not trigger a
        // save.
        splitPane.setDividerLocation(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.clientsWidth));
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.clientsWidth, splitPane.getDividerLocation());

                // persist the settings off the event thread
                new Thread(new Runnable() {
                    public void run() {
                        // Each divider change starts its own thread to save the settings.
                        AppSettings.getInstance().save();
                    }
                }).start();
            }
        });

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        setLayout(new BorderLayout());

        add(splitPane, BorderLayout.CENTER);
    }

    private static JSplitPane createSplitPane(int orientation, Component component1, Component component2,
                                              final int dividerSize) {
        JSplitPane splitPane = new JSplitPane(orientation, component1, component2) {
            // JSplitPane calls updateUI from its constructor and on look-and-feel changes, so this
            // override keeps the basic UI with a borderless divider in every case.
            public void updateUI() {
                BasicSplitPaneUI ui = new BasicSplitPaneUI();
                setUI(ui);
                ui.getDivider().setBorder(BorderFactory.createEmptyBorder());
            }
        };
        splitPane.setOpaque(false);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setDividerSize(dividerSize);
        splitPane.setContinuousLayout(true);
        // disable the default F6/F8 split pane key bindings
        splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6,0), "none");
        splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8,0), "none");
        return splitPane;
    }

    @Override
    public void init(Business business) {
        treePanel.setBusiness(business);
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
    public void dispose() {
        // Clears the shown project and detaches the tree's listeners through refresh.
        detailView.clearProject();
        treePanel.refresh();
    }

    @Override
    public void setProject(Project project) {
        // A null project is ignored, leaving the current selection and detail view as they are.
        if (project != null) {
            treePanel.selectProject(project);
            detailView.showProject(project);
        }
    }

    @Override
    public void reload() {
        // reload only clears the detail view; the tree is left as it is.
        detailView.clearProject();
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
        return detailView.getSelectedTask();
    }
}
