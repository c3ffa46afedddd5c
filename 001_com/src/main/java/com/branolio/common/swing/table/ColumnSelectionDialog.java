/*
 * Modal dialog with one check box for each table column that the manager does not list as
 * excluded, so the user can choose which columns are shown. The constructor reads the manager's
 * full column list and each column's current visibility into a map from column to check box. The
 * table itself changes only in doInputAction, which shows the checked columns and hides the
 * unchecked ones through the manager. The restore-defaults button only resets the boxes from the
 * model's hidden-by-default ids, so the table is untouched until the done button is pressed.
 */
package com.branolio.common.swing.table;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class ColumnSelectionDialog extends OkCancelDialog {
	private ColumnVisibilityManager columnManager;
	private JPanel columnPanel;
	/**
	 * Keys are exactly the columns offered in the dialog. Each box starts checked when its column
	 * is currently in the table's column model. Both the restore-defaults listener and
	 * doInputAction read this map.
	 */
	protected Map<TableColumn, JCheckBox> checkBoxes;
	private JButton restoreDefaultsButton;

	public ColumnSelectionDialog(Window owner, ColumnVisibilityManager columnManager) {
		super(owner, I18nSupport.getString("table.action.select_columns"), true);

		this.columnManager = columnManager;
		this.checkBoxes = new HashMap<TableColumn, JCheckBox>();

		// The manager's list holds shown and hidden columns alike, so hidden columns get a box
		// too. Ids in the manager's excluded list get no box, so this dialog can neither show nor
		// hide them.
		for (Iterator<TableColumn> iter = columnManager.getColumns().iterator(); iter.hasNext();) {
			TableColumn column = iter.next();
			if (columnManager.isHidden(column)) {
				continue;
			}

			JCheckBox checkBox = new JCheckBox(column.getHeaderValue().toString());
			checkBox.setOpaque(false);
			checkBox.setSelected(columnManager.isVisible(column.getIdentifier()));
			checkBoxes.put(column, checkBox);
			// columnPanel is assigned only in createContentPanel, so that method must already have
			// run when this loop executes, or this line throws.
			columnPanel.add(checkBox);
		}
		columnPanel.invalidate();
		okButton.setText(I18nSupport.getString("common.action.done"));
		// The button's listener casts the model to FilteredTableModel, so it is shown only for that
		// model.
		restoreDefaultsButton.setVisible(columnManager.getTable().getModel() instanceof FilteredTableModel);
	}

	protected JComponent createContentPanel() {
		final JLabel infoLabel = new JLabel(I18nSupport.getString("table.action.select_columns.description"));

		columnPanel = new JPanel();
		columnPanel.setOpaque(true);
		columnPanel.setBackground(UIManager.getColor("text"));
		columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));
		columnPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JScrollPane scrollPane = new JScrollPane(columnPanel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		// The viewport's preferred size is 200 by 400 pixels, so a long column list scrolls inside
		// it instead of making the dialog taller. Horizontal scrolling is turned off.
		scrollPane.getViewport().setPreferredSize(new Dimension(200, 400));
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		final JPanel mainPanel = new JPanel();
		// One growing column at least 100dlu wide. The rows are the label, a 4dlu gap, and the
		// list row, which is at least 200dlu high and takes any extra height.
		mainPanel.setLayout(new FormLayout("fill:max(100dlu;pref):grow", "pref, 4dlu, fill:max(200dlu;pref):grow"));
		mainPanel.add(infoLabel, "1, 1");
		mainPanel.add(scrollPane, "1, 3");

		return mainPanel;
	}

	protected JComponent createButtonsPanel() {
		restoreDefaultsButton = new JButton(I18nSupport.getString("common.action.restore_defaults"));
		restoreDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FilteredTableModel model = (FilteredTableModel) columnManager.getTable().getModel();
				// A box ends up checked exactly when its column identifier, as a string, is not in
				// this list. Example: if the model hides "notes" by default, only the "notes" box
				// is cleared and every other box is set.
				List<String> columnIdList = Arrays.asList(model.getHiddenByDefaultColumnIds());

				for (TableColumn column : checkBoxes.keySet()) {
					checkBoxes.get(column).setSelected(!columnIdList.contains(column.getIdentifier().toString()));
				}
			}
		});

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new GridLayout(1, 2, 5, 0));

		// Places cancel after ok when getCancelButtonPosition returns RIGHT, and before it
		// otherwise.
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			rightPanel.add(okButton);
			rightPanel.add(cancelButton);
		} else {
			rightPanel.add(cancelButton);
			rightPanel.add(okButton);
		}

		final JPanel buttonPanel = new JPanel();
		// Restore-defaults sits at the left and the ok/cancel pair at the right, with a growing
		// gap of at least 75dlu between them.
		buttonPanel.setLayout(new FormLayout("left:pref, 75dlu:grow, left:pref", "center:pref:grow"));
		buttonPanel.add(restoreDefaultsButton, "1, 1");
		buttonPanel.add(rightPanel, "3, 1");

		return buttonPanel;
	}

	@Override
	protected void doInputAction() {
		// HashMap order is arbitrary, but showColumn places each column by the columns list, so
		// the resulting view order does not depend on it. removeTableColumn refuses the last
		// column, so unchecking every box still leaves one visible.
		// Shows run before hides, so a column being replaced is never the only visible one.
		for (TableColumn column : checkBoxes.keySet()) {
			if (checkBoxes.get(column).isSelected()) {
				columnManager.showColumn(column.getIdentifier());
			}
		}
		for (TableColumn column : checkBoxes.keySet()) {
			if (!checkBoxes.get(column).isSelected()) {
				columnManager.hideColumn(column.getIdentifier());
			}
		}
	}
}
