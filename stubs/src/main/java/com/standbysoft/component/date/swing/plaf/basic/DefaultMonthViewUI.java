// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.swing.DefaultDateRenderer;
import com.standbysoft.component.date.swing.JMonth;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.MonthModel;
import com.standbysoft.component.date.swing.event.MonthModelEvent;
import com.standbysoft.component.date.swing.event.MonthModelListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

/**
 * The month view UI: buttons that page a month or a year, the months, and Today and None
 * buttons (labels that act on a click). Colors come from the "MonthView.*" defaults, which the
 * months of the view use too.
 */
public class DefaultMonthViewUI extends AbstractMonthViewUI {

	protected JMonthView monthView;
	protected JButton previousYearButton;
	protected JButton previousMonthButton;
	protected JButton nextMonthButton;
	protected JButton nextYearButton;
	protected JComponent todayComponent;
	protected JComponent noneComponent;
	protected JMonth[] months = new JMonth[0];
	private MonthModelListener monthModelListener;
	private PropertyChangeListener propertyListener;
	private MouseListener todayMouseListener;
	private MouseListener noneMouseListener;

	public static ComponentUI createUI(JComponent c) {
		return new DefaultMonthViewUI();
	}

	public void installUI(JComponent c) {
		monthView = (JMonthView) c;
		initializeDefaults();
		installDefaults();
		monthView.setLayout(createLayout());
		installComponents();
		installListeners();
	}

	public void uninstallUI(JComponent c) {
		uninstallListeners();
		monthView.removeAll();
		monthView.setLayout(null);
	}

	protected Object[] createDefaults() {
		return new Object[] { "MonthView.font", UIManager.getFont("Label.font"),
				"MonthView.gridColor", UIManager.getColor("Table.gridColor"),
				"MonthView.titleBackground", UIManager.getColor("Table.background"),
				"MonthView.titleForeground", UIManager.getColor("Label.foreground"),
				"MonthView.foreground", UIManager.getColor("Table.foreground"),
				"MonthView.trailingForeground", UIManager.getColor("Label.disabledForeground"),
				"MonthView.monthBackground", UIManager.getColor("Table.background"),
				"MonthView.dateRenderer", new DateRendererUIResource(new DefaultDateRenderer()) };
	}

	protected void installDefaults() {
		if (monthView.getFont() == null || monthView.getFont() instanceof UIResource)
			monthView.setFont(UIManager.getFont("MonthView.font"));
		Color background = UIManager.getColor("MonthView.monthBackground");
		monthView.setBackground(background != null ? background : Color.white);
		monthView.setOpaque(true);
	}

	protected LayoutManager createLayout() {
		return new CalendarLayout();
	}

	protected void installComponents() {
		previousYearButton = createPreviousYearButton();
		previousMonthButton = createPreviousMonthButton();
		nextMonthButton = createNextMonthButton();
		nextYearButton = createNextYearButton();
		previousYearButton.addActionListener(e -> page(-12));
		previousMonthButton.addActionListener(e -> page(-1));
		nextMonthButton.addActionListener(e -> page(1));
		nextYearButton.addActionListener(e -> page(12));
		monthView.add(previousYearButton, "PreviousYear");
		monthView.add(previousMonthButton, "Previous");
		monthView.add(nextMonthButton, "Next");
		monthView.add(nextYearButton, "NextYear");
		todayComponent = createTodayComponent();
		monthView.add(todayComponent, "Today");
		noneComponent = createNoneComponent();
		monthView.add(noneComponent, "None");
		createMonths();
		updateTodayText();
		updateTodayButtonVisible();
		updateNoneButtonVisible();
	}

	/** One month for each column and row, the month components last so that the buttons paint over them. */
	private void createMonths() {
		for (JMonth month : months)
			monthView.remove(month);
		months = new JMonth[monthView.getColumns() * monthView.getRows()];
		for (int i = 0; i < months.length; i++) {
			months[i] = new JMonth(monthView, i);
			monthView.add(months[i], "Month");
		}
		monthView.revalidate();
		monthView.repaint();
	}

