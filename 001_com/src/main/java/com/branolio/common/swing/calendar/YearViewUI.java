/*
 * Builds and runs the year view's interface: a header of previous, year and next labels, a list of
 * the month indexes 0 to 11 wrapped into three rows, and a "this month" label at the bottom. The
 * year label's text is shared state: DateSelectionHandler writes it on every selection change,
 * MonthSelectionListener parses it to build the chosen YearMonth, and MonthListRenderer compares
 * it with today's year to outline the current month. Clicks, double clicks and key bindings end in
 * setSelectedDate, setYearMonth or fireActionEvent on the YearView, and the resulting selection
 * event refreshes the header and the list. Components are created before listeners are attached to
 * them.
 */
package com.branolio.common.swing.calendar;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.swing.IconFactory;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDateComponent;
import com.standbysoft.component.date.swing.plaf.DateUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;

public class YearViewUI extends DateUI {
	private static final int COLUMNS = 4;

	public static ComponentUI createUI(JComponent c) {
		return new YearViewUI();
	}

	protected YearView yearView;
	protected JLabel prevLabel;
	protected JLabel nextLabel;
	protected JLabel yearLabel;
	protected JList monthList;
	protected JLabel todayLabel;

	public void installUI(JComponent c) {
		// The cast means this UI works only on YearView components.
		yearView = (YearView) c;
		yearView.setOpaque(true);

		// Components come first, since the listeners and key maps below attach to the labels and
		// list that installComponents creates.
		installComponents();
		installEventListeners();
		installKeyboardActions();
	}

	@Override
	public void uninstallUI(JComponent c) {
		// Reverses the install order, so listeners and key maps are removed before their
		// components are.
		uninstallKeyboardActions();
		uninstallEventListeners();
		uninstallComponents();
	}

	protected void installEventListeners() {
		// Each listener is kept in a field so uninstallEventListeners can remove the same instance
		// later.
		propertyListener = createPropertyListener();
		if (propertyListener != null) {
			yearView.addPropertyChangeListener(propertyListener);
		}
		dateSelectionListener = createDateSelectionListener();
		if (dateSelectionListener != null) {
			yearView.addDateSelectionListener(dateSelectionListener);
		}

		monthSelectionListener = createMonthSelectionListener();
		if (monthSelectionListener != null) {
			monthList.addListSelectionListener(monthSelectionListener);
		}

		doubleClickListener = createDoubleClickListener();
		if (doubleClickListener != null) {
			monthList.addMouseListener(doubleClickListener);
		}
		
		resizeListener = createResizeListener();
		if (resizeListener != null) {
			yearView.addComponentListener(resizeListener);
		}
		
		nextYearListener = createNextYearListener();
		if (nextYearListener != null) {
			nextLabel.addMouseListener(nextYearListener);
		}

		prevYearListener = createPrevYearListener();
		if (prevYearListener != null) {
			prevLabel.addMouseListener(prevYearListener);
		}
		
		todayListener = createTodayListener();
		if (todayListener != null) {
			todayLabel.addMouseListener(todayListener);
		}
	}

	protected void uninstallEventListeners() {

		// Each removal clears its field, so a second uninstall skips that listener.
		if (propertyListener != null) {
			yearView.removePropertyChangeListener(propertyListener);
			propertyListener = null;
		}
		if (dateSelectionListener != null) {
			yearView.removeDateSelectionListener(dateSelectionListener);
			dateSelectionListener = null;
		}
		if (monthSelectionListener != null) {
			monthList.removeListSelectionListener(monthSelectionListener);
			monthSelectionListener = null;
		}
		if (doubleClickListener != null) {
			monthList.removeMouseListener(doubleClickListener);
			doubleClickListener = null;
		}
		if (resizeListener != null) {
			yearView.removeComponentListener(resizeListener);
			resizeListener = null;
		}
		if (nextYearListener != null) {
			nextLabel.removeMouseListener(nextYearListener);
			nextYearListener = null;
		}

		if (prevYearListener != null) {
			prevLabel.removeMouseListener(prevYearListener);
			prevYearListener = null;
		}
		if (todayListener != null) {
			todayLabel.removeMouseListener(todayListener);
			todayListener = null;
		}
		
	}

