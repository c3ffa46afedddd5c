/*
 * Draws a white strip of clickable section labels followed by a tree/table toggle pair, and keeps
 * one label highlighted for the selected view. setViews rebuilds the labels and the labels map
 * from the given array. setSelectedView moves the highlight between entries of that map, so only
 * views passed to the latest setViews can be highlighted. Clicking a label asks the main window to
 * switch section. The toggle panel is built once, re-added on each setViews, and made visible only
 * for the DASHBOARD_TYPE view.
 */
package com.branolio.ui;

import com.bric.plaf.TexturedButtonUI;
import com.branolio.action.ActionKeys;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.RoundedBorder;
import com.branolio.common.swing.WhiteningFilter;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.settings.PreferenceKeys;
import com.branolio.common.settings.Settings;
import com.branolio.ui.project.ProjectSelectionHost;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 *    Switches views.
 */
public class ViewSwitcherPanel extends JPanel {

    /**
     * Last array given to setViews; null until the first call.
     */
    private ViewType[] views;
    /**
     * Kept across setViews calls so the rebuilt labels can highlight it again.
     */
    private ViewType selectedView;
    /**
     * One label per view from the latest setViews; cleared on each rebuild.
     */
    private Map<ViewType, JLabel> labels = new HashMap<ViewType, JLabel>();
    
    /**
     * Built once in the constructor and reused by every setViews.
     */
    private JComponent viewToggle;
    /**
     * Assigned in createViewToggle; setSelectedView syncs both buttons with the projects view's
     * tab.
     */
    private JToggleButton treeButton;
    private JToggleButton tableButton;
    
