/*
 * Wraps the client and project tree in a titled, scrollable panel with a gear button. The button's
 * popup menu picks the client filter and the project filter, expands or collapses all nodes and,
 * when billing is on, toggles the invoiced highlight. Chosen filters are passed to the tree and
 * stored in the settings, and expanded client nodes are stored on each expand or collapse. When a
 * business is applied, the stored filters and expansion are handed back to the tree, so the view
 * returns as it was left. The remaining public methods pass selection and focus through to the
 * tree.
 */
package com.branolio.ui.projecttree;

import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.util.FilterRegistry;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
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

public class TreeFilterPanel extends JPanel {

    private BusinessTree tree;
    /** Whether the invoiced highlight was last turned on; the menu is rebuilt on every press. */
    private boolean invoicedHighlight;

    /**
     * Every expand or collapse stores the ids of all expanded clients in the settings; the value
     * is only set here, not written out.
     */
    public TreeFilterPanel(ProjectContainerPanel taskPanel) {
        tree = new BusinessTree(taskPanel);
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                saveExpansion();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                saveExpansion();
            }

            private void saveExpansion() {
                Settings.getInstance().setValue(PreferenceKeys.uiClientsTreenodesExpanded, tree.getExpandedClientIds());
            }
        });

        setOpaque(true);
        setBackground(Color.WHITE);

        JScrollPane scrollPane = new JScrollPane(tree);
        // The one-pixel border uses the same color as striped tables.
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, StripedTable.BORDER_COLOR));

        JLabel label = new JLabel(I18nSupport.getString("projects.groupedbyclient"));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setForeground(Color.DARK_GRAY);

        // One column; the rows are the title, a 6dlu gap, the scroll pane that takes all spare
        // height, another gap and the toolbar.
        setLayout(new FormLayout("min:grow", "pref, 6dlu, fill:min:grow, 6dlu, pref"));
        CellConstraints cc = new CellConstraints();
        add(label, cc.xy(1, 1));
        add(scrollPane, cc.xy(1, 3));
        add(createToolbar(), cc.xy(1, 5));

    }

    private JComponent createToolbar() {

        JButton button = new JButton(MacIcons.GEAR);
        // These client properties request the small segmented textured style with the button as
        // the only segment. The anonymous TexturedButtonUI overrides getFocusPainting to return 0.
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "only");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton button) {
                return 0;
            }
        });
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The menu is rebuilt from the repository's current data on every press, so
                // billing and the stored filters are read fresh. It opens just below the button,
                // one pixel to the left.
                JPopupMenu popupMenu = createFilterMenu(Repository.getInstance().getData());
                popupMenu.show(button, -1, button.getHeight());
            }
        });

        JPanel toolbar = new JPanel();
        toolbar.setOpaque(false);
        toolbar.setLayout(new FormLayout("left:pref", "center:pref:grow"));
        toolbar.add(button, new CellConstraints().xy(1, 1));

        // On Mac OS X the toolbar also drags the window. The dragger is created on the first mouse
        // move and the listener then removes itself, so only one is ever made.
        if (SystemUtils.IS_OS_MAC_OSX) {
            toolbar.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), toolbar);
                    toolbar.removeMouseMotionListener(this);
                }
            });
        }

        return toolbar;
    }

    /**
     * Builds a fresh menu whose radio items reflect the stored filters; each choice takes effect
     * at once through its item listener.
     */
    private JPopupMenu createFilterMenu(Business business) {

        JMenuItem projectTitle;
        JRadioButtonMenuItem projectFinishedItem;
        JRadioButtonMenuItem projectNotFinishedItem;
        JRadioButtonMenuItem projectAnyItem;
        JMenuItem clientTitle;
        JRadioButtonMenuItem m_clientAnyItem;
        JRadioButtonMenuItem m_clientActiveItem;
        JRadioButtonMenuItem m_clientNotActiveItem;
        JRadioButtonMenuItem clientActiveWithUnfinishedProjectsItem;
        JCheckBoxMenuItem invoicedHilight;
        JMenuItem collapseAll;
        JMenuItem m_expandAll;

        // filter options
        projectTitle = new JMenuItem(I18nSupport.getString("projects"));
        // The title items are disabled so they act as section headings.
        projectTitle.setEnabled(false);
        projectAnyItem = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        projectAnyItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Item listeners fire on deselection too, so each one acts only when its own item
                // becomes selected; the button group deselects the previous choice.
                if (projectAnyItem.isSelected()) {
                    setProjectFilter(Filter.ANY);
                }
            }
        });
        projectNotFinishedItem = new JRadioButtonMenuItem(I18nSupport.getString("project.status.notfinished"));
        projectNotFinishedItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (projectNotFinishedItem.isSelected()) {
                    // The not-finished label maps to the active project filter.
                    setProjectFilter(FilterRegistry.activeProjectFilter);
                }
            }
        });
        projectFinishedItem = new JRadioButtonMenuItem(I18nSupport.getString("project.status.finished"));
        projectFinishedItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (projectFinishedItem.isSelected()) {
                    setProjectFilter(FilterRegistry.projectFinishedFilter);
                }
            }
        });
        // Separate button groups keep one project choice and one client choice selected,
        // independently of each other.
        ButtonGroup projectItems = new ButtonGroup();
        projectItems.add(projectAnyItem);
        projectItems.add(projectFinishedItem);
        projectItems.add(projectNotFinishedItem);

        clientTitle = new JMenuItem(I18nSupport.getString("clients"));
        clientTitle.setEnabled(false);
        m_clientAnyItem = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        m_clientAnyItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (m_clientAnyItem.isSelected()) {
                    setClientFilter(Filter.ANY);
                }
            }
        });
        m_clientNotActiveItem = new JRadioButtonMenuItem(I18nSupport.getString("client.status.notactive"));
        m_clientNotActiveItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (m_clientNotActiveItem.isSelected()) {
                    setClientFilter(FilterRegistry.inactiveClientFilter);
                }
            }
        });
        m_clientActiveItem = new JRadioButtonMenuItem(I18nSupport.getString("client.status.active"));
        m_clientActiveItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (m_clientActiveItem.isSelected()) {
                    setClientFilter(FilterRegistry.activeClientFilter);
                }
            }
        });
        clientActiveWithUnfinishedProjectsItem = new JRadioButtonMenuItem(I18nSupport.getString("client.status.activewithunfinishedprojects"));
        clientActiveWithUnfinishedProjectsItem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (clientActiveWithUnfinishedProjectsItem.isSelected()) {
                    // The label for active clients with unfinished projects maps to the selectable
                    // client filter.
                    setClientFilter(FilterRegistry.selectableClientFilter);
                }
            }
        });
        ButtonGroup clientItems = new ButtonGroup();
        clientItems.add(m_clientAnyItem);
        clientItems.add(m_clientActiveItem);
        clientItems.add(clientActiveWithUnfinishedProjectsItem);
        clientItems.add(m_clientNotActiveItem);

        // highlight options
        invoicedHilight = new JCheckBoxMenuItem(I18nSupport.getString("project.action.highlightinvoiced"));
        invoicedHilight.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                invoicedHighlight = invoicedHilight.isSelected();
                // When checked, the tree receives the invoiced project filter through
                // onItemRemoved; when cleared, it receives Filter.ANY.
                tree.onItemRemoved(invoicedHilight.isSelected() ? FilterRegistry.invoicedProjectFilter : Filter.ANY);
            }
        });

        // collapse/expand all
        collapseAll = new JMenuItem(I18nSupport.getString("tree.action.collapse_all"));
        collapseAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tree.setAllExpanded(false);
            }
        });

        m_expandAll = new JMenuItem(I18nSupport.getString("tree.action.expand_all"));
        m_expandAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tree.setAllExpanded(true);
            }
        });

        // current filter options
        Filter projectFilter = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterProjectStatus);
        // The listeners are already attached, so selecting the stored item here fires its
        // listener, and opening the menu passes the stored filter to the tree and the settings
        // again. A stored value that matches none of the filters selects Any and so replaces it
        // with Filter.ANY.
        if (projectFilter.equals(FilterRegistry.projectFinishedFilter)) {
            projectFinishedItem.setSelected(true);
        } else if (projectFilter.equals(FilterRegistry.activeProjectFilter)) {
            projectNotFinishedItem.setSelected(true);
        } else {
            projectAnyItem.setSelected(true);
        }
        Filter clientFilter = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterClientStatus);
        // Clients work the same way: the stored filter picks one of four items, and anything
        // unrecognised falls back to Any.
        if (clientFilter.equals(FilterRegistry.activeClientFilter)) {
            m_clientActiveItem.setSelected(true);
        } else if (clientFilter.equals(FilterRegistry.selectableClientFilter)) {
            clientActiveWithUnfinishedProjectsItem.setSelected(true);
        } else if (clientFilter.equals(FilterRegistry.inactiveClientFilter)) {
            m_clientNotActiveItem.setSelected(true);
        } else {
            m_clientAnyItem.setSelected(true);
        }
        // The item shows the highlight last chosen. When that is on, checking it fires its listener,
        // which re-applies the invoiced filter to the tree.
        invoicedHilight.setSelected(invoicedHighlight);

        // Clients come first, then projects, then expand and collapse, and the invoiced item last.
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(clientTitle);
        popupMenu.add(m_clientAnyItem);
        popupMenu.add(m_clientActiveItem);
        popupMenu.add(clientActiveWithUnfinishedProjectsItem);
        popupMenu.add(m_clientNotActiveItem);
        popupMenu.addSeparator();
        popupMenu.add(projectTitle);
        popupMenu.add(projectAnyItem);
        popupMenu.add(projectFinishedItem);
        popupMenu.add(projectNotFinishedItem);
        popupMenu.addSeparator();
        popupMenu.add(m_expandAll);
        popupMenu.add(collapseAll);
        // The invoiced item is shown only when the business has billing enabled. Its state is
        // restored above either way, so a highlight left on is re-applied even when the item is
        // hidden.
        if (business.isBillingEnabled()) {
            popupMenu.add(invoicedHilight);
        }
        return popupMenu;
    }

    /**
     * The tree gets the project filter through onItemChanged when it exists. The settings get it
     * in every case, and the menu and applyBusiness read it back from there.
     */
    private void setProjectFilter(Filter2 filter) {
        if (tree != null) {
            tree.onItemChanged(filter);
        }

        Settings.getInstance().setValue(PreferenceKeys.filterProjectStatus, filter);
    }

    /**
     * Client filters reach the tree through onItemAdded and are likewise always stored.
     */
    private void setClientFilter(Filter2 filter) {
        if (tree != null) {
            tree.onItemAdded(filter);
        }
        Settings.getInstance().setValue(PreferenceKeys.filterClientStatus, filter);
    }

    public void applyBusiness(Business business) {
        // The stored filters and expansion are read before setBusiness. They are then applied to
        // the new model in order: project filter, client filter, and the expanded clients last,
        // once the tree holds both filters.
        Filter projectFilter = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterProjectStatus);
        Filter clientFilter = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterClientStatus);
        List expandedClients = (List) Settings.getInstance().getObject(PreferenceKeys.uiClientsTreenodesExpanded);

        tree.setBusiness(business);
        // setBusiness gives the tree a new model, without the invoiced filter.
        invoicedHighlight = false;
        tree.onItemChanged(projectFilter);
        tree.onItemAdded(clientFilter);
        tree.restoreExpanded(expandedClients);
    }

    public void refresh() {
        // Refreshing this panel only detaches the tree's listeners.
        tree.detachListeners();
    }

    public void setProject(Project project) {
        tree.selectProject(project);
    }

    @Override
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
