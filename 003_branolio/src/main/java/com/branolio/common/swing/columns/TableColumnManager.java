/*
 * Keeps a master list of every table column, visible or hidden, so that columns can be taken out
 * of a JTable's column model and put back in their recorded order. A popup menu on the header
 * toggles columns on and off, autosizes them and resets the layout. When the model is a
 * FilteredTableModel, it supplies the columns hidden by default and the column to stretch.
 * Listeners on the table, on the column model and on each column keep the list in step and send
 * ChangeEvents to registered listeners. The manager detaches its column-model listener around its
 * own add, remove and move calls. Layout is saved to and loaded from a JSON array of id, width,
 * index and visible.
 */
package com.branolio.common.swing.columns;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableColumnManager {

	static Logger logger = LoggerFactory.getLogger(TableColumnManager.class.getName());
	private JTable table;
	/**
	 * Every column the manager knows, in the user's order, including columns currently removed
	 * from the column model; a column counts as visible only while the column model holds its
	 * identifier.
	 */
	private List<TableColumn> columns;
	private MouseListener headerMouseListener;
	private PropertyChangeListener tableChangeListener;
	private PropertyChangeListener columnWidthListener;
	private TableColumnModelListener columnModelListener;
	/**
	 * Appended after a separator at the end of every header popup menu.
	 */
	private List<Action> extraActions;
	/**
	 * Identifiers left out of the popup menu entirely and hidden again on every reset.
	 */
	private List<String> hiddenColumnIds;

	public TableColumnManager(JTable table) {
		this(table, new ArrayList<Action>());
	}

	/**
	 * Listeners must exist before refreshColumns, because refreshColumns attaches the column-model
	 * and width listeners to the table's columns.
	 */
	public TableColumnManager(JTable table, List<Action> extraActions) {
		this.table = table;
		this.extraActions = extraActions;
		this.hiddenColumnIds = new ArrayList<String>();

		installListeners();
		refreshColumns();
	}

	/**
	 * Rebuilds the master list from the visible columns only, detaching the width listener from
	 * each of them on the way.
	 */
	public void uninstall() {
		table.getTableHeader().removeMouseListener(headerMouseListener);
		this.table.removePropertyChangeListener(tableChangeListener);

		table.getColumnModel().removeColumnModelListener(columnModelListener);

		int columnCount = table.getColumnCount();
		columns = new ArrayList<TableColumn>(columnCount);

		for (int c = 0; c < columnCount; c++) {
			TableColumn col = table.getColumnModel().getColumn(c);
			columns.add(col);
			col.removePropertyChangeListener(columnWidthListener);
		}

		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener as pairs in a flat array, so the loop steps
		// by two from the last pair.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				removeChangeListener((ChangeListener) listeners[i + 1]);
			}
		}
	}

	private void installListeners() {

		// --------- header mouse listener ---------
		if (headerMouseListener == null)
			headerMouseListener = new MouseAdapter() {

				@Override
				public void mouseReleased(MouseEvent e) {
					showPopup(e);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					showPopup(e);
				}

				// Both press and release call this because which one counts as the popup trigger
				// depends on the platform; columnAtPoint gives -1 off any column, which drops the
				// single-column autosize entry.
				private void showPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						JTableHeader header = (JTableHeader) e.getComponent();
						int index = header.columnAtPoint(e.getPoint());
						createPopupMenu(index).show(header, e.getX(), e.getY());
					}
				}
			};
		table.getTableHeader().addMouseListener(headerMouseListener);

		// --------- table change listener ---------
		if (tableChangeListener == null)
			tableChangeListener = new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt) {
					// Only a model change with automatic column creation replaces the table's
					// columns, and refreshColumns then also resets the layout.
					if ("model".equals(evt.getPropertyName()) && table.getAutoCreateColumnsFromModel()) {
						refreshColumns();
					}
				}
			};
		this.table.addPropertyChangeListener(tableChangeListener);

		if (columnWidthListener == null)
			columnWidthListener = new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt) {
					if ("preferredWidth".equals(evt.getPropertyName()) && evt.getSource() instanceof TableColumn) {
						TableColumn column = (TableColumn) evt.getSource();
						// The old value is a boxed Integer compared with the current width, so
						// listeners hear only about real width changes.
						if (!evt.getOldValue().equals(column.getPreferredWidth())) {
							fireStateChanged();
						}
					}
				}
			};

		// column model listener
		if (columnModelListener == null)
			columnModelListener = new TableColumnModelListener() {

				public void columnAdded(TableColumnModelEvent e) {
					// Catches columns added by JTable itself. addColumn detaches this listener,
					// so its columns never arrive here.
					TableColumn column = table.getColumnModel().getColumn(e.getToIndex());
					if (!columns.contains(column)) {
						columns.add(column);
						column.addPropertyChangeListener(columnWidthListener);
					}
					fireStateChanged();
				}

				// A move that leaves the index unchanged alters nothing, so no change event is
				// raised for it.
				public void columnMoved(TableColumnModelEvent e) {
					if (e.getFromIndex() == e.getToIndex()) {
						return;
					}
					// The moved column is placed in the master list just after its new visible
					// left neighbour, so hidden columns keep their places. Example: list [A,B,C,D]
					// with C hidden and view [A,B,D]; dragging A to view index 2 gives view
					// [B,D,A], previous is D at list index 2 after A's removal, so A goes to index
					// 3: [B,C,D,A].
					int col = e.getToIndex();
					TableColumn column = table.getColumnModel().getColumn(col);

					columns.remove(column);

					if (col == 0) {
						columns.add(0, column);
					} else {
						TableColumn previous = table.getColumnModel().getColumn(col - 1);
						col = columns.indexOf(previous);
						columns.add(col + 1, column);
					}

					fireStateChanged();
				}

				// The master list is left unchanged, so a removed column stays in the popup menu
				// and can be shown again.
				public void columnRemoved(TableColumnModelEvent e) {
					fireStateChanged();
				}

				public void columnMarginChanged(ChangeEvent e) {
					// ignore
				}

				public void columnSelectionChanged(ListSelectionEvent e) {
					// ignore
				}
			};
	}

	private JPopupMenu createPopupMenu(final int columnIndex) {
		// The count of visible columns is taken before any item is built and decides below whether
		// the only visible column's item is disabled.
		final int columnCount = table.getColumnCount();
		JPopupMenu menu = new JPopupMenu();

		if (columnIndex > -1) {
			menu.add(new AbstractAction(I18nSupport.getString("table.action.autosize")) {
				public void actionPerformed(ActionEvent e) {
					TableColumnManager.autoSizeColumn(table, columnIndex);
				}
			});
		}
		menu.add(new AbstractAction(I18nSupport.getString("table.action.autosize_all")) {
			public void actionPerformed(ActionEvent e) {
				TableColumnManager.autoSizeAllColumns(table);
			}
		});

		menu.addSeparator();

		// Walks the master list rather than the column model, so hidden columns appear unchecked;
		// ids in hiddenColumnIds get no item at all.
		for (final TableColumn column : columns) {
			if (hiddenColumnIds.contains(column.getIdentifier())) {
				continue;
			}

			JCheckBoxMenuItem item = new JCheckBoxMenuItem(column.getHeaderValue().toString());

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JMenuItem item = (JMenuItem) e.getSource();
					// The checkbox has already toggled when its action fires, so the new state
					// says whether to add or remove.
					if (item.isSelected()) {
						addColumn(column);
					} else {
						removeColumn(column);
					}
				}
			});
			// setSelected raises no action event, so marking the initial state does not add or
			// remove anything.
			item.setSelected(isVisibleColumn(column));
			menu.add(item);

			// cannot remove the last column: disable menu item
			if (columnCount == 1) {
				if (isVisibleColumn(column)) {
					item.setEnabled(false);
				}
			}
		}

		menu.addSeparator();

		menu.add(new AbstractAction(I18nSupport.getString("table.action.reset_to_default")) {
			public void actionPerformed(ActionEvent e) {
				resetToDefault();
			}
		});

		if (!extraActions.isEmpty()) {
			menu.addSeparator();
			for (Action action : extraActions) {
				menu.add(action);
			}
		}

		return menu;
	}

	public static void packColumns(JTable table) {
		autoSizeAllColumns(table);
	}

	/**
	 * Indexes here are view indexes, so each column is measured against the renderer and values it
	 * currently shows.
	 */
	public static void autoSizeAllColumns(JTable table) {
		TableColumnModel tcm = table.getColumnModel();
		// Only visible columns are sized, each by its own view index.
		for (int i = tcm.getColumnCount() - 1; i >= 0; i--) {
			autoSizeColumn(table, i);
		}
	}

	public static void autoSizeColumn(JTable table, int index) {
		TableColumn column = table.getColumnModel().getColumn(index);
		// The header width is padded by the header font size; cells are padded by 5 pixels.
		// Example: header 60 px at font 12 gives 72; cells of 40 and 80 px give max(72, 85) = 85,
		// plus intercell spacing.
		Component comp = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, index);
		int headerFontSize = comp.getFont().getSize();
		int width = (int) comp.getPreferredSize().getWidth() + headerFontSize;

		// index is a view index, and getValueAt and getCellRenderer take view indexes too, so the
		// values measured are those of this column.
		if (table.getRowCount() != 0) {
			for (int r = table.getRowCount() - 1; r >= 0; r--) {
				comp = table.getCellRenderer(r, index).getTableCellRendererComponent(table, table.getValueAt(r, index), false, false, r, index);
				width = Math.max(width, (int) comp.getPreferredSize().getWidth() + 5);
			}
		} else {
			// no data, use the column class to measure
			try {
				Class<?> clazz = table.getColumnClass(index);
				Object object = null;
				if (clazz.equals(Boolean.class)) {
					object = Boolean.TRUE;
				} else if (clazz.equals(Integer.class)) {
					object = Integer.valueOf(0);
				} else if (clazz.equals(Long.class)) {
					object = Long.valueOf(0L);
				} else if (clazz.equals(Double.class)) {
					object = Double.valueOf(0.0);
				} else if (clazz.equals(BigDecimal.class)) {
					object = BigDecimal.valueOf(0);
				} else if (clazz.equals(Date.class)) {
					object = new Date(88, 11, 30);
				} else if (clazz.equals(DateCopy.class)) {
					object = DateCopy.copyOf(new Date(88, 11, 30, 23, 59, 59));
				} else if (clazz.equals(Money.class)) {
					object = new Money(new BigDecimal("99999.99"));
				} else if (clazz.equals(MoneyBag.class)) {
					object = new MoneyBag(new Money(new BigDecimal("99999.99")));
				} else if (clazz.equals(Distance.class)) {
					object = new Distance(999L);
				} else if (clazz.equals(DistanceTotal.class)) {
					object = new DistanceTotal(new Distance(999L));
				} else {
					object = clazz.newInstance();
				}
				// getCellRenderer needs no row data, so row 0 can be named even when the table is
				// empty.
				comp = table.getCellRenderer(0, index).getTableCellRendererComponent(table, object, false, false, 0, index);
				int ww = (int) comp.getPreferredSize().getWidth();
				if (ww < 5) {
					// renderer gave no usable width: fall back to a fixed one
					ww = 125;
				}
				width = Math.max(width, ww + 5);
			} catch (Exception e) {
				// keep the header width
			}
		}
		// Intercell spacing is added on top so the gap between cells does not eat into the
		// measured content.
		column.setPreferredWidth(width + table.getIntercellSpacing().width);
	}

	/**
	 * index is the view index of a visible column.
	 */
	public static void stretchColumnAt(JTable table, int index) {
		TableColumn column = table.getColumnModel().getColumn(index);
		stretchColumnToFill(table, column);
	}

	/**
	 * Make a column span all available visible space
	 */
	public static void stretchColumnToFill(JTable table, TableColumn column) {
		// Sums the preferred widths of all visible columns and adds to the target column whatever
		// the viewport's preferred width leaves after that sum and a vertical scrollbar. Example:
		// viewport 800, columns 600, scrollbar 17 gives +183; a negative remainder shrinks the
		// column.
		TableColumnModel tcm = table.getColumnModel();
		int width = 0;
		for (int i = tcm.getColumnCount() - 1; i >= 0; i--) {
			width += tcm.getColumn(i).getPreferredWidth();
		}
		// The look-and-feel scrollbar width is used when set, otherwise the preferred width of a
		// throwaway vertical scrollbar.
		Integer scrollWidth = (Integer) UIManager.get("ScrollBar.width");
		if (scrollWidth == null) {
			JScrollBar fakeBar = new JScrollBar(JScrollBar.VERTICAL);
			scrollWidth = (int) fakeBar.getPreferredSize().getWidth();
		}
		width = table.getPreferredScrollableViewportSize().width - width - scrollWidth;
		column.setPreferredWidth(column.getPreferredWidth() + width);
	}

	/**
	 * Call this when the normal structure of the table has changed and you want to re-read column data from the model.
	 * Afterwards the default column layout is restored.
	 */
	public void refreshColumns() {
		// hook up to column model
		table.getColumnModel().removeColumnModelListener(columnModelListener);
		// Removing before adding keeps the listener from being registered twice when this runs
		// again.
		table.getColumnModel().addColumnModelListener(columnModelListener);

		// populate column set
		int cols = table.getColumnCount();
		// Only the columns now in the model enter the master list, so columns hidden before the
		// refresh drop out of it.
		columns = new ArrayList<TableColumn>(cols);

		for (int c = 0; c < cols; c++) {
			TableColumn col = table.getColumnModel().getColumn(c);
			columns.add(col);
			col.addPropertyChangeListener(columnWidthListener);
		}

		// do the reset
		resetToDefault();
	}

	/**
	 * Additionally hide this columns. This will also add the given columns to the hiddenColumnIds list.
	 */
	public void hideColumns(List<String> columnIds) {
		// Only ids not yet recorded are hidden here; an id already in the list is not hidden
		// again. The Object[] overload hides without recording.
		for (String uniqueId : columnIds) {
			if (!hiddenColumnIds.contains(uniqueId)) {
				hiddenColumnIds.add(uniqueId);
				hideColumn(uniqueId);
			}
		}
	}

	/**
	 * Removes the given columns from the hiddenColumnIds list. This does not show them.
	 */
	public void showColumns(List<String> columnIds) {
		for (String uniqueId : columnIds) {
			if (hiddenColumnIds.contains(uniqueId)) {
				hiddenColumnIds.remove(uniqueId);
			}
		}
	}

	/**
	 * The caller's list itself becomes the hidden list, so later hideColumns and showColumns calls
	 * with lists change that same list.
	 */
	public void setHiddenColumns(List<String> columnIds) {
		this.hiddenColumnIds = columnIds;

		// Hide the requested columns
		for (String uniqueId : columnIds) {
			hideColumn(uniqueId);
		}
	}

	/**
	 * The live list is returned, not a copy, and changing it changes what reset and the popup menu
	 * hide.
	 */
	public List<String> getHiddenColumns() {
		return hiddenColumnIds;
	}

	/**
	 * Make these columns visible (if visible = true) or invisible (if visible = false). If at least one of these columns persists visible (was visible already before visible=true) then
	 * these other columns will not be altered.
	 */
	public void setColumnsVisible(String[] columnId, boolean visible) {
		// Showing first clears the ids from the hidden list. Only if none of them is visible yet
		// are they shown, minus the model's hidden-by-default ids. Example: ids {X,Y}, neither
		// visible, Y hidden by default: only X is shown.
		if (visible) {
			showColumns(Arrays.asList(columnId));

			boolean nonePersistVisible = true;
			for (String id : columnId) {
				if (isColumnVisible(id)) {
					nonePersistVisible = false;
					break;
				}
			}

			if (nonePersistVisible) {
				List<String> toshow = new ArrayList<String>();
				toshow.addAll(Arrays.asList(columnId));

				// do not show hidden by default columns
				TableModel tableModel = table.getModel();
				if (tableModel instanceof FilteredTableModel) {
					toshow.removeAll(Arrays.asList(((FilteredTableModel) tableModel).getHiddenByDefaultColumnIds()));
				}

				// toArray yields Object[], so this reaches the overload that really adds columns,
				// not the list one that only updates hiddenColumnIds.
				showColumns(toshow.toArray());
			}
		} else {
			hideColumns(Arrays.asList(columnId));
		}
	}

	public void resetToDefault() {
		// resize all columns first
		autoSizeAllColumns(table);

		TableModel tableModel = table.getModel();
		if (tableModel instanceof FilteredTableModel) {
			FilteredTableModel filteredModel = (FilteredTableModel) tableModel;
			// Show all columns
			for (int c = 0; c < filteredModel.getColumnCount(); c++) {
				showColumn(filteredModel.getColumnId(c));
			}

			// Hide the columns hidden by default
			hideColumns(filteredModel.getHiddenByDefaultColumnIds());

			// Hide the columns in the hiddenColumnIds list
			for (String uniqueId : hiddenColumnIds) {
				hideColumn(uniqueId);
			}

			// Stretching comes last, so the width is shared out over the final set of visible
			// columns; an id that matches no column stretches nothing.
			TableColumn col = findColumn(filteredModel.getMaximumWidthColumnId());
			if (col != null) {
				stretchColumnToFill(table, col);
			}
		}
	}

	/**
	 * Hides multiple columns
	 */
	public void hideColumns(Object[] columnIds) {
		for (Object element : columnIds) {
			hideColumn(element);
		}
	}

	/**
	 * Hides the columns based on the given columnId
	 */
	public void hideColumn(Object columnId) {
		// Only the first visible column with this identifier is removed, and removeColumn may
		// still refuse if it is the last one.
		if (columnId == null)
			return;

		for (int c = 0; c < table.getColumnCount(); c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			if (columnId.equals(column.getIdentifier())) {
				removeColumn(column);
				break;
			}
		}
	}

	/**
	 * Removes the specified column from column model
	 */
	public void removeColumn(TableColumn column) {
		// cannot remove the last column
		if (table.getColumnCount() == 1)
			return;

		// With the listener detached, columnRemoved does not raise a second event, so exactly one
		// change event follows.
		table.getColumnModel().removeColumnModelListener(columnModelListener);
		table.getColumnModel().removeColumn(column);
		table.getColumnModel().addColumnModelListener(columnModelListener);
		fireStateChanged();
	}

	/**
	 * shows the column with the given model index
	 */
	public void showColumnAt(int columnModelIndex) {
		for (TableColumn column : columns) {
			if (column.getModelIndex() == columnModelIndex) {
				addColumn(column);
				break;
			}
		}
	}

	/**
	 * shows the columns based on the given list of column id's
	 */
	public void showColumns(Object[] columnIds) {
		for (Object element : columnIds) {
			showColumn(element);
		}
	}

	/**
	 * shows the columns based on the given columnId
	 */
	public void showColumn(Object columnId) {
		TableColumn column = findColumn(columnId);
		if (column != null)
			addColumn(column);
	}

	private void addColumn(TableColumn column) {
		if (isVisibleColumn(column))
			return;

		table.getColumnModel().removeColumnModelListener(columnModelListener);
		// The column is appended first and then moved, because visibleIndexOf counts the column
		// itself once it is visible. Example: list [A,B,C,D], view [A,D]; adding B gives [A,D,B],
		// visibleIndexOf(B) is 1, so B moves from 2 to 1: [A,B,D].
		table.getColumnModel().addColumn(column);
		int columnIndex = table.getColumnCount() - 1;
		int destinationIndex = visibleIndexOf(column);
		table.getColumnModel().moveColumn(columnIndex, destinationIndex);
		table.getColumnModel().addColumnModelListener(columnModelListener);

		fireStateChanged();
	}

	/**
	 * returns whether the specified column is visible based on the given columnId
	 * 
	 */
	public boolean isColumnVisible(Object columnId) {
		TableColumn column = findColumn(columnId);
		if (column != null) {
			return isVisibleColumn(column);
		}
		return false;
	}

	private boolean isVisibleColumn(TableColumn column) {
		try {
			// getColumnIndex throws when the identifier is absent, so the exception means hidden;
			// the match is by identifier, not by column object.
			table.getColumnModel().getColumnIndex(column.getIdentifier());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * find a specified column based on the identifier
	 */
	private TableColumn findColumn(Object identifier) {
		for (TableColumn column : columns) {
			if (column.getIdentifier().equals(identifier)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Counts visible columns in master-list order up to and including the given one, giving its
	 * view index; a column that is not in the list yields the last visible index.
	 */
	private int visibleIndexOf(TableColumn column) {
		int actual = -1;
		for (int a = 0; a < columns.size(); a++) {
			TableColumn col = columns.get(a);
			if (isVisibleColumn(col))
				actual++;
			if (col.equals(column))
				break;
		}
		return actual;
	}

	/**
	 * changes the index location of the specified column
	 */
	private void moveColumn(TableColumn column, int index) {
		if (columns.indexOf(column) == index)
			return; // unchanged

		columns.remove(column);
		columns.add(index, column);

		if (isVisibleColumn(column)) {
			int actualModel = table.getColumnModel().getColumnIndex(column.getIdentifier());
			int actualIndex = visibleIndexOf(column);
			table.getColumnModel().removeColumnModelListener(columnModelListener);
			table.getColumnModel().moveColumn(actualModel, actualIndex);
			table.getColumnModel().addColumnModelListener(columnModelListener);
		}
	}

	/**
	 * Load the column settings: width, visibility and position
	 */
	public void loadSettings(String settings) {
		// An empty string means nothing was saved and leaves the layout as it is.
		if (settings.length() == 0)
			return;

		try {
			JSONParser parser = new JSONParser();
			JSONArray array = (JSONArray) parser.parse(settings);

			// Entries are applied in array order, and each one sets width, then visibility, then
			// position. Because saveSettings writes entries in list order with their own
			// positions, moving each in turn rebuilds that order.
			for (int i = 0; i < array.size(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				try {
					String id = json.get("id").toString();
					TableColumn column = findColumn(id);
					if (json.get("width") != null) {
						int width = Integer.parseInt(json.get("width").toString());
						column.setWidth(width);
						column.setPreferredWidth(width);
					}
					if (json.get("visible") != null) {
						boolean visible = Boolean.parseBoolean(json.get("visible").toString());
						if (visible) {
							showColumn(id);
						} else {
							hideColumn(id);
						}
					}
					if (json.get("index") != null) {
						moveColumn(column, Integer.parseInt(json.get("index").toString()));
					}
				} catch (Exception ee) {
					// A failing entry is logged and skipped, and the remaining entries still load.
					logger.warn("Failed to load settings for column " + json.get("id"), ee);
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to load column settings from " + settings, e);
		}

	}

	/**
	 * Write the current column settings out for saving
	 */
	public String saveSettings() {
		JSONArray array = new JSONArray();
		// Walks the master list, so hidden columns are saved too, with visible false and their
		// list position as index.
		for (TableColumn column : columns) {
			JSONObject obj = new JSONObject();
			obj.put("id", column.getIdentifier());
			obj.put("width", column.getPreferredWidth());
			obj.put("index", columns.indexOf(column));
			obj.put("visible", isVisibleColumn(column));
			array.add(obj);
		}
		return JSONValue.toJSONString(array);
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * One event object, made on first use, is shared by every listener and every call; listeners
	 * are called in reverse order of registration.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	/**
	 * Created lazily by fireStateChanged and reused, with this manager as its source.
	 */
	transient protected ChangeEvent changeEvent = null;
	protected EventListenerList listenerList = new EventListenerList();

}