	private PropertyChangeListener propertyListener;
	private DateSelectionListener dateSelectionListener;
	private ListSelectionListener monthSelectionListener;
	private ComponentListener resizeListener;
	private MouseListener doubleClickListener;
	private MouseListener nextYearListener;
	private MouseListener prevYearListener;
	private MouseListener todayListener;


	private PropertyChangeListener createPropertyListener() {
		return new PropertyListener();
	}

	private DateSelectionListener createDateSelectionListener() {
		return new DateSelectionHandler();
	}

	private ListSelectionListener createMonthSelectionListener() {
		return new MonthSelectionListener();
	}

	private ComponentListener createResizeListener() {
		return new ResizeListener();
	}
	
	private MouseListener createDoubleClickListener() {
		return new DoubleClickListener();
	}
	
	private MouseListener createNextYearListener() {
		return new NextYearListener();
	}

	private MouseListener createPrevYearListener() {
		return new PreviousYearListener();
	}
	
	private MouseListener createTodayListener() {
		return new TodayClickListener();
	}

	private class PropertyListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {
			// Only a locale change refreshes texts; every other property change just repaints.
			if (e.getPropertyName().equals("locale"))
				updateLocale();
			yearView.repaint();
		}

	}

	private class DateSelectionHandler extends DateSelectionAdapter {

		public void dateSelectionChanged(DateSelectionEvent event) {
			// Only the event's first date is used, converted to a local date in the system zone to
			// get its year and month.
			LocalDate selected = event.getFirstDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
			int year = selected.getYear();
			int month = selected.getMonthValue();
			// The year text is set before the list selection below, because changing the selection
			// triggers MonthSelectionListener, which reads this label to build the new YearMonth.
			yearLabel.setText(year + "");
			Integer monthInList = (Integer) monthList.getSelectedValue();
			// List values are 0-based, so March (month 3) is index 2. When the list already shows
			// that index the selection is left alone, which avoids another round through
			// MonthSelectionListener and setYearMonth.
			if (monthInList == null || !monthInList.equals(month - 1)) {
				monthList.setSelectedValue(month - 1, true);
			}
			// Repaints even without a selection change, because a year change moves or removes the
			// red outline of the current month.
			monthList.repaint();
		}

	}

	private class MonthSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// The year is parsed from the header label, so that text must stay a plain integer.
			Integer year = Integer.parseInt(yearLabel.getText());
			Integer month = (Integer) monthList.getSelectedValue();
			// Adding 1 turns the 0-based list value into a calendar month; e.g. index 11 becomes
			// December.
			yearView.setYearMonth(YearMonth.of(year, month + 1));
		}

	}
	
	private class ResizeListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent e) {
			// The height is split into rowNum * 2 + 2 = 8 units: one for the header row, six for
			// the three month rows and one for the footer, matching the 1, 6, 1 weights in
			// installComponents.
			final int rowNum = 3;
			final int colNum = 4;
			Insets btInsets = new Insets(0, 0, 0, 0);
			if(yearView.getBorder() != null) {
				btInsets = yearView.getBorder().getBorderInsets(yearView);
			}
			int width = yearView.getWidth() - btInsets.left - btInsets.right;
			int height = yearView.getHeight() - btInsets.top - btInsets.bottom;
			// With no border and a 280 by 300 view, each header label gets 93 by 37 pixels, the
			// today label 280 by 37, and the month list 280 by 225.
			yearLabel.setPreferredSize(new Dimension(width / 3, height / (rowNum * 2 + 2)));
			prevLabel.setPreferredSize(new Dimension(width / 3, height / (rowNum * 2 + 2)));
			nextLabel.setPreferredSize(new Dimension(width / 3, height / (rowNum * 2 + 2)));
			todayLabel.setPreferredSize(new Dimension(width, height / (rowNum * 2 + 2)));
			monthList.setPreferredSize(new Dimension(width, height * 2 * rowNum / (rowNum * 2 + 2)));
			// Cell sizes use the list's current size from the last layout, not the preferred size
			// just set; e.g. a 280 by 225 list gives cells of 70 by 75 pixels.
			monthList.setFixedCellWidth(monthList.getWidth() / colNum);
			monthList.setFixedCellHeight(monthList.getHeight() / rowNum);
		}
	}
	
	private class DoubleClickListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Only exactly two clicks fire the action; single clicks change the month through the
			// list selection, and three or more clicks are ignored.
			if (e.getClickCount() == 2) {
				yearView.fireActionEvent();
			}
		}
	}

	private class NextYearListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Shifts the whole selected date by one year in the system zone, keeping month and
			// day; java.time clamps the 29th of February to the 28th in a non-leap year.
			Date nextYear = Date.from(yearView.getSelectedDate().toInstant()
			        .atZone(ZoneId.systemDefault())
			        .plusYears(1)
			        .toInstant());
			yearView.setSelectedDate(nextYear);
		}
	}

	private class PreviousYearListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			Date prevYear = Date.from(yearView.getSelectedDate().toInstant()
			        .atZone(ZoneId.systemDefault())
			        .minusYears(1)
			        .toInstant());
			yearView.setSelectedDate(prevYear);
		}
	}
	
	private class TodayClickListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Goes to the first day of the current month at local midnight, the same form
			// setYearMonth stores.
			Date today = Date.from(DateRanges.today().withDayOfMonth(1)
			        .atStartOfDay(ZoneId.systemDefault())
			        .toInstant());
			yearView.setSelectedDate(today);
		}
	}

	protected void installComponents() {

		prevLabel = createPrevLabel();
		nextLabel = createNextLabel();
		yearLabel = createYearLabel();
		monthList = createMonthList();
		todayLabel = createTodayLabel();

		// Row 0 holds the three header labels with weight 1 each. Row 1 holds the month list
		// across all three columns with vertical weight 6. Row 2 holds the today label across all
		// three columns with weight 1.
		yearView.setLayout(new GridBagLayout());
		yearView.add(prevLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		yearView.add(yearLabel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		yearView.add(nextLabel, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		yearView.add(monthList, new GridBagConstraints(0, 1, 3, 1, 1, 6, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		yearView.add(todayLabel, new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Needs monthList and todayLabel, so it runs after both are created.
		updateLocale();
	}

	protected void uninstallComponents() {

		yearView.removeAll();
		yearView.setLayout(null);
	}

	protected JLabel createPrevLabel() {

		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setIcon(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-left-20dp.svg", 20));
		label.setOpaque(true);
		label.setBackground(UIManager.getColor("text"));

		return label;
	}

	protected JLabel createNextLabel() {

		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setIcon(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-right-20dp.svg", 20));
		label.setOpaque(true);
		label.setBackground(UIManager.getColor("text"));
		return label;
	}

	protected JLabel createYearLabel() {
		// Starts with today's year; the first selection event replaces it with the selected year.
		JLabel label = new JLabel(DateRanges.today().getYear() + "");
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setOpaque(true);
		label.setBackground(UIManager.getColor("text"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);

		return label;
	}

	protected JLabel createTodayLabel() {
		JLabel label = new JLabel(I18nSupport.getString("date.this_month"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setOpaque(true);
		label.setBackground(UIManager.getColor("text"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);

		return label;
	}

	protected JList createMonthList() {

		DefaultListModel listModel = new DefaultListModel();
		// Elements are the Integers 0 to 11; the renderer uses them as indexes into the short
		// month names, and the listeners add 1 to get the calendar month.
		for (int i = 0; i < 12; i++) {
			listModel.addElement(i);
		}

		JList ml = new JList();
		ml.setModel(listModel);
		// Mouse clicks don't request focus for the list, so focus and the WHEN_FOCUSED bindings
		// stay with the year view.
		ml.setRequestFocusEnabled(false);
		// HORIZONTAL_WRAP with three visible rows lays the twelve months out left to right in
		// three rows of four.
		ml.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		ml.setVisibleRowCount(3);
		ml.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ml.setCellRenderer(new MonthListRenderer());

		return ml;
	}

	protected void installKeyboardActions() {
		ActionMap am = createActionMap();
		InputMap im = createInputMap(JComponent.WHEN_FOCUSED);

		SwingUtilities.replaceUIActionMap(yearView, am);
		SwingUtilities.replaceUIInputMap(yearView, JComponent.WHEN_FOCUSED, im);
		// Drops the list's own focused key bindings, so the list itself doesn't act on arrow keys.
		SwingUtilities.replaceUIInputMap(monthList, JComponent.WHEN_FOCUSED, null);
	}

	protected void uninstallKeyboardActions() {
		SwingUtilities.replaceUIInputMap(yearView, JComponent.WHEN_FOCUSED, null);
		SwingUtilities.replaceUIActionMap(yearView, null);
	}

	InputMap createInputMap(int condition) {
		// Arrow keys move one month (right and down forward, left and up back), Page Up and Page
		// Down move one year, and Home and End, with or without Ctrl, jump to the first or last
		// month of the year. Any other condition yields no map.
		if (condition == JComponent.WHEN_FOCUSED) {
			return LookAndFeel.makeInputMap(new Object[] { "RIGHT", "select-same-day-next-month", "KP_RIGHT", "select-same-day-next-month",
			        "LEFT", "select-same-day-previous-month", "KP_LEFT", "select-same-day-previous-month", "UP", "select-same-day-previous-month",
			        "KP_UP", "select-same-day-previous-month", "DOWN", "select-same-day-next-month", "KP_DOWN", "select-same-day-next-month", "PAGE_UP",
			        "select-same-day-previous-year", "PAGE_DOWN", "select-same-day-next-year", "HOME", YearView.ACTION_FIRST_MONTH, "ctrl HOME",
			        YearView.ACTION_FIRST_MONTH, "END", YearView.ACTION_LAST_MONTH, "ctrl END", YearView.ACTION_LAST_MONTH });
		} else
			return null;
	}

	ActionMap createActionMap() {
		ActionMap am = new ActionMapUIResource();

		am.put(YearView.ACTION_FIRST_MONTH, new YearView.FirstMonthAction());
		am.put(YearView.ACTION_LAST_MONTH, new YearView.LastMonthAction());
		// The roll actions come from JDateComponent and take a Calendar field plus a direction
		// flag.
		am.put("select-same-day-next-month", new JDateComponent.RollDateAction(Calendar.MONTH, true));
		am.put("select-same-day-previous-month", new JDateComponent.RollDateAction(Calendar.MONTH, false));
		am.put("select-same-day-next-year", new JDateComponent.RollDateAction(Calendar.YEAR, true));
		am.put("select-same-day-previous-year", new JDateComponent.RollDateAction(Calendar.YEAR, false));

		return am;
	}

	protected void updateLocale() {
		Locale locale = yearView.getLocale();
		// The renderer builds its month names from the list's locale, so the list must follow the
		// component's locale.
		monthList.setLocale(locale);
		// The label text is fetched again from I18nSupport; this method doesn't pass the locale to
		// it.
		todayLabel.setText(I18nSupport.getString("date.this_month"));
	}

	class MonthListRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Super sets the base text, colours and font for the cell's state; the text is then
			// replaced by the short month name.
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (comp instanceof JLabel) {
				Integer month = (Integer) value;
				DateFormatSymbols dfs = new DateFormatSymbols(list.getLocale());
				// getShortMonths puts January at index 0, which matches the list values.
				String monthStr = dfs.getShortMonths()[month];
				JLabel label = (JLabel) comp;
				label.setHorizontalAlignment(JLabel.CENTER);
				label.setText(monthStr);

				LocalDate today = DateRanges.today();
				// The outline shows only when the header year equals today's year and the cell is
				// today's month; e.g. index 4 is outlined only during May of that year.
				if (yearLabel.getText().equals(today.getYear() + "") && month == (today.getMonthValue() - 1)) {
					// The border is set on this renderer itself, which is the component super
					// returned.
					setBorder(BorderFactory.createLineBorder(Color.RED));
				} else {
					setBorder(BorderFactory.createEmptyBorder());
				}
				// Selected cells switch to the look and feel's text highlight colours, replacing
				// those set by super.
				if (isSelected) {
					setForeground(UIManager.getColor("textText"));
					setBackground(UIManager.getColor("textHighlight"));
				}
			}
			return comp;
		}

	}
}
