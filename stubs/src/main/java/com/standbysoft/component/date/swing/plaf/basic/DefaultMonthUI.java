// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.DateRenderer;
import com.standbysoft.component.date.swing.DefaultDateRenderer;
import com.standbysoft.component.date.swing.JMonth;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.event.MonthModelAdapter;
import com.standbysoft.component.date.swing.event.MonthModelEvent;
import com.standbysoft.component.date.swing.event.MonthModelListener;
import com.standbysoft.component.date.swing.event.WeekModelListener;
import com.standbysoft.component.date.swing.plaf.DateUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Lays a month out as a title (month name and year) over a table of six weeks, with the week
 * numbers as the table's row header. Colors and the date renderer come from the "Month.*" defaults.
 */
public class DefaultMonthUI extends DateUI {

	private static final int WEEKS = 6;

	protected JMonth month;
	private JLabel monthLabel;
	private JLabel yearLabel;
	private JTable table;
	private JList<Integer> weekList;
	private JScrollPane body;
	private final DaysModel daysModel = new DaysModel();
	private final WeeksModel weeksModel = new WeeksModel();
	private MonthModelListener monthModelListener;
	private PropertyChangeListener viewListener;
	private DateSelectionListener selectionListener;
	private WeekModelListener weekListener;

	public static ComponentUI createUI(JComponent c) {
		return new DefaultMonthUI();
	}

	public void installUI(JComponent c) {
		month = (JMonth) c;
		initializeDefaults();
		installDefaults();
		month.setLayout(createLayout());
		installComponents();
		installListeners();
		refresh();
	}

	public void uninstallUI(JComponent c) {
		uninstallListeners();
		month.removeAll();
		month.setLayout(null);
	}

	protected Object[] createDefaults() {
		return new Object[] { "Month.font", UIManager.getFont("Label.font"),
				"Month.gridColor", UIManager.getColor("Table.gridColor"),
				"Month.titleBackground", UIManager.getColor("Table.background"),
				"Month.titleForeground", UIManager.getColor("Label.foreground"),
				"Month.foreground", UIManager.getColor("Table.foreground"),
				"Month.trailingForeground", UIManager.getColor("Label.disabledForeground"),
				"Month.monthBackground", UIManager.getColor("Table.background"),
				"Month.dateRenderer", new DateRendererUIResource(new DefaultDateRenderer()) };
	}

	protected void installDefaults() {
		if (month.getFont() == null || month.getFont() instanceof UIResource)
			month.setFont(UIManager.getFont("Month.font"));
		month.setForeground(color("Month.foreground", Color.black));
		month.setBackground(color("Month.monthBackground", Color.white));
		month.setMonthBackground(color("Month.monthBackground", Color.white));
		month.setTitleBackground(color("Month.titleBackground", Color.white));
		month.setTitleForeground(color("Month.titleForeground", Color.black));
		month.setTrailingForeground(color("Month.trailingForeground", Color.gray));
		month.setGridColor(color("Month.gridColor", Color.lightGray));
		if (month.getDateRenderer() == null || month.getDateRenderer() instanceof UIResource) {
			Object renderer = UIManager.get("Month.dateRenderer");
			month.setDateRenderer(renderer instanceof DateRenderer ? (DateRenderer) renderer : new DefaultDateRenderer());
		}
	}

	private static Color color(String key, Color fallback) {
		Color c = UIManager.getColor(key);
		return c != null ? c : fallback;
	}

	/** Places "Title" on top and "Month" below it. */
	protected LayoutManager createLayout() {
		return new BorderLayout() {
			public void addLayoutComponent(Component comp, Object constraints) {
				super.addLayoutComponent(comp, "Title".equals(constraints) ? BorderLayout.NORTH : BorderLayout.CENTER);
			}
		};
	}

	protected void installComponents() {
		JPanel title = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
		title.setOpaque(true);
		title.setBackground(month.getTitleBackground());
		monthLabel = new JLabel();
		monthLabel.setForeground(month.getTitleForeground());
		monthLabel.setFont(month.getFont());
		title.add(monthLabel);
		title.add(createTitleYear());
		month.add(title, "Title");
		body = (JScrollPane) createBody();
		month.add(body, "Month");
	}

