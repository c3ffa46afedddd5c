/*
 * Customizes a JMonthView. It registers its own UIManager defaults and day renderer and replaces
 * the navigation buttons with borderless icon NavButtons whose tooltips name the adjacent year and
 * month. It also shows today's date in a bold TodayLabel and shifts parts of the superclass
 * calendar layout. Clicking the today label with the left button runs SelectTodayAction, which
 * selects today's date but keeps the time of day of the current anchor selection. The inner
 * classes read monthView and the button and label fields of the enclosing UI, so they depend on
 * those being set.
 */
package com.branolio.common.swing.calendar;

import com.branolio.common.swing.IconFactory;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.swing.JDateComponent;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.event.MonthModelAdapter;
import com.standbysoft.component.date.swing.event.MonthModelEvent;
import com.standbysoft.component.date.swing.event.MonthModelListener;
import com.standbysoft.component.date.swing.plaf.basic.AbstractMonthViewUI;
import com.standbysoft.component.date.swing.plaf.basic.DateRendererUIResource;
import com.standbysoft.component.date.swing.plaf.basic.DefaultMonthViewUI;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class MonthViewUI extends DefaultMonthViewUI {

	public static ComponentUI createUI(JComponent c) {
		return new MonthViewUI();
	}

	protected Object[] createDefaults() {
		Object[] defaults = {
				"MonthView.font", UIManager.getFont("Label.font"),
				"MonthView.gridColor", UIManager.getColor("text"),
				"MonthView.titleBackground", UIManager.getColor("text"),
				"MonthView.titleForeground", UIManager.getColor("textText"),
				"MonthView.foreground", UIManager.getColor("textText"),
				"MonthView.trailingForeground", UIManager.getColor("textInactiveText"),
				"MonthView.monthBackground", UIManager.getColor("text"),
				"MonthView.dateRenderer", new DateRendererUIResource(new DayRenderer()) };
		return defaults;
	}

	protected void initializeDefaults() {
		Object[] defaults = createDefaults();
		int length = defaults.length;
		for (int index = 0; index < length; index += 2) {
			UIManager.put(defaults[index], defaults[index+1]);
		}
	}

	protected MonthModelListener createMonthModelListener() {
		// Each event goes to the superclass listener first, so its default handling still runs
		// before the tooltips are refreshed.
		final MonthModelListener defaultListener = super.createMonthModelListener();
		MonthModelListener listener = new MonthModelAdapter() {

			public void monthChanged(MonthModelEvent evt) {
				defaultListener.monthChanged(evt);
				int year = monthView.getYear();
				previousYearButton.setToolTipText(Integer.toString(year - 1));
				nextYearButton.setToolTipText(Integer.toString(year + 1));
				int month = monthView.getMonth();
				// Months count from 0, and adding 12 before the modulo keeps the index
				// non-negative: a January view (0) gives index 11 for the previous-month tooltip,
				// and December (11) gives (11 + 1 + 12) % 12 = 0 for the next one.
				previousMonthButton.setToolTipText(monthView.getMonthModel().getMonthNames()[(month - 1 + 12) % 12]);
				nextMonthButton.setToolTipText(monthView.getMonthModel().getMonthNames()[(month + 1 + 12) % 12]);
			}

			public void todayChanged(MonthModelEvent evt) {
				defaultListener.todayChanged(evt);
			}
		};
		return listener;
	}

	protected void updateNoneButtonVisible() {
		super.updateNoneButtonVisible();
		if (monthView.isNoneButtonVisible()) {
			// With the none button shown, the today label is left-aligned, otherwise centered; the
			// cast relies on createTodayComponent returning a JLabel.
			monthView.getLayout().addLayoutComponent("None", noneComponent);
			((JLabel)todayComponent).setHorizontalAlignment(SwingConstants.LEFT);
		} else {
			monthView.getLayout().removeLayoutComponent(noneComponent);
			((JLabel)todayComponent).setHorizontalAlignment(SwingConstants.CENTER);
		}
		monthView.revalidate();
	}

	protected JButton createPreviousMonthButton() {
		// Each navigation button loads a 20-pixel SVG icon through IconFactory.
		Icon icon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-left-20dp.svg", 20);
		JButton button = new NavButton(icon);
		return button;
	}

	protected JButton createNextMonthButton() {
		Icon icon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-right-20dp.svg", 20);
		JButton button = new NavButton(icon);
		return button;
	}

	protected JButton createPreviousYearButton() {
		Icon icon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-double-left-20dp.svg", 20);
		JButton button = new NavButton(icon);
		return button;
	}

	protected JButton createNextYearButton() {
		Icon icon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-double-right-20dp.svg", 20);
		JButton button = new NavButton(icon);
		return button;
	}

	protected JComponent createTodayComponent() {
		return new TodayLabel();
	}
	
	class TodayLabel extends JLabel {

		private static final String BUNDLE_NAME = "com.standbysoft.component.date.swing.monthview";

		private ResourceBundle bundle;

		private MessageFormat format;

		/**
		 * Holds text set explicitly through setText; while it is null, refreshText shows the
		 * formatted today date instead.
		 */
		private String text;

		public TodayLabel() {
			super();
			// The JLabel constructor passes an empty string to setText; clear it so today's date is shown.
			text = null;
			setOpaque(false);
			// format must exist before setLocale runs, because setLocale applies the bundle's
			// pattern to it and then refreshes the text.
			format = new MessageFormat("");
			setLocale(Locale.getDefault());
		}

		public void setText(String text) {
			this.text = text;
			refreshText();
		}

		public void setLocale(Locale locale) {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			format.setLocale(locale);
			format.applyPattern(bundle.getString("Calendar.todayLabel"));
			refreshText();
		}

		public void refreshText() {
			if (text != null) {
				super.setText(text);
			} else {
				// The bundle pattern receives one argument, today's Date from the view's month
				// model, so this needs monthView to be set.
				super.setText(format.format(new Object[] {
						monthView.getMonthModel().getToday() }));
			}
			repaint();
		}

		public void setFont(Font font) {
			// Every font assigned, including ones installed by the look and feel, is made bold.
			super.setFont(font.deriveFont(Font.BOLD));
		}

	}

	public Dimension getPreferredSize(JComponent c) {
		// Each month column and row gets 280 pixels, so a view of 2 columns by 1 row prefers 560 x
		// 280.
		return new Dimension(280 * monthView.getColumns(), 280 * monthView.getRows());
	}
	
	protected LayoutManager createLayout() {
		// Insets are top 16, left 10, bottom 10, right 5. They are handed to the layout through
		// reflection below, and insets.bottom is reused when placing the today and none labels.
		final Insets insets = new Insets(16, 10, 10, 5);
		CalendarLayout layout = new CalendarLayout() {

			protected void layoutNavigationButtonsInContainer(Container container) {
				super.layoutNavigationButtonsInContainer(container);
				Insets ins = container.getInsets();
				if (nextYearButton != null) {
					Point p = nextYearButton.getLocation();
					// After the default placement, the next-year and next-month buttons are
					// shifted right by the container's left inset.
					nextYearButton.setLocation((int)p.getX() + ins.left, (int)p.getY());
				}
				if (nextButton != null) {
					Point p = nextButton.getLocation();
					nextButton.setLocation((int)p.getX() + ins.left, (int)p.getY());
				}
			}

			protected void layoutNoneAndTodayComponentsInContainer(Container container) {
				super.layoutNoneAndTodayComponentsInContainer(container);
				Insets ins = container.getInsets();
				if (todayLabel != null) {
					Point p = todayLabel.getLocation();
					// Moves the label vertically by the container's top inset minus 10; with a top
					// inset of 4, it moves up 6 pixels.
					todayLabel.setLocation((int)p.getX(), (int)p.getY() + ins.top - insets.bottom);
				}
				if (noneLabel != null) {
					Point p = noneLabel.getLocation();
					noneLabel.setLocation((int)p.getX(), (int)p.getY() + ins.top - insets.bottom);
				}
			}
			
		};
		
		// Set the private field B of CalendarLayout by reflection
		try {
			Field field = AbstractMonthViewUI.CalendarLayout.class.getDeclaredField("B");
			field.setAccessible(true);
			// A missing field or denied access is swallowed, and the layout is still returned
			// without these insets set in it.
			field.set(layout, insets);
		} catch (Exception ex) {
			// ignore
		}
		return layout;
	}
	
	protected MouseListener createTodayMouseListener() {
		return new TodayMouseListener();
	}

	private class TodayMouseListener extends MouseAdapter {

		private ActionEvent event;

		private Action action = new SelectTodayAction();

		public void mouseClicked(MouseEvent evt) {
			// Only clicks that include the left button on an enabled view act, and the view takes
			// focus first.
			if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && monthView.isEnabled()) {
				monthView.requestFocus();
				// One ActionEvent is created lazily and reused for every click.
				if (event == null) {
					event = new ActionEvent(monthView, 0, "select-today");
				}
				action.actionPerformed(event);
			}
		}
	}

	public static class SelectTodayAction extends JDateComponent.DateAction {

		public void actionPerformed(ActionEvent evt) {
			JDateComponent c = getDateComponent(evt);
			if (c != null) {
				Calendar calendar = c.getCalendar();
				// The cast requires the date component to be a JMonthView.
				calendar.setTimeInMillis(((JMonthView)c).getMonthModel().getToday().getTime());
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				DateSelectionModel model = c.getDateSelectionModel();
				// Starting from the anchor keeps its time-of-day fields, so with an anchor at
				// 14:30 today's date is selected at 14:30. With no selection, clear() leaves the
				// time at midnight.
				if (model.getSelectedDates().length > 0) {
					calendar.setTime(model.getAnchorSelectionDate());
				} else {
					calendar.clear();
				}
				calendar.set(year, month, day);
				Date date = calendar.getTime();
				if (date != null) {
					if (model.isDateSelectable(date)) {
						// Selects the single-day range, or beeps when the model rejects the date.
						model.setDateSelectionIterval(date, date);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
		}
	}
}