    public ViewSwitcherPanel() {
        setOpaque(true);
        setBackground(Color.WHITE);
        // Gray line on top, table border color along the bottom.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
                BorderFactory.createMatteBorder(0, 0, 1, 0, StripedTable.BORDER_COLOR)));            
        setLayout(new GridBagLayout());
        // Built here, so setSelectedView can use the buttons even before setViews has run.
        viewToggle = createViewToggle();
    }

    /**
     *    Sets the switchable views.
     */
    public void setViews(ViewType[] views) {
        this.views = views;
        // removeAll also detaches viewToggle, which is added back at the end.
        removeAll();
        labels.clear();
        
        int index;
        
        // Leading zero-weight spacer in grid column 0. Labels take columns index+1, so with three
        // views the labels sit in 1 to 3, the stretching filler in 4 and the toggle in 5.
        add(Box.createHorizontalBox(), 
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                        GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));        

        for(index = 0; index < views.length; index++) {
            ViewType view = views[index];
            JLabel label = createLabel(view);
            labels.put(view, label);
            // Matching by id rather than equals lets a new view instance with the selected id keep
            // the highlight.
            if (selectedView != null && view.getId() == selectedView.getId()) {
                highlightLabel(label, true);
            }
            add(label, new GridBagConstraints(index+1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                            GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));            
        }
        
        // Both this filler and the toggle carry weight 1.0, so spare width is split between them,
        // and the toggle's right-aligned FlowLayout pushes the buttons to the right edge.
        add(Box.createHorizontalBox(), 
                new GridBagConstraints(views.length+1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                        GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
        
        add(viewToggle, 
                new GridBagConstraints(views.length+2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                        GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));        
        
        // Lays out the newly added children before the toggle's visibility is set.
        validate();        
        // Shown only while the projects view is the selected view.
        viewToggle.setVisible(selectedView != null && selectedView.equals(ViewType.DASHBOARD_TYPE));
    }
    
    public ViewType[] getViews() {
        return views;
    }

    /**
     *    Selects a view.
     */
    public void setSelectedView(ViewType view) {
        // On the first call, or when the old view has no label, get returns null, and
        // highlightLabel ignores null.
        highlightLabel(labels.get(selectedView), false);
        selectedView = view;
        highlightLabel(labels.get(selectedView), true);
        
        // view must not be null, because equals is called on it here.
        viewToggle.setVisible(view.equals(ViewType.DASHBOARD_TYPE));
        if (view.equals(ViewType.DASHBOARD_TYPE)) {
            // The view object behind DASHBOARD_TYPE must implement ProjectSelectionHost or this
            // cast fails. Tab 0 maps to tree and 1 to table, the same mapping as projectsViewId.
            ProjectSelectionHost context = (ProjectSelectionHost) view.getView();
            if (context != null) {
                treeButton.setSelected(context.getSelectedTab() == 0);
                tableButton.setSelected(context.getSelectedTab() == 1);
            }
        }
    }
    
    /**
     * Plain padding of 5 by 13 matches the unhighlighted border that highlightLabel restores.
     */
    private JLabel createLabel(final ViewType view) {
        JLabel label = new JLabel(view.getName());
        label.setForeground(Color.DARK_GRAY);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEmptyBorder(5, 13, 5, 13));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Finds the main window registered under ToolbarActions.secondary. If none is
                // found, the click does nothing.
                MainWindow window = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
                if (window != null) {
                    window.setSection(view);
                }
            }
        });
        return label;
    }

    private void highlightLabel(JLabel label, boolean highlight) {
        if (label == null) {
            return;
        }
        
        // The background is set every time but painted only while the label is opaque, that is,
        // while highlighted.
        label.setBackground(StripedTable.ALTERNATING_ROW_BACKGROUND_COLOR);
        label.setOpaque(highlight);
        if (highlight) {
            label.setBorder(BorderFactory.createCompoundBorder(
                new RoundedBorder(Color.WHITE, Color.WHITE, 3),
                BorderFactory.createEmptyBorder(7, 11, 7, 11)));            
        } else {
            label.setBorder(BorderFactory.createEmptyBorder(5, 13, 5, 13));
        }
    }
    
    /**
     *    Creates the tree/table toggle buttons.
     */
    private JComponent createViewToggle() {
        treeButton = new JToggleButton();
        treeButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        // Client properties ask look and feels that read these keys for a small textured segmented
        // pair, with tree as the first segment and table as the last.
        treeButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        treeButton.putClientProperty("JButton.segmentPosition", "first");
        treeButton.putClientProperty("JComponent.sizeVariant", "small");
        treeButton.setAction(ActionManager.getInstance().getAction(ActionKeys.VIEW_PROJECTS_TREE));
        // setAction copied the action's name into the text. Clearing it leaves an icon-only
        // button, and the name moves to the tooltip; an action without a name would throw here.
        treeButton.setText("");
        treeButton.setToolTipText(treeButton.getAction().getValue("Name").toString());      
        // The icon is loaded through the system class loader, and a whitened copy made by
        // WhiteningFilter is shown while the button is selected.
        ImageIcon icon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/projects-view-tree.png"));
        ImageIcon iconWhite = new ImageIcon(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(icon.getImage().getSource(), new WhiteningFilter())));
        treeButton.setIcon(icon);
        treeButton.setSelectedIcon(iconWhite);
        
        tableButton = new JToggleButton();
        tableButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        tableButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        tableButton.putClientProperty("JButton.segmentPosition", "last");
        tableButton.putClientProperty("JComponent.sizeVariant", "small");
        tableButton.setAction(ActionManager.getInstance().getAction(ActionKeys.VIEW_PROJECTS_TABLE));
        tableButton.setText("");
        tableButton.setToolTipText(tableButton.getAction().getValue("Name").toString());        
        ImageIcon tableIcon = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/projects-view-table.png"));
        ImageIcon tableIconWhite = new ImageIcon(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(tableIcon.getImage().getSource(), new WhiteningFilter())));
        tableButton.setIcon(tableIcon);
        tableButton.setSelectedIcon(tableIconWhite);
        
        // Makes tree and table mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(treeButton);
        group.add(tableButton);
        
        // Initial state comes from the same projectsViewId setting as the View menu: 0 tree, 1
        // table, and any other value selects neither.
        int viewId = Settings.getInstance().getInt(PreferenceKeys.projectsViewId);
        treeButton.setSelected(viewId == 0);
        tableButton.setSelected(viewId == 1);
        
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // Zero gaps let the two segments touch, and right alignment keeps them at the panel's
        // right edge.
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(treeButton);
        panel.add(tableButton);

        return panel;
    }
}
