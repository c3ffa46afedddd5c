/*
 * Builds the side panel that lists a business's clients, with a name search field above the list
 * and a toolbar below it. Selecting a row pushes either that one client or every client of a
 * selected business into the given ProjectsPanel. The status filter is read from app settings in
 * setBusiness and changed through radio items in a popup opened by the gear button. applyFilter
 * combines that status filter with the name filter and writes the status filter back to settings.
 * statusFilter starts null and is first set by setBusiness or by a menu choice.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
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
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.SystemUtils;

public class ClientListPanel extends JPanel {
    /**
     * Holds both clients and businesses; a non-null selection is a Client, or a Business when
     * getSelectedClient gives null.
     */
    private ClientList clientTree = new ClientList();
    /**
     * Status part of the list filter, shared by setBusiness, the popup items and applyFilter.
     */
    private Filter2 statusFilter;
    private SearchField searchField;
    /**
     * The only search item offered by the field; being static, it is one instance for every panel.
     */
    private final static SearchField.SearchItem companyNameFilter = new SearchField.SearchItem(
            I18nSupport.getString("company.name"), "name");

    public ClientListPanel(final ProjectsPanel projectsPanel) {
        clientTree.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while the selection is still moving, and skips a
                // cleared selection, so the projects panel keeps the last clients shown.
                if (!e.getValueIsAdjusting() && clientTree.getSelectedValue() != null) {
                    Client client = clientTree.getSelectedClient();
                    if (client != null) {
                        projectsPanel.setClients(Arrays.asList(client));
                    } else {
                        // Any selected row that is not a client is cast to Business; a row of
                        // another type would throw ClassCastException here.
                        final Business business = (Business) clientTree.getSelectedValue();
                        projectsPanel.setClients(business.getClientsAsList());
                    }
                }
            }
        });

        this.setOpaque(false);
        final JScrollPane scrollPane = new JScrollPane(clientTree);
        final SolidBorder solidBorder = new SolidBorder(1, 1, 1, 1);
        scrollPane.setBorder(solidBorder);
        JLabel label = new JLabel(I18nSupport.getString("clients"));
        // The six rows are label, 6dlu gap, search panel, growing list, 6dlu gap, toolbar, which
        // is why components go to rows 1, 3, 4 and 6. The search panel has no bottom border and
        // sits directly on the scroll pane's full border.
        this.setLayout(new FormLayout("min:grow",
                "fill:pref, 6dlu, fill:pref, fill:pref:grow, 6dlu, fill:pref"));
        final CellConstraints cc = new CellConstraints();
        this.add(label, cc.xy(1, 1));
        this.add(createSearchPanel(), cc.xy(1, 3));
        this.add(scrollPane, cc.xy(1, 4));
        this.add(createToolbar(), cc.xy(1, 6));
    }

    public void setBusiness(Business business) {
        // The fully qualified key class is needed because the imported AppSettings is the settings
        // store, not the holder of this key.
        statusFilter = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.clientStatusFilter);
        // The business must be set before the filter, so the filter runs over that business's
        // clients; only the status filter is applied here, not the search text.
        clientTree.setBusiness(business);
        clientTree.applyFilter(statusFilter);
    }

    @Override
    public void requestFocus() {
        clientTree.requestFocus();
    }

    public void selectClient(Client client) {
        clientTree.setSelectedValue(client, true);
    }

    public Client getSelectedClient() {
        return clientTree.getSelectedClient();
    }

    public void reload() {
        // Only delegates to the list's detachListeners; nothing is re-read or re-filtered here.
        clientTree.detachListeners();
    }

    private JPanel createSearchPanel() {
        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        searchField.setItems(Arrays.asList(companyNameFilter));
        // Each search event reapplies status and name filters together via applyFilter.
        searchField.addSearchListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyFilter();
            }
        });

        final JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createCompoundBorder(
                new SolidBorder(1, 1, 0, 1),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        panel.setLayout(new FormLayout("pref:grow", "center:19dlu:grow"));
        panel.add(searchField, new CellConstraints(1, 1));
        ComponentUtils.setSizeVariant(panel, "small");
        return panel;
    }

    private JComponent createToolbar() {
        // Bound to the CLIENT_NEW action, but placed in the toolbar only for admins.
        final JButton newButton = SwingUtils.createToolButton(null,
                new PaddedIcon(MacIcons.PLUS, 20, 16), ActionManager.getInstance().getAction(ActionIds.CLIENT_NEW));
        // Has no action; its popup is opened from the mouse listener below.
        final JButton settingsButton = SwingUtils.createToolButton(null,
                new PaddedIcon(MacIcons.GEAR, 20, 16), null);
        settingsButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The menu is rebuilt on every press so its radio selection starts from the value
                // currently in settings.
                JPopupMenu menu = createStatusMenu();
                menu.pack();
                // pack runs first so the preferred height is known; the negative y of that height
                // puts the menu's bottom edge at the button's top, and x -1 shifts it one pixel
                // left.
                menu.show(settingsButton, -1, -(int) menu.getPreferredSize().getHeight());
            }
        });
        final JComponent component = SwingUtils.createToolBar();
        // New button on the left, growing empty gap in column 2, settings button on the right.
        component.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", //$NON-NLS-1$
                "center:pref:grow")); //$NON-NLS-1$
        CellConstraints cc = new CellConstraints();
        if (Repository.getInstance().getPerson().isAdmin()) {
            component.add(newButton, cc.xy(1, 1));
        }
        component.add(settingsButton, cc.xy(3, 1));
        if (SystemUtils.IS_OS_MAC_OSX) {
            // the frame only exists once the toolbar is shown, so the dragger is attached lazily
            component.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), component);
                    // The listener removes itself after the first move, so only one WindowDragger
                    // is created.
                    component.removeMouseMotionListener(this);
                }
            });
        }
        return component;
    }

    private JPopupMenu createStatusMenu() {
        JMenuItem statusLabel = new JMenuItem(I18nSupport.getString("client.status"));
        // A disabled item serves as a heading for the radio items.
        statusLabel.setEnabled(false);
        final JRadioButtonMenuItem any = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        // Item events fire on both selection and deselection; the isSelected guard lets only the
        // newly chosen item change the filter.
        any.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (any.isSelected()) {
                    statusFilter = Filter2.ANY;
                    applyFilter();
                }
            }
        });
        final JRadioButtonMenuItem inactivessOnly = new JRadioButtonMenuItem(I18nSupport.getString("client.status.notactive"));
        inactivessOnly.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (inactivessOnly.isSelected()) {
                    statusFilter = FilterRegistry.inactiveClientFilter;
                    applyFilter();
                }
            }
        });
        final JRadioButtonMenuItem onlyActives = new JRadioButtonMenuItem(I18nSupport.getString("client.status.active"));
        onlyActives.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (onlyActives.isSelected()) {
                    statusFilter = FilterRegistry.activeClientFilter;
                    applyFilter();
                }
            }
        });
        final JRadioButtonMenuItem activesWithActiveProjects = new JRadioButtonMenuItem(
                I18nSupport.getString("client.status.activewithactiveprojects"));
        activesWithActiveProjects.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (activesWithActiveProjects.isSelected()) {
                    statusFilter = FilterRegistry.activeClientWithProjectsFilter;
                    applyFilter();
                }
            }
        });
        // The group keeps exactly one item selected. The listeners are added before the
        // setSelected calls below, so opening the menu fires the matching listener and reapplies
        // the stored filter.
        ButtonGroup group = new ButtonGroup();
        group.add(any);
        group.add(onlyActives);
        group.add(activesWithActiveProjects);
        group.add(inactivessOnly);
        // Matched by equals; a stored ANY or any value not listed falls through to the "any" item.
        Filter2 filter = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.clientStatusFilter);
        if (filter.equals(FilterRegistry.activeClientFilter)) {
            onlyActives.setSelected(true);
        } else if (filter.equals(FilterRegistry.activeClientWithProjectsFilter)) {
            activesWithActiveProjects.setSelected(true);
        } else if (filter.equals(FilterRegistry.inactiveClientFilter)) {
            inactivessOnly.setSelected(true);
        } else {
            any.setSelected(true);
        }
        // Display order (any, active, active with projects, inactive) differs from the group's
        // insertion order, which has no effect on display.
        JPopupMenu menu = new JPopupMenu();
        menu.add(statusLabel);
        menu.add(any);
        menu.add(onlyActives);
        menu.add(activesWithActiveProjects);
        menu.add(inactivessOnly);
        return menu;
    }

    private void applyFilter() {
        // FilterRegistry.clientNameFilter is one shared instance. Its values are overwritten with the current
        // text on every call instead of a new filter being built.
        final Filter2 filter = FilterRegistry.clientNameFilter;
        filter.setValues(new Object[]{searchField.getText()});
        // A client shows only when both filters match it, e.g. status active and text "ac" keeps
        // active clients that the name filter accepts for "ac".
        clientTree.applyFilter(new AndFilter(statusFilter, filter));
        // Saved after every apply, so the next setBusiness or menu opening starts from this
        // choice; the search text is not saved.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.clientStatusFilter, statusFilter);
    }
}
