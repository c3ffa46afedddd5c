/*
 * Extends JTable with alternating row stripes that continue below the last row and to the right of
 * the last column, a header filler drawn over the unused width, and renderers for strings, dates,
 * durations and money. It also maps selected view rows back to the objects of a
 * FilteredTableModel. From those it builds row actions (double-click edit, Delete key, popup and
 * new-on-empty-area), keeps the selection when the filter changes, and collects the rows used for
 * totals. StripedViewport paints the stripes behind the table, so a table inside a scroll pane
 * shows stripes over the whole visible area.
 */
package com.branolio.common.swing.columns;

import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.action.BaseAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class StripedTable extends JTable {

	public static Color FILTERS_BACKGROUND_COLOR = new Color(235, 235, 235);
	public static Color BORDER_COLOR = new Color(215, 215, 215);
	public static Color ALTERNATING_ROW_BACKGROUND_COLOR = new Color(235, 239, 249);

	static {
		// In Windows high contrast mode all three colors fall back to the plain table background,
		// so no stripe or panel tint is drawn.
		Boolean highContrast = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on");
		if ((highContrast != null) && (highContrast.booleanValue() == true)) {
			FILTERS_BACKGROUND_COLOR = UIManager.getColor("Table.background");
			BORDER_COLOR = UIManager.getColor("Table.background");
			ALTERNATING_ROW_BACKGROUND_COLOR = UIManager.getColor("Table.background");
		}
	}

	protected Action editAction;

	public StripedTable() {
		this(true);
	}

	public StripedTable(boolean autoCreateRowSorter) {
		// Auto resize is off, so the table can be narrower than its viewport; the header filler
		// and the viewport stripes cover the leftover width.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setTableHeader(createStripedTableHeader());

		setAutoCreateRowSorter(autoCreateRowSorter);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setShowGrid(false);
		setIntercellSpacing(new Dimension());

		// Set the rowHeight:
		setShowVerticalLines(false);
		// The row height is one and a half times the table font's line height, e.g. a 16 pixel
		// line gives rows 24 pixels high; the int cast truncates any fraction.
		setRowHeight((int) (getFontMetrics(UIManager.getFont("Table.font")).getHeight() * 1.5f));

		registerRenderers();
	}

	/**
	 * Not called by the constructor; a subclass calls it to wire showPopup to the mouse and to the
	 * context menu key.
	 */
	protected void registerPopupMenu() {
		addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent ev) {
				handlePopupTrigger(ev);
			}

			// The popup trigger is tested on both press and release because the platforms differ
			// on which of the two reports it.
			public void mouseReleased(MouseEvent ev) {
				handlePopupTrigger(ev);
			}

			private void handlePopupTrigger(MouseEvent ev) {
				if (ev.isPopupTrigger()) {
					showPopup((Component) ev.getSource(), ev.getX(), ev.getY());
				}
			}
		});

		addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent ev) {
				switch (ev.getKeyCode()) {
					// Open PopupMenu when key is pressed:
					case KeyEvent.VK_CONTEXT_MENU: {
						// With no selection the key does nothing; otherwise the popup opens 10
						// pixels inside the first cell of the first selected row.
						int[] selectedRows = getSelectedRows();
						if (selectedRows.length == 0) {
							return;
						}
						int rowNr = selectedRows[0];
						Rectangle bounds = getCellRect(rowNr, 0, false);
						int x = bounds.x + 10;
						int y = bounds.y + 10;
						showPopup((Component) ev.getSource(), x, y);
						break;
					}
					default:
						break;
				}
			}
		});
	}

	/**
	 * The subclass can override this to provide a popup menu for selected rows.
	 */
	protected void showPopup(Component parent, int x, int y) {
		// Used to display the popup menu
	}

	private JTableHeader createStripedTableHeader() {
		return new JTableHeader(getColumnModel()) {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);

				// The filler is painted only when the viewport is wider than the table, starting
				// at the table's right edge and spanning the rest of the viewport width.
				JViewport viewport = (JViewport) table.getParent();
				if (viewport != null) {
					if (table.getWidth() < viewport.getWidth()) {
						int xStart = table.getWidth();
						int width = viewport.getWidth() - table.getWidth();
						paintHeaderFiller(g, getTable(), xStart, width);
					}
				}
			}
		};
	}

	/**
	 * Only under the Windows look and feel does the result differ from 0. There it is the first
	 * view column that is not the primary sort column: sorted on view column 0 it gives 1,
	 * unsorted it gives 0. A single sorted column gives -1.
	 */
	private static int firstUnsortedColumn(JTable table) {
		if (!UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
			return 0;
		}

		int sortedCol = -1;
		if ((table.getRowSorter() != null) && (!table.getRowSorter().getSortKeys().isEmpty())) {
			sortedCol = table.convertColumnIndexToView(table.getRowSorter().getSortKeys().get(0).getColumn());
		}
		for (int col = 0; col < table.getColumnCount(); col++) {
			if (col != sortedCol) {
				return col;
			}
		}
		return -1;
	}

	private static void paintHeaderFiller(Graphics g, JTable table, int xStart, int width) {
		// Get the column renderer
		TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
		// The header renderer is asked for an empty cell, taking the look of a column that
		// firstUnsortedColumn picks. The icon is cleared and the component made transparent so the
		// filler shows as a blank header.
		Component c = renderer.getTableCellRendererComponent(table, "", false, false, -1, firstUnsortedColumn(table));
		c.setBounds(0, 0, width, table.getTableHeader().getHeight());
		((JComponent) c).setOpaque(false);
		if (c instanceof JLabel) {
			((JLabel) c).setIcon(null);
		}
		// The component is stamped at xStart through a fresh CellRendererPane instead of being
		// added to the header.
		CellRendererPane crp = new CellRendererPane();
		crp.paintComponent(g, c, null, xStart, 0, width, table.getTableHeader().getHeight(), true);
	}

	/**
	 * The scroll pane gets a StripedViewport and a header filler in its upper right corner, so the
	 * header row looks continuous above the vertical scroll bar.
	 */
	public static JScrollPane createStripedScrollPane(StripedTable table) {
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setViewport(new StripedViewport(table));
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, createFillerComponent(table));
		return scrollPane;
	}

	public static JPanel createFiltersPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, BORDER_COLOR), BorderFactory.createEmptyBorder(0, 5, 0,
				5)));
		panel.setOpaque(true);
		panel.setBackground(FILTERS_BACKGROUND_COLOR);
		return panel;
	}

	private static JComponent createFillerComponent(final JTable table) {
		return new JComponent() {

			protected void paintComponent(Graphics g) {
				paintHeaderFiller(g, table, 0, getWidth());
			}
		};
	}

	/**
	 * The empty rows are painted after the table itself, over any part of the clip below the last
	 * row.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// Paint the empty rows:
		paintEmptyRows(g);
	}

	protected void paintEmptyRows(Graphics g) {
		int rc = getRowCount();
		// Only rows inside the clip are filled. With 3 rows 20 pixels high and a clip ending at
		// 130, rows 3 to 6 are filled, the last one reaching to 140.
		Rectangle clip = g.getClipBounds();
		int bottom = (clip.y + clip.height);

		if (rc * rowHeight < bottom) {
			for (int i = rc; i <= bottom / rowHeight; ++i) {
				// Fill the empty row and draw its bottom line (in case there is one)
				g.setColor(getRowBackgroundColor(i));
				g.fillRect(clip.x, i * rowHeight, clip.width, rowHeight);
				if (getShowHorizontalLines()) {
					g.setColor(getGridColor());
					g.drawLine(clip.x, (i + 1) * rowHeight - 1, clip.x + clip.width, (i + 1) * rowHeight - 1);
				}
			}
		}
	}

	/**
	 * Returns true when the viewport is taller than the table wants, so the table is stretched to
	 * the viewport's height and paintEmptyRows has room to stripe.
	 */
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
		}
		return false;
	}

	protected Color getRowBackgroundColor(int row) {
		// Odd rows use the normal table background and even rows the tint, so row 0 is tinted. The
		// same method colors real rows, empty rows and viewport stripes, so they stay in step.
		return row % 2 == 1 ? UIManager.getColor("Table.background") : ALTERNATING_ROW_BACKGROUND_COLOR;
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		// Get the renderer recycled by JTable
		Component c = super.prepareRenderer(renderer, row, column);
		// Colors must be set always because the renderer is recycled by JTable
		c.setForeground(getRendererForeground(row, column));
		c.setBackground(getRendererBackground(row, column));
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			// Horizontal Line
			if (getShowHorizontalLines()) {
				// The grid line becomes a one pixel bottom border on each cell, because the built
				// in grid is switched off. A 3 pixel inner margin is kept on the left and right in
				// both cases.
				jc.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, getGridColor()), BorderFactory.createEmptyBorder(0, 3,
						0, 3)));
			} else {
				jc.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
			}

			// Must always be true, because the renderer is recycled by JTable
			jc.setOpaque(true);
		}
		return c;
	}

	/**
	 * Selected cells pass the selection background through getRowColor, so a subclass can tint
	 * selected rows. Unselected cells take the stripe color and ignore getRowColor.
	 */
	protected Color getRendererBackground(int row, int column) {
		Color background = null;
		if (isCellSelected(row, column)) {
			background = getRowColor(row, UIManager.getColor("Table.selectionBackground"));
		} else {
			background = getRowBackgroundColor(row);
		}
		return background;
	}

	/**
	 * Here the rule is the reverse: unselected cells get their foreground from getRowColor,
	 * selected cells always use the look and feel's selection foreground.
	 */
	protected Color getRendererForeground(int row, int column) {
		Color foreground = null;
		if (isCellSelected(row, column)) {
			foreground = UIManager.getColor("Table.selectionForeground");
		} else {
			foreground = getRowColor(row, getForeground());
		}
		return foreground;
	}

	protected Color getRowColor(int row, Color originalColor) {
		return originalColor;
	}

	private void registerRenderers() {
		setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			// Line breaks become spaces in the cell, and the full text becomes an HTML tooltip.
			// "a\nb" shows as "a b" with tooltip "<html>a<br>b</html>". An empty string clears the
			// tooltip, since the renderer is reused across cells.
			protected void setValue(Object value) {
				if (value != null && value instanceof String) {
					String str = (String) value;
					super.setValue(str.replace('\n', ' '));
					if (str.length() > 0) {
						StringBuffer tip = new StringBuffer();
						tip.append("<html>");
						tip.append(str.replace("\n", "<br>"));
						tip.append("</html>");
						setToolTipText(tip.toString());
					} else {
						setToolTipText(null);
					}
				} else {
					super.setValue(value);
				}
			}
		});

		setDefaultRenderer(DateCopy.class, new DefaultTableCellRenderer() {

			protected void setValue(Object date) {
				// The time format is fetched on each render, so a settings change shows at the
				// next repaint.
				DateFormat dateFormat = AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat);
				setHorizontalAlignment(RIGHT);
				setText(date == null ? "" : dateFormat.format((Date) date));
			}
		});

		setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {

			protected void setValue(Object date) {
				DateFormat dateFormat = AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat);
				setHorizontalAlignment(LEFT);
				setText(date == null ? "" : dateFormat.format((Date) date));
			}
		});

		setDefaultRenderer(java.time.Duration.class, new DefaultTableCellRenderer() {

			protected void setValue(Object duration) {
				setHorizontalAlignment(RIGHT);
				// The duration is formatted from whole seconds; getSeconds drops the nanosecond
				// part.
				setText(duration == null ? "" : TimeFormats.formatClockDefault(((java.time.Duration) duration).getSeconds()));
			}
		});

		setDefaultRenderer(Money.class, new DefaultTableCellRenderer() {

			protected void setValue(Object money) {
				setHorizontalAlignment(RIGHT);
				setText(money == null ? "" : money.toString());
			}
		});

		final DefaultTableCellRenderer moneyBagCellRenderer = new DefaultTableCellRenderer() {

			@Override
			protected void setValue(Object moneyBag) {
				setHorizontalAlignment(RIGHT);
				setText(moneyBag == null ? "" : moneyBag.toString());
			}

		};
		setDefaultRenderer(MoneyBag.class, moneyBagCellRenderer);
	}

	public void setModel(TableModel dataModel) {
		// The table's columns exist after super.setModel, so ids can be set on them. A new row
		// sorter is made per model when auto creation is on. The first row is selected whenever
		// the model has rows.
		super.setModel(dataModel);

		if (getAutoCreateRowSorter()) {
			RowSorter<TableModel> rowSorter = createDefaultTableRowSorter(dataModel);
			setRowSorter(rowSorter);
		}

		if (dataModel instanceof FilteredTableModel) {
			FilteredTableModel filteredTableModel = (FilteredTableModel) dataModel;
			for (int i = 0; i < getColumnCount(); i++) {
				// Columns get the model's ids as identifiers, so code can find a column by id even
				// after the user moves it.
				getTableHeader().getColumnModel().getColumn(i).setIdentifier(filteredTableModel.getColumnId(i));
			}
		}
		if (getRowCount() > 0) {
			setRowSelectionInterval(0, 0);
		}
	}

	protected TableRowSorter<TableModel> createDefaultTableRowSorter(TableModel dataModel) {
		TableRowSorter<TableModel> tableRowSorter = new TableRowSorter<TableModel>(dataModel);
		// With sorts on updates, rows are re-sorted after update events too, not only on inserts
		// and deletes.
		tableRowSorter.setSortsOnUpdates(true);
		return tableRowSorter;
	}

	/**
	 * Runs the action on the selected rows when a row is double-clicked with the left mouse button.
	 * 
	 * @param action
	 *            the action to run
	 */
	public void setEditAction(final BaseAction action) {
		// The action is wrapped in a SelectedRowsAction tied to this table, and the mouse listener
		// from createEditActionMouseListener runs it.
		editAction = new SelectedRowsAction(StripedTable.this, action);
		addMouseListener(createEditActionMouseListener());
	}

	/**
	 * Returns the listener that runs the edit action; subclasses may run it on other clicks too.
	 */
	protected MouseListener createEditActionMouseListener() {
		return new MouseAdapter() {

			public void mouseClicked(MouseEvent ev) {
				// A double left click runs the edit action only when a row is selected; the first
				// click of the pair selects it.
				if (ev.getClickCount() == 2 && hasSelectedRow() && SwingUtilities.isLeftMouseButton(ev)) {
					editAction.actionPerformed(null);
				}
			}
		};
	}

	/**
	 * Binds the Delete key to the action on the selected rows.
	 * 
	 * @param action
	 *            the action to run
	 */
	public void setDeleteAction(final BaseAction action) {
		ActionMap actionMap = getActionMap();
		// The key is bound in the WHEN_FOCUSED map, so Delete acts only while the table has
		// keyboard focus.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-object");
		actionMap.put("delete-object", new SelectedRowsAction(StripedTable.this, action));
	}

	public Action createRowValueAction(final BaseAction action) {
		return new SelectedRowsAction(this, action);
	}

	public boolean hasSelectedRow() {
		int selectedRow = getSelectedRow();
		int rowCount = getRowCount();
		// Checks the row count as well, since with zero rows the selection model can still hold an
		// index.
		return selectedRow != -1 && rowCount != 0;
	}

	public Object getRowValue(final int rowIndex) {
		// View indexes are turned into model indexes first, so the right object comes back under
		// sorting. Models that are not a FilteredTableModel give null here and an empty list from
		// getRowValues.
		if (dataModel instanceof FilteredTableModel) {
			return ((FilteredTableModel) dataModel).getRowValue(convertRowIndexToModel(rowIndex));
		} else
			return null;
	}

	public List<?> getRowValues(final int[] rowIndexes) {
		final List rowValues = new ArrayList();
		if (dataModel instanceof FilteredTableModel) {
			FilteredTableModel filteredTableModel = (FilteredTableModel) dataModel;
			for (int i = 0; i < rowIndexes.length; i++) {
				Object rowValue = filteredTableModel.getRowValue(convertRowIndexToModel(rowIndexes[i]));
				rowValues.add(rowValue);
			}
		}
		return rowValues;
	}

	public void setTableFilter(Filter2 filter) {
		if (dataModel instanceof FilteredTableModel) {
			// Get the row values
			List<?> rowValues = getRowValues(getSelectedRows());

			// Set the filter
			FilteredTableModel filteredTableModel = (FilteredTableModel) dataModel;
			filteredTableModel.setFilter(filter);

			// Select the same row values
			clearSelection();
			for (Object rowValue : rowValues) {
				if (filteredTableModel.getObjects().contains(rowValue)) {
					// Each object still accepted by the new filter is selected again by its new
					// model index, turned into a view index. Objects the filter now hides stay
					// unselected.
					int row = convertRowIndexToView(filteredTableModel.getObjects().indexOf(rowValue));
					getSelectionModel().addSelectionInterval(row, row);
				}
			}

			// If the selection is empty, select the first row
			if (getSelectionModel().isSelectionEmpty() && getRowCount() > 0) {
				// If none of the old selection survives, the first row is selected, so a row is
				// selected whenever there are rows.
				getSelectionModel().setSelectionInterval(0, 0);
			}
		}
	}

	public void setSelectedValue(Object obj) {
		if (dataModel instanceof FilteredTableModel) {
			// Select the row value (if it exists)
			FilteredTableModel filteredTableModel = (FilteredTableModel) dataModel;
			if (filteredTableModel.getObjects().contains(obj)) {
				// An object not in the filtered list is ignored and the selection is left as it
				// was.
				int row = convertRowIndexToView(filteredTableModel.getObjects().indexOf(obj));
				setRowSelectionInterval(row, row);
				scrollToVisible(this, row, 0);
			}
		}
	}

	/**
	 * Returns without scrolling when the table is not inside a viewport.
	 */
	public static void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
		if (!(table.getParent() instanceof JViewport)) {
			return;
		}
		JViewport viewport = (JViewport) table.getParent();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

		// The location of the viewport relative to the table
		Point pt = viewport.getViewPosition();

		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		rect.setLocation(rect.x - pt.x, rect.y - pt.y);

		// Scroll the area into view
		viewport.scrollRectToVisible(rect);
	}

	/**
	 * Returns null with no selection or no rows, and for the first selected row only when several
	 * are selected.
	 */
	public Object getSelectedRowValue() {
		Object foundObject = null;
		boolean hasSelectedRow = hasSelectedRow();
		if (hasSelectedRow) {
			foundObject = getRowValue(getSelectedRow());
		}
		return foundObject;
	}

	public List<?> getSelectedRowValues() {
		return getRowValues(getSelectedRows());
	}

	/**
	 * Runs the action when the empty area below the rows is double-clicked with the left mouse
	 * button.
	 */
	public void setNewAction(final Action action) {
		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent ev) {
				// rowAtPoint gives -1 where no row is under the pointer, such as the striped area
				// below the last row, so a double click there runs the action.
				if (ev.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(ev) && rowAtPoint(ev.getPoint()) == -1) {
					action.actionPerformed(null);
				}
			}
		});
	}

	/**
	 * The rows that totals cover: the selected rows when more than one is selected, else all rows
	 * shown.
	 */
	public int getTotalRowsCount() {
		// With 3 rows selected the count is 3; with 0 or 1 selected it is the full visible row
		// count.
		return getSelectedRowCount() > 1 ? getSelectedRowCount() : getRowCount();
	}

	public List<?> getTotalRowsValues() {
		if (getSelectedRowCount() > 1) {
			return getSelectedRowValues();
		}
		// Every view row index is passed, so the values come back in the current sort order and
		// only include the rows the filter let through.
		int[] rows = new int[getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		return getRowValues(rows);
	}

	public static int getModelColumn(JTable table, int viewColumnNumber) {
		// Gives -1 for a view column past the end; a negative index is not caught here.
		if (viewColumnNumber >= table.getColumnCount()) {
			return -1;
		}
		return table.getColumnModel().getColumn(viewColumnNumber).getModelIndex();
	}

	/**
	 * Viewport that paints the table's stripes under and around its view. It is not opaque, so the
	 * scroll pane's background is not painted over the stripes.
	 */
	private static class StripedViewport extends JViewport {

		private final StripedTable table;

		public StripedViewport(StripedTable table) {
			this.table = table;

			setView(table);
			setOpaque(false);

			installColumnListeners();
		}

		/**
		 * A width or other property change on any column repaints the stripes. Only columns
		 * present when the viewport is built get the listener.
		 */
		private void installColumnListeners() {
			PropertyChangeListener listener = createColumnListener();
			for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
				table.getColumnModel().getColumn(i).addPropertyChangeListener(listener);
			}
		}

		private PropertyChangeListener createColumnListener() {
			return new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt) {
					repaint();
				}
			};
		}

		/**
		 * The stripes are painted first and the view on top, so they show only where the table
		 * does not cover.
		 */
		protected void paintComponent(Graphics g) {
			paintStripes(g);
			super.paintComponent(g);
		}

		public void setViewPosition(Point p) {
			super.setViewPosition(p);
			// After a scroll, the area right of the table is repainted so the stripes there follow
			// the rows' new offset.
			repaint(table.getWidth(), 0, getWidth() - table.getWidth(), table.getHeight());
		}

		private void paintStripes(Graphics g) {
			Rectangle clip = g.getClipBounds();

			int y = clip.y;
			int rowHeight = table.getRowHeight();
			// The first stripe may be partly scrolled out. With rows 20 high, a view position of
			// 35 and a clip starting at 0, offsetY is 35, row is 1 and nextY is 5. So the first
			// stripe ends at 5 and the next starts there as row 2.
			int offsetY = getViewPosition().y + y;
			int row = offsetY / rowHeight;
			int nextY = y + rowHeight - offsetY % rowHeight;
			while (y < clip.y + clip.height) {
				g.setColor(getStripeColor(row++));
				g.fillRect(clip.x, y, clip.width, nextY);

				// Paint the row's bottom line (in case there is one)
				if (table.getShowHorizontalLines()) {
					g.setColor(table.getGridColor());
					g.drawLine(clip.x, nextY - 1, clip.x + clip.width, nextY - 1);
				}

				y = nextY;
				nextY = y + rowHeight;
			}
		}

		private Color getStripeColor(int row) {
			return table.getRowBackgroundColor(row);
		}
	}
}
