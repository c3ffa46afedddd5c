/*
 * Shows the clients of a business as a list with a name search field and a status gear menu, and
 * passes each settled selection to the projects panel. The status filter is held in a field and
 * stored in settings: setBusiness reads it from settings, and every later filter change writes it
 * back. Search input and menu choices both go through applyFilter, which joins the status filter
 * with the name filter. The constructor must build the search panel before the gear panel, because
 * building the menu can already call applyFilter, which reads the search field.
 */
package com.branolio.ui.clients;

import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.common.filter.AllFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;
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
import java.util.Arrays;

import javax.swing.AbstractButton;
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

    private ClientList clientList;
    private Filter statusFilter;
    private SearchField searchField;
    /**
     * One search option shared by every instance, shown under the localized company name label
     * with the key "name".
     */
    private static final SearchField.SearchItem filterItem =
            new SearchField.SearchItem(
                    I18nSupport.getString("company.name"),
                    "name");

    public ClientListPanel(final ProjectsPanel projectsPanel) {
        clientList = new ClientList();
        clientList.addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(final ListSelectionEvent e) {
                        // Adjusting events are skipped, so a drag across rows only sends the final
                        // selection to the projects panel.
                        if (!e.getValueIsAdjusting()) {
                            // An empty selection leaves the projects panel filtered as it was.
                            if (clientList.getSelectedValue() != null) {
                                final Client client = clientList.getSelectedClient();
                                if (client != null) {
                                    projectsPanel.filterByClients(Arrays.asList(client));
                                } else {
                                    // A business row is selected: show the projects of all its clients
                                    final Business b = (Business) clientList.getSelectedValue();
                                    projectsPanel.filterByClients(b.getClientsAsList());
                                }
                            }
                        }
                    }
                });

        setOpaque(true);
        setBackground(Color.WHITE);
        final JScrollPane scrollPane = new JScrollPane(clientList);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, StripedTable.BORDER_COLOR));

        final JLabel title = new JLabel(I18nSupport.getString("clients"));
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        title.setForeground(Color.DARK_GRAY);

        // One growing column; the rows are title, a 6dlu gap, search panel, list (the only row
        // that grows in height), another 6dlu gap and the gear button. The add calls below use
        // rows 1, 3, 4 and 6 to match.
        setLayout(new FormLayout("min:grow", "fill:pref, 6dlu, fill:pref, fill:pref:grow, 6dlu, fill:pref"));
        final CellConstraints cc = new CellConstraints();
        add(title, cc.xy(1, 1));
        // This must come before createGearPanel, since the menu built there can call applyFilter,
        // which uses searchField.
        add(createSearchPanel(), cc.xy(1, 3));
        add(scrollPane, cc.xy(1, 4));
        add(createGearPanel(), cc.xy(1, 6));
    }

    public void setBusiness(final Business business) {
        // The status filter is read back from settings each time, so the last choice saved by
        // applyFilter outlives the panel. It is applied after the list gets the business, and
        // without the current search text.
        statusFilter = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterClientStatus);
        clientList.setBusiness(business);
        clientList.applyFilter(statusFilter);
    }

    @Override
    public void requestFocus() {
        // Focus goes to the list, not to this container.
        clientList.requestFocus();
    }

    public void selectClient(final Client client) {
        // The true argument is JList's shouldScroll flag, which scrolls the list to show the
        // selected client.
        clientList.setSelectedValue(client, true);
    }

    public Client getSelectedClient() {
        return clientList.getSelectedClient();
    }

    public void refresh() {
        // Only passes the call on to the list; this panel keeps no business of its own to clear.
        clientList.releaseBusiness();
    }

    private JPanel createSearchPanel() {
        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        searchField.setOptions(Arrays.asList(filterItem));
        // Each search event rebuilds the full filter, so typed text and the status choice always
        // apply together.
        searchField.addSearchListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        applyFilter();
                    }
                });

        final JPanel panel = StripedTable.createFiltersPanel();
        panel.setLayout(new FormLayout("pref:grow", "center:19dlu:grow"));
        panel.add(searchField, new CellConstraints(1, 1));
        ComponentUtils.setSizeVariant(panel, "small");
        return panel;
    }

    private JComponent createGearPanel() {
        final JButton button = new JButton(MacIcons.GEAR);
        // These client properties ask for a small, standalone, segmented textured button.
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "only");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setUI(new TexturedButtonUI() {

            // Returning 0 overrides the focus painting setting of the textured button UI.
            public int getFocusPainting(final AbstractButton b) {
                return 0;
            }
        });

        final JPopupMenu popup = createStatusMenu();
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(final MouseEvent e) {
                // The menu opens on press, not on click, just below the button and one pixel to
                // the left of its edge.
                popup.show(button, -1, button.getHeight());
            }
        });

        final JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new FormLayout("left:pref", "center:pref:grow"));
        panel.add(button, new CellConstraints().xy(1, 1));
        if (SystemUtils.IS_OS_MAC_OSX) {
            // The dragger is installed lazily, once the panel is shown in its window
            panel.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(final MouseEvent e) {
                    new WindowDragger(
                            WindowManager.getInstance().getFrame(ToolbarActions.secondary),
                            panel);
                    // The listener removes itself after its first run, so only one WindowDragger
                    // is ever created for this panel.
                    panel.removeMouseMotionListener(this);
                }
            });
        }
        return panel;
    }

    private JPopupMenu createStatusMenu() {
        final JMenuItem header = new JMenuItem(I18nSupport.getString("clients"));
        header.setEnabled(false);

        final JRadioButtonMenuItem allClients = new JRadioButtonMenuItem(I18nSupport.getString("common.filter.any"));
        // A radio item fires itemStateChanged when it is selected and again when it is deselected.
        // The isSelected check means only the newly chosen item sets statusFilter and applies it,
        // so each choice filters once.
        allClients.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (allClients.isSelected()) {
                    statusFilter = Filter.ANY;
                    applyFilter();
                }
            }
        });

        final JRadioButtonMenuItem inactiveClients = new JRadioButtonMenuItem(I18nSupport.getString("client.status.notactive"));
        inactiveClients.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (inactiveClients.isSelected()) {
                    statusFilter = (Filter) FilterRegistry.inactiveClientFilter;
                    applyFilter();
                }
            }
        });

        final JRadioButtonMenuItem activeClients = new JRadioButtonMenuItem(I18nSupport.getString("client.status.active"));
        activeClients.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (activeClients.isSelected()) {
                    statusFilter = (Filter) FilterRegistry.activeClientFilter;
                    applyFilter();
                }
            }
        });

        final JRadioButtonMenuItem clientsWithUnfinishedProjects = new JRadioButtonMenuItem(I18nSupport.getString("client.status.activewithunfinishedprojects"));
        clientsWithUnfinishedProjects.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (clientsWithUnfinishedProjects.isSelected()) {
                    statusFilter = (Filter) FilterRegistry.selectableClientFilter;
                    applyFilter();
                }
            }
        });

        // The group allows only one status item to be selected at a time.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(allClients);
        buttonGroup.add(activeClients);
        buttonGroup.add(clientsWithUnfinishedProjects);
        buttonGroup.add(inactiveClients);
        // If the stored filter matches none of the three registry filters, it falls to "all".
        // setSelected fires the item listener, so the stored choice is applied and saved here,
        // while the menu is still being built.
        final Filter active = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterClientStatus);
        if (active.equals(FilterRegistry.activeClientFilter)) {
            activeClients.setSelected(true);
        } else if (active.equals(FilterRegistry.selectableClientFilter)) {
            clientsWithUnfinishedProjects.setSelected(true);
        } else if (active.equals(FilterRegistry.inactiveClientFilter)) {
            inactiveClients.setSelected(true);
        } else {
            allClients.setSelected(true);
        }

        // The items are shown in this order, not in the order they were added to the group. The
        // disabled header works only as a label.
        final JPopupMenu popup = new JPopupMenu();
        popup.add(header);
        popup.add(allClients);
        popup.add(activeClients);
        popup.add(clientsWithUnfinishedProjects);
        popup.add(inactiveClients);
        return popup;
    }

    private void applyFilter() {
        // This is the single shared name filter from the registry. setArgs changes its argument in
        // place, so every holder of this instance now sees the new text.
        final Filter searchFilter = (Filter) FilterRegistry.clientNameFilter;
        searchFilter.setArgs(new Object[] { searchField.getText() });
        // For example, with "Active" chosen and "ac" typed, the list gets an AllFilter over the
        // active client filter and the name filter set to "ac".
        clientList.applyFilter(new AllFilter(statusFilter, searchFilter));
        // The status filter is stored so that setBusiness and createStatusMenu restore it. The
        // search text is not stored.
        Settings.getInstance().setValue(PreferenceKeys.filterClientStatus, statusFilter);
    }
}
