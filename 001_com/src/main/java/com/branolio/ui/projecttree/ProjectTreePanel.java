/*
 * Builds the left-hand panel: a caption, the scrolling client and project tree, and a toolbar with
 * a new-project button and a gear button that opens a filter menu. Filter choices from the menu go
 * to the tree and are written to AppSettings. setBusiness reads the same settings back, together
 * with the list of expanded client ids, and applies them to the tree. The expansion listener
 * rewrites that list on every expand and collapse. The other public methods forward selection,
 * focus and listener teardown to the tree.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SolidBorder;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.apache.commons.lang.SystemUtils;

public class ProjectTreePanel extends JPanel {

    private BusinessTree tree;

    public ProjectTreePanel(ProjectContainerPanel detailView) {

        // The tree is created before the listener below, which reads its expanded client ids.
        tree = new BusinessTree(detailView);
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
                saveExpanded();
            }

            public void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
                saveExpanded();
            }

            private void saveExpanded() {
                // Saving on every expand and collapse keeps the stored ids current for
                // restoreExpanded in setBusiness.
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.clientsTreeNodesExpanded, tree.getExpandedClientIds());
            }
        });

        setOpaque(false);

        final JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBorder(new SolidBorder(1, 1, 1, 1));
        final JLabel label = new JLabel(I18nSupport.getString("projects.groupedbyclient"));

        // One growing column; the rows are caption, gap, tree taking the spare height, gap and
        // toolbar, matching rows 1, 3 and 5 used by the add calls.
        setLayout(new FormLayout("min:grow", "pref, 6dlu, fill:min:grow, 6dlu, pref"));
        CellConstraints cc = new CellConstraints();
        add(label, cc.xy(1, 1));
        add(scrollPane, cc.xy(1, 3));
        add(createToolbar(), cc.xy(1, 5));
    }

    private JComponent createToolbar() {

        // The plus button runs the shared PROJECT_NEW action; it is placed on the toolbar only for
        // admin users.
        JButton createProjectButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16),
            ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW));

        final JButton gearButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.GEAR, 20, 16), null);
        gearButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // The menu is built again on each press from current data and settings, so its
                // radio choices and billing section reflect the latest saved filters.
                JPopupMenu menu = createFilterMenu(Repository.getInstance().getData());
                menu.pack();
                // pack fixes the preferred height first; a y offset of minus that height opens the
                // menu above the button, with its bottom edge at the button's top.
                menu.show(gearButton, -1, -(int) menu.getPreferredSize().getHeight());
            }
        });

        final JComponent toolbar = SwingUtils.createToolBar();
        // Three columns: the plus button on the left, a growing gap, and the gear button on the
        // right.
        toolbar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();

        if (Repository.getInstance().getPerson().isAdmin()) {
            toolbar.add(createProjectButton, cc.xy(1, 1));
        }
        toolbar.add(gearButton, cc.xy(3, 1));

        if (SystemUtils.IS_OS_MAC_OSX) {
            // attach the window dragger once the toolbar is in use
            toolbar.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent event) {
                    new WindowDragger(WindowManager.getInstance().findFrame(
                        DialogKeys.dialogKey), toolbar);
                    // Removing itself after the first mouse move means only one WindowDragger is
                    // created for the toolbar.
                    toolbar.removeMouseMotionListener(this);
                }
            });
        }

        return toolbar;
    }

    private JPopupMenu createFilterMenu(Business business) {

        final JMenuItem projectStatusLabel = new JMenuItem(I18nSupport.getString("project.status"));
        // Disabled items act as section headings inside the menu.
        projectStatusLabel.setEnabled(false);

        final JRadioButtonMenuItem projectStatusAny = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        projectStatusAny.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // An ItemListener fires on deselection as well as selection, and the ButtonGroup
                // deselects the previous choice, so the isSelected test lets only the newly chosen
                // item apply its filter.
                if (projectStatusAny.isSelected()) {
                    setProjectStatusFilter(Filter2.ANY);
                }
            }
        });

        final JRadioButtonMenuItem projectStatusActive = new JRadioButtonMenuItem(I18nSupport.getString("project.status.active"));
        projectStatusActive.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (projectStatusActive.isSelected()) {
                    setProjectStatusFilter(FilterRegistry.activeProjectFilter);
                }
            }
        });

        final JRadioButtonMenuItem projectStatusSuspended = new JRadioButtonMenuItem(I18nSupport
                .getString("project.status.suspended"));
        projectStatusSuspended.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (projectStatusSuspended.isSelected()) {
                    setProjectStatusFilter(FilterRegistry.projectSuspendedFilter);
                }
            }
        });

        final JRadioButtonMenuItem projectStatusCancelled = new JRadioButtonMenuItem(I18nSupport
                .getString("project.status.cancelled"));
        projectStatusCancelled.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (projectStatusCancelled.isSelected()) {
                    setProjectStatusFilter(FilterRegistry.projectCancelledFilter);
                }
            }
        });

        final JRadioButtonMenuItem projectStatusFinished = new JRadioButtonMenuItem(I18nSupport
                .getString("project.status.finished"));
        projectStatusFinished.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (projectStatusFinished.isSelected()) {
                    setProjectStatusFilter(FilterRegistry.projectFinishedFilter);
                }
            }
        });

        // The ButtonGroup keeps exactly one project status choice selected at a time.
        final ButtonGroup statusGroup = new ButtonGroup();
        statusGroup.add(projectStatusAny);
        statusGroup.add(projectStatusActive);
        statusGroup.add(projectStatusSuspended);
        statusGroup.add(projectStatusCancelled);
        statusGroup.add(projectStatusFinished);

        final JMenuItem invoicedStatusLabel = new JMenuItem(I18nSupport.getString("project.invoicedstatus.invoiced"));
        invoicedStatusLabel.setEnabled(false);

        final JRadioButtonMenuItem invoicedStatusAny = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        invoicedStatusAny.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (invoicedStatusAny.isSelected()) {
                    setProjectBillingFilter(Filter2.ANY);
                }
            }
        });

        final JRadioButtonMenuItem invoicedStatusInvoiced = new JRadioButtonMenuItem(I18nSupport
                .getString("project.invoicedstatus.invoiced"));
        invoicedStatusInvoiced.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (invoicedStatusInvoiced.isSelected()) {
                    setProjectBillingFilter(FilterRegistry.invoicedProjectFilter);
                }
            }
        });

        final JRadioButtonMenuItem invoicedStatusUninvoiced = new JRadioButtonMenuItem(I18nSupport
                .getString("project.invoicedstatus.uninvoiced"));
        invoicedStatusUninvoiced.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (invoicedStatusUninvoiced.isSelected()) {
                    setProjectBillingFilter(FilterRegistry.uninvoicedBillableProjectFilter);
                }
            }
        });

        final ButtonGroup invoicedGroup = new ButtonGroup();
        invoicedGroup.add(invoicedStatusAny);
        invoicedGroup.add(invoicedStatusInvoiced);
        invoicedGroup.add(invoicedStatusUninvoiced);

        final JMenuItem clientsStatusLabel = new JMenuItem(I18nSupport.getString("clients"));
        clientsStatusLabel.setEnabled(false);

        final JRadioButtonMenuItem clientsStatusAny = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        clientsStatusAny.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (clientsStatusAny.isSelected()) {
                    setClientStatusFilter(Filter2.ANY);
                }
            }
        });

        final JRadioButtonMenuItem clientsStatusNotActive = new JRadioButtonMenuItem(I18nSupport
            .getString("client.status.notactive"));
        clientsStatusNotActive.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (clientsStatusNotActive.isSelected()) {
                    setClientStatusFilter(FilterRegistry.inactiveClientFilter);
                }
            }
        });

        final JRadioButtonMenuItem clientsStatusActive = new JRadioButtonMenuItem(I18nSupport.getString("client.status.active"));
        clientsStatusActive.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (clientsStatusActive.isSelected()) {
                    setClientStatusFilter(FilterRegistry.activeClientFilter);
                }
            }
        });

        final JRadioButtonMenuItem clientsStatusActiveWithProjects = new JRadioButtonMenuItem(I18nSupport
                .getString("client.status.activewithactiveprojects"));
        clientsStatusActiveWithProjects.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (clientsStatusActiveWithProjects.isSelected()) {
                    setClientStatusFilter(FilterRegistry.activeClientWithProjectsFilter);
                }
            }
        });

        final ButtonGroup clientGroup = new ButtonGroup();
        clientGroup.add(clientsStatusAny);
        clientGroup.add(clientsStatusActive);
        clientGroup.add(clientsStatusActiveWithProjects);
        clientGroup.add(clientsStatusNotActive);


        final JMenuItem collapseMenuItem = new JMenuItem(I18nSupport.getString("tree.action.collapse_all"));
        collapseMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                tree.setAllExpanded(false);
            }
        });

        final JMenuItem expandMenuItem = new JMenuItem(I18nSupport.getString("tree.action.expand_all"));
        expandMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                tree.setAllExpanded(true);
            }
        });

        // The saved choice is restored after the listeners are attached, so setSelected(true) on
        // the still-unselected item fires its listener and the saved filter is sent to the tree
        // and settings again. equals is called on the saved value, so it must not be null; any
        // value not matched falls back to Any.
        final Filter2 savedProjectStatusFilter = (Filter2) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.projectStatusFilter);
        if (savedProjectStatusFilter.equals(FilterRegistry.projectFinishedFilter)) {
            projectStatusFinished.setSelected(true);
        } else if (savedProjectStatusFilter.equals(FilterRegistry.activeProjectFilter)) {
            projectStatusActive.setSelected(true);
        } else if (savedProjectStatusFilter.equals(FilterRegistry.projectCancelledFilter)) {
            projectStatusCancelled.setSelected(true);
        } else if (savedProjectStatusFilter.equals(FilterRegistry.projectSuspendedFilter)) {
            projectStatusSuspended.setSelected(true);
        } else {
            projectStatusAny.setSelected(true);
        }

        final Filter2 savedProjectInvoicedFilter = (Filter2) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.projectInvoicedFilter);
        // The same restore for the billing filter; it runs even when the billing section is left
        // out of the menu below.
        if (savedProjectInvoicedFilter.equals(FilterRegistry.invoicedProjectFilter)) {
            invoicedStatusInvoiced.setSelected(true);
        } else if (savedProjectInvoicedFilter.equals(FilterRegistry.uninvoicedBillableProjectFilter)) {
            invoicedStatusUninvoiced.setSelected(true);
        } else {
            invoicedStatusAny.setSelected(true);
        }

        final Filter2 savedClientStatusFilter = (Filter2) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.clientStatusFilter);
        // The same restore for the client filter; Any covers any saved value not listed here.
        if (savedClientStatusFilter.equals(FilterRegistry.activeClientFilter)) {
            clientsStatusActive.setSelected(true);
        } else if (savedClientStatusFilter.equals(FilterRegistry.activeClientWithProjectsFilter)) {
            clientsStatusActiveWithProjects.setSelected(true);
        } else if (savedClientStatusFilter.equals(FilterRegistry.inactiveClientFilter)) {
            clientsStatusNotActive.setSelected(true);
        } else {
            clientsStatusAny.setSelected(true);
        }

        final JPopupMenu menu = new JPopupMenu();
        menu.add(clientsStatusLabel);
        menu.add(clientsStatusAny);
        menu.add(clientsStatusActive);
        menu.add(clientsStatusActiveWithProjects);
        menu.add(clientsStatusNotActive);
        menu.addSeparator();
        menu.add(projectStatusLabel);
        menu.add(projectStatusAny);
        menu.add(projectStatusActive);
        menu.add(projectStatusSuspended);
        menu.add(projectStatusCancelled);
        menu.add(projectStatusFinished);
        // The billing section appears only when the business has billing enabled; its items are
        // still created and restored above either way.
        if (business.isBillingEnabled()) {
            menu.addSeparator();
            menu.add(invoicedStatusLabel);
            menu.add(invoicedStatusAny);
            menu.add(invoicedStatusInvoiced);
            menu.add(invoicedStatusUninvoiced);
        }

        menu.addSeparator();
        // Expand and collapse act on the whole tree through setAllExpanded and leave the filters
        // alone.
        menu.add(expandMenuItem);
        menu.add(collapseMenuItem);

        return menu;
    }

    /**
     * Passes the project status filter to the tree's onItemChanged when a tree exists, and always
     * stores it in the settings.
     */
    private void setProjectStatusFilter(Filter2 filter) {
        if (tree != null) {
            tree.onItemChanged(filter);
        }
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectStatusFilter, filter);
    }

    /**
     * The billing filter goes to the tree through onItemRemoved and is stored under the invoiced
     * filter setting.
     */
    private void setProjectBillingFilter(Filter2 filter) {
        if (tree != null) {
            tree.onItemRemoved(filter);
        }
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectInvoicedFilter, filter);
    }

    /**
     * The client filter goes to the tree through onItemAdded and is stored under the client status
     * filter setting.
     */
    private void setClientStatusFilter(Filter2 filter) {
        if (tree != null) {
            tree.onItemAdded(filter);
        }
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.clientStatusFilter, filter);
    }

    /**
     * Reads all saved view state, then gives the tree the business before applying the three
     * filters through the same calls the menu handlers use; expansion is restored last, once the
     * filters have been applied.
     */
    public void setBusiness(Business business) {
        Filter2 projectStatusFilter = (Filter2) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.projectStatusFilter);
        Filter2 projectInvoicedFilter = (Filter2) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.projectInvoicedFilter);
        Filter2 clientStatusFilter = (Filter2) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.clientStatusFilter);
        List<Long> clientsWithOpenNodes =
                (List<Long>) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.clientsTreeNodesExpanded);

        tree.setBusiness(business);
        tree.onItemChanged(projectStatusFilter);
        tree.onItemRemoved(projectInvoicedFilter);
        tree.onItemAdded(clientStatusFilter);
        tree.restoreExpanded(clientsWithOpenNodes);
    }

    /**
     * This only detaches the tree's listeners; ProjectTreeView.dispose calls it.
     */
    public void refresh() {
        tree.detachListeners();
    }

    public void selectProject(Project project) {
        tree.selectProject(project);
    }

    public void requestFocus() {
        tree.requestFocus();
    }

    public Client getSelectedClient() {
        return tree.getSelectedClient();
    }

    public Project getSelectedProject() {
        return tree.getSelectedProject();
    }

}