	/** A panel holding the year label. */
	protected JComponent createTitleYear() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.setOpaque(false);
		yearLabel = new JLabel();
		yearLabel.setForeground(month.getTitleForeground());
		yearLabel.setFont(month.getFont());
		panel.add(yearLabel);
		return panel;
	}

	/** A scroll pane around the table of days, the week numbers in its row header. */
	protected JComponent createBody() {
		table = new JTable(daysModel);
		table.setShowGrid(false);
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		table.setFillsViewportHeight(true);
		table.setFont(month.getFont());
		table.setBackground(month.getMonthBackground());
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
		table.setDefaultRenderer(Object.class, new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Date date = (Date) value;
				return month.getDateRenderer().getDateRendererComponent(month, date, month.getDateSelectionModel().isDateSelected(date));
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				if (row >= 0 && column >= 0 && month.isEnabled())
					select(daysModel.dateAt(row, column), e);
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && month.isEnabled())
					month.getMonthView().fireActionEvent();
			}
		});
		weekList = new JList<>(weeksModel);
		weekList.setFont(month.getFont());
		weekList.setBackground(month.getMonthBackground());
		weekList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		weekList.setFocusable(false);
		weekList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int index = weekList.locationToIndex(e.getPoint());
				if (index >= 0 && month.getMonthView().isWeekSelectionAllowed())
					month.getWeekModel().setSelectedWeek(month.getYear(), weeksModel.getElementAt(index));
			}
		});
		JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setViewportBorder(null);
		scrollPane.getViewport().setBackground(month.getMonthBackground());
		scrollPane.setRowHeaderView(weekList);
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				int height = Math.max(1, scrollPane.getViewport().getHeight() / WEEKS);
				table.setRowHeight(height);
				weekList.setFixedCellHeight(height);
			}
		});
		return scrollPane;
	}

	/** Selects the clicked day, keeping the time of the selection; shift extends an interval, ctrl adds in multiple mode. */
	private void select(Date day, MouseEvent e) {
		JMonthView view = month.getMonthView();
		DateSelectionModel model = view.getDateSelectionModel();
		boolean trailing = month.getMonthModel().isTrailingNext(day) || month.getMonthModel().isTrailingPrevious(day);
		if (trailing && !(month.getMonthModel().isTrailingNext(day) ? month.isTrailingNextEnabled() : month.isTrailingPreviousEnabled()))
			return;
		Date anchor = model.getAnchorSelectionDate();
		Calendar c = Calendar.getInstance();
		if (anchor != null) {
			Calendar a = Calendar.getInstance();
			a.setTime(anchor);
			c.setTime(day);
			for (int f : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
				c.set(f, a.get(f));
			day = c.getTime();
		}
		if (!model.isDateSelectable(day))
			return;
		if (e.isShiftDown() && anchor != null && model.getSelectionMode() != DateSelectionModel.SelectionMode.SINGLE)
			model.setDateSelectionIterval(anchor, day);
		else if (e.isControlDown() && model.getSelectionMode() == DateSelectionModel.SelectionMode.MULTIPLE_INTERVAL)
			model.addDateSelectionInterval(day, day);
		else
			model.setDateSelectionIterval(day, day);
	}

	protected void installListeners() {
		monthModelListener = new MonthModelAdapter() {
			public void monthChanged(MonthModelEvent event) {
				refresh();
			}

			public void todayChanged(MonthModelEvent event) {
				month.repaint();
			}
		};
		month.getMonthModel().addMonthModelListener(monthModelListener);
		viewListener = e -> refresh();
		month.getMonthView().addPropertyChangeListener(viewListener);
		selectionListener = new DateSelectionListener() {
			public void dateSelectionChanged(DateSelectionEvent event) {
				month.repaint();
			}
		};
		month.getMonthView().addDateSelectionListener(selectionListener);
		weekListener = e -> weekList.repaint();
		month.getMonthView().addWeekModelListener(weekListener);
	}

	protected void uninstallListeners() {
		month.getMonthModel().removeMonthModelListener(monthModelListener);
		month.getMonthView().removePropertyChangeListener(viewListener);
		month.getMonthView().removeDateSelectionListener(selectionListener);
		month.getMonthView().removeWeekModelListener(weekListener);
	}

	/** Shows the month's name, year, day names and weeks. */
	protected void refresh() {
		DateFormatSymbols symbols = new DateFormatSymbols(month.getMonthView().getLocale());
		monthLabel.setText(symbols.getMonths()[month.getMonth()]);
		yearLabel.setText(Integer.toString(month.getYear()));
		int[] dows = month.getWeekModel().getDows();
		for (int i = 0; i < 7; i++)
			table.getColumnModel().getColumn(i).setHeaderValue(symbols.getShortWeekdays()[dows[i]]);
		table.getTableHeader().repaint();
		daysModel.fireTableDataChanged();
		weeksModel.changed();
		body.setRowHeaderView(month.getMonthView().isWeekNumbersVisible() ? weekList : null);
		month.revalidate();
		month.repaint();
	}

	private class DaysModel extends AbstractTableModel {

		public int getRowCount() {
			return WEEKS;
		}

		public int getColumnCount() {
			return 7;
		}

		public String getColumnName(int column) {
			return "";
		}

		public Object getValueAt(int row, int column) {
			return dateAt(row, column);
		}

		/** The first cell holds the first day of the week that holds the 1st of the month. */
		Date dateAt(int row, int column) {
			Calendar c = Calendar.getInstance();
			c.setTime(month.getMonthModel().getFirstDay());
			int first = month.getWeekModel().getDows()[0];
			int back = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
			c.add(Calendar.DATE, row * 7 + column - back);
			return c.getTime();
		}
	}

	private class WeeksModel extends AbstractListModel<Integer> {

		public int getSize() {
			return WEEKS;
		}

		public Integer getElementAt(int index) {
			return month.getWeekModel().getWeekOfYear(daysModel.dateAt(index, 0));
		}

		void changed() {
			fireContentsChanged(this, 0, WEEKS - 1);
		}
	}
}