	private void page(int months) {
		MonthModel model = monthView.getMonthModel();
		model.setMonth(model.getYear(), model.getMonth() + months);
	}

	protected JButton createPreviousYearButton() {
		return new JButton("\u00ab");
	}

	protected JButton createPreviousMonthButton() {
		return new JButton("\u2039");
	}

	protected JButton createNextMonthButton() {
		return new JButton("\u203a");
	}

	protected JButton createNextYearButton() {
		return new JButton("\u00bb");
	}

	protected JComponent createTodayComponent() {
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return label;
	}

	protected JComponent createNoneComponent() {
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return label;
	}

	/** The button text, or today's date when the view has none. */
	protected void updateTodayText() {
		if (!(todayComponent instanceof JLabel))
			return;
		String text = monthView.getTodayButtonText();
		if (todayComponent.getClass() == JLabel.class && text == null)
			text = DateFormat.getDateInstance(DateFormat.MEDIUM, monthView.getLocale()).format(monthView.getMonthModel().getToday());
		((JLabel) todayComponent).setText(text);
	}

	protected void updateTodayButtonVisible() {
		todayComponent.setVisible(monthView.isTodayButtonVisible());
		monthView.revalidate();
	}

	protected void updateNoneButtonVisible() {
		noneComponent.setVisible(monthView.isNoneButtonVisible());
		if (noneComponent instanceof JLabel)
			((JLabel) noneComponent).setText(monthView.getNoneButtonText());
		monthView.revalidate();
	}

	protected MonthModelListener createMonthModelListener() {
		return new MonthModelListener() {
			public void monthChanged(MonthModelEvent event) {
				for (JMonth month : months)
					month.synchronizeMonth();
			}

			public void todayChanged(MonthModelEvent event) {
				for (JMonth month : months)
					month.synchronizeMonth();
				updateTodayText();
			}
		};
	}

	protected MouseListener createTodayMouseListener() {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!monthView.isEnabled())
					return;
				Date today = monthView.getMonthModel().getToday();
				DateSelectionModel model = monthView.getDateSelectionModel();
				if (model.isDateSelectable(today)) {
					model.setDateSelectionIterval(today, today);
					monthView.scrollDateToVisible(today);
				} else {
					Toolkit.getDefaultToolkit().beep();
				}
			}
		};
	}

	private MouseListener createNoneMouseListener() {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (monthView.isEnabled() && monthView.getDateSelectionModel().isEmptySelectionAllowed())
					monthView.getDateSelectionModel().removeAllDates();
			}
		};
	}

	protected void installListeners() {
		monthModelListener = createMonthModelListener();
		monthView.getMonthModel().addMonthModelListener(monthModelListener);
		todayMouseListener = createTodayMouseListener();
		todayComponent.addMouseListener(todayMouseListener);
		noneMouseListener = createNoneMouseListener();
		noneComponent.addMouseListener(noneMouseListener);
		propertyListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String name = e.getPropertyName();
				if ("columns".equals(name) || "rows".equals(name))
					createMonths();
				else if ("todayButtonText".equals(name) || "locale".equals(name))
					updateTodayText();
				else if ("todayButtonVisible".equals(name))
					updateTodayButtonVisible();
				else if ("noneButtonVisible".equals(name) || "noneButtonText".equals(name))
					updateNoneButtonVisible();
				if ("locale".equals(name) || "dowFirst".equals(name))
					for (JMonth month : months)
						month.synchronizeMonth();
			}
		};
		monthView.addPropertyChangeListener(propertyListener);
	}

	protected void uninstallListeners() {
		monthView.getMonthModel().removeMonthModelListener(monthModelListener);
		todayComponent.removeMouseListener(todayMouseListener);
		noneComponent.removeMouseListener(noneMouseListener);
		monthView.removePropertyChangeListener(propertyListener);
	}

	public Dimension getPreferredSize(JComponent c) {
		return null;
	}
}
