/*
 * Shows a row of clickable view labels with the selected one highlighted, plus tree and table
 * toggle buttons that appear only for the dashboard view. setItems lays out one label per item,
 * and select moves the highlight and syncs the toggles. Both use the same selected field, so a
 * selection made before setItems is highlighted once the labels exist. Clicking a label asks the
 * main window, found through DialogKeys.dialogKey, to switch to that section.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.SolidBorder;
import com.branolio.ui.project.ProjectSelectionHost;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class ViewSwitcher extends JPanel {
	
	private ViewType[] items;
	private ViewType selected;
	/**
	 * Maps each current item to its label for select and for each label's updateUI; cleared on
	 * every setItems.
	 */
	private Map<ViewType, JLabel> labels;
	/**
	 * Created once in the constructor and re-added on every setItems.
	 */
	private JComponent optionsBar;
	private JToggleButton treeToggle;
	private JToggleButton tableToggle;
	
	public ViewSwitcher() {
		labels = new HashMap<ViewType, JLabel>();
		setOpaque(true);
		setBackground(UIManager.getColor("List.background"));
		setLayout(new GridBagLayout());
		optionsBar = createToggles();
	}

	public void setItems(ViewType[] items) {
		this.items = items;

		removeAll();
		labels.clear();

		// Column 0 holds an empty box that only carries the 7-pixel top and bottom insets.
		add(Box.createHorizontalBox(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 0, 7, 0), 0, 0));

		for(int i = 0; i < items.length; i++) {
			ViewType item = items[i]; 
			JLabel label = createLabel(item);
			labels.put(item, label);
			// Selection is matched by id, so it carries over to a new array whose items are other
			// objects with the same ids.
			if(selected != null && item.getId() == selected.getId())
				highlight(label, true);
			// Labels take columns 1 to n with no extra weight. Example: three items fill columns 1
			// to 3, the filler column 4 and the options bar column 5.
			add(label, new GridBagConstraints(i + 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 7, 5), 0, 0));
		}

		// The filler and the options bar each get weight 1, so spare width is split between them
		// and the labels stay packed at the left.
		add(Box.createHorizontalBox(), new GridBagConstraints(items.length + 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 7, 0), 0, 0));
		add(optionsBar, new GridBagConstraints(items.length + 2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 5, 7, 5), 0, 0));

		validate();
		// Hidden after every layout until select picks the dashboard, even if the dashboard is
		// already selected.
		optionsBar.setVisible(false);
	}

	/**
	 * JPanel's constructor calls this before this class's fields are set, so it touches only the
	 * panel. That call is also what first installs the border, and the background is set again
	 * after each new UI is installed.
	 */
	public void updateUI() {
		super.updateUI();
		setBackground(UIManager.getColor("List.background"));
		setBorder(new SolidBorder(0, 0, 1, 0));
	}

	public ViewType[] getItems() {
		return items;
	}
	
	public void select(ViewType item) {
		// With no earlier selection, or no label for it, labels.get gives null and highlight
		// ignores it; item itself must be non-null because equals is called on it.
		highlight(labels.get(selected), false);
		selected = item;
		highlight(labels.get(selected), true);
		
		// Only the dashboard shows the toggles. Its view must be a ProjectSelectionHost, and tab 0
		// selects tree, tab 1 table; a null view leaves the toggles as they were.
		optionsBar.setVisible(item.equals(ViewType.DASHBOARD_TYPE));
		if(item.equals(ViewType.DASHBOARD_TYPE)) {
			ProjectSelectionHost view = (ProjectSelectionHost)item.getView();
			if(view != null) {
				treeToggle.setSelected(view.getSelectedTab() == 0);
				tableToggle.setSelected(view.getSelectedTab() == 1);
			}
		}
	}
	
	private JLabel createLabel(final ViewType item) {
		JLabel label = new JLabel(item.getName()) {

			@Override
			public void updateUI() {
				super.updateUI();
				if(selected != null) {
					JLabel selectedLabel = labels.get(selected);
					if(selectedLabel != null) {
						if(selectedLabel.equals(this)) {
							setBackground(UIManager.getColor("List.selectionBackground"));
							setForeground(UIManager.getColor("List.selectionForeground"));
						} else {
							setBackground(null);
							setForeground(UIManager.getColor("List.foreground"));
						}
					}
				}
			}
			
		};
		label.setForeground(UIManager.getColor("List.foreground"));
		label.setBorder(BorderFactory.createEmptyBorder(5, 13, 5, 13));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// The main window is looked up at click time; if none is registered under
				// dialogKey, the click does nothing.
				MainWindow frame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
				if(frame != null)
					frame.setSection(item);
			}
		});
		return label;
	}

	private void highlight(JLabel label, boolean value) {
		// Accepts null for the cases in select where no label exists.
		if(label == null) return;
		
		// Opaque only while highlighted, so unselected labels show the panel's background.
		label.setOpaque(value);
		if(value) {
			label.setBackground(UIManager.getColor("List.selectionBackground"));
			label.setForeground(UIManager.getColor("List.selectionForeground"));
		} else {
			label.setBackground(null);
			label.setForeground(UIManager.getColor("List.foreground"));
		}
	}

	private JComponent createToggles() {
		treeToggle = new JToggleButton();
		treeToggle.setAction(ActionManager.getInstance().getAction(ActionIds.VIEW_PROJECTS_TREE));
		// setAction copies the action's name into the text, so the text is cleared for an
		// icon-only button and the name moves to the tooltip.
		treeToggle.setText("");
		treeToggle.setToolTipText(treeToggle.getAction().getValue(Action.NAME).toString());
		treeToggle.setFocusPainted(false);
		Icon icon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-tree-16dp.svg", 16);
		// Set after setAction so the icon that setAction applies from the action is replaced.
		treeToggle.setIcon(icon);

		tableToggle = new JToggleButton();
		tableToggle.setAction(ActionManager.getInstance().getAction(ActionIds.VIEW_PROJECTS_TABLE));
		tableToggle.setText("");
		tableToggle.setToolTipText(tableToggle.getAction().getValue(Action.NAME).toString());
		tableToggle.setFocusPainted(false);
		Icon tableIcon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-table-16dp.svg", 16);
		tableToggle.setIcon(tableIcon);

		// The group makes the two toggles mutually exclusive.
		ButtonGroup toggleButtonGroup = new ButtonGroup();
		toggleButtonGroup.add(treeToggle);
		toggleButtonGroup.add(tableToggle);

        // The initial state comes from the saved projects view id, 0 for tree and 1 for table; any
        // other value leaves both off.
        int viewId = AppSettings.getInstance().getInt(com.branolio.config.AppSettings.projectsViewId);
        treeToggle.setSelected(viewId == 0);
        tableToggle.setSelected(viewId == 1);
        
        JComponent toolBar = SwingUtils.createToolBar();
		// Right-aligned with no gaps, so the pair sits flush at the bar's right edge.
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolBar.add(treeToggle);
		toolBar.add(tableToggle);
		return toolBar;
	}
	
}
