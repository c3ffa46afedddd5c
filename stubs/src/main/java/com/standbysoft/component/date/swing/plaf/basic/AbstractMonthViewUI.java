// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.plaf.DateUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/** Base of the month view UIs, with the layout that places the months, the paging buttons and the Today and None buttons. */
public abstract class AbstractMonthViewUI extends DateUI {

	/**
	 * Takes components by the names "PreviousYear", "Previous", "Next", "NextYear", "Today",
	 * "None" and "Month". The months fill a grid of the view's columns and rows; the paging
	 * buttons sit at the ends of the first row's titles; Today and None share the bottom row.
	 */
	protected static class CalendarLayout implements LayoutManager {

		/** The margin around the months (the program sets it by this name). */
		private Insets B = new Insets(4, 4, 4, 4);
		protected Component previousYearButton;
		protected Component previousButton;
		protected Component nextButton;
		protected Component nextYearButton;
		protected Component todayLabel;
		protected Component noneLabel;
		protected final List<Component> months = new ArrayList<>();

		public void addLayoutComponent(String name, Component comp) {
			if ("PreviousYear".equals(name))
				previousYearButton = comp;
			else if ("Previous".equals(name))
				previousButton = comp;
			else if ("Next".equals(name))
				nextButton = comp;
			else if ("NextYear".equals(name))
				nextYearButton = comp;
			else if ("Today".equals(name))
				todayLabel = comp;
			else if ("None".equals(name))
				noneLabel = comp;
			else if ("Month".equals(name) && !months.contains(comp))
				months.add(comp);
		}

		public void removeLayoutComponent(Component comp) {
			if (comp == previousYearButton)
				previousYearButton = null;
			if (comp == previousButton)
				previousButton = null;
			if (comp == nextButton)
				nextButton = null;
			if (comp == nextYearButton)
				nextYearButton = null;
			if (comp == todayLabel)
				todayLabel = null;
			if (comp == noneLabel)
				noneLabel = null;
			months.remove(comp);
		}

		private int columns(Container container) {
			return container instanceof JMonthView ? ((JMonthView) container).getColumns() : 1;
		}

		private static boolean shown(Component c) {
			return c != null && c.isVisible();
		}

		private int bottomHeight() {
			int h = 0;
			if (shown(todayLabel))
				h = todayLabel.getPreferredSize().height;
			if (shown(noneLabel))
				h = Math.max(h, noneLabel.getPreferredSize().height);
			return h;
		}

		public Dimension preferredLayoutSize(Container container) {
			int columns = columns(container);
			int rows = (months.size() + columns - 1) / Math.max(1, columns);
			Dimension month = months.isEmpty() ? new Dimension(0, 0) : months.get(0).getPreferredSize();
			Insets ins = container.getInsets();
			return new Dimension(month.width * columns + ins.left + ins.right + B.left + B.right,
					month.height * rows + bottomHeight() + ins.top + ins.bottom + B.top + B.bottom);
		}

		public Dimension minimumLayoutSize(Container container) {
			return preferredLayoutSize(container);
		}

		public void layoutContainer(Container container) {
			layoutMonthsInContainer(container);
			layoutNavigationButtonsInContainer(container);
			layoutNoneAndTodayComponentsInContainer(container);
		}

		protected void layoutMonthsInContainer(Container container) {
			if (months.isEmpty())
				return;
			Insets ins = container.getInsets();
			int columns = columns(container);
			int rows = (months.size() + columns - 1) / columns;
			int x = ins.left + B.left;
			int y = ins.top + B.top;
			int width = (container.getWidth() - x - ins.right - B.right) / columns;
			int height = (container.getHeight() - y - ins.bottom - B.bottom - bottomHeight()) / rows;
			for (int i = 0; i < months.size(); i++) {
				Component month = months.get(i);
				month.setBounds(x + (i % columns) * width, y + (i / columns) * height, width, height);
				month.doLayout();
			}
		}

		/** Puts the previous buttons at the left of the first title, the next buttons at the right of the last title in the first row. */
		protected void layoutNavigationButtonsInContainer(Container container) {
			if (months.isEmpty())
				return;
			Container first = (Container) months.get(0);
			Container last = (Container) months.get(Math.min(columns(container), months.size()) - 1);
			Component title = first.getComponentCount() > 0 ? first.getComponent(0) : first;
			int titleY = first.getY() + title.getY();
			int x = first.getX() + title.getX() + 2;
			for (Component b : new Component[] { previousYearButton, previousButton }) {
				if (shown(b)) {
					Dimension d = b.getPreferredSize();
					b.setBounds(x, titleY + (title.getHeight() - d.height) / 2, d.width, d.height);
					x += d.width;
				}
			}
			x = last.getX() + title.getX() + title.getWidth() - 2;
			for (Component b : new Component[] { nextYearButton, nextButton }) {
				if (shown(b)) {
					Dimension d = b.getPreferredSize();
					x -= d.width;
					b.setBounds(x, titleY + (title.getHeight() - d.height) / 2, d.width, d.height);
				}
			}
		}

		/** Today takes the bottom row, or its left half when None is shown in the right half. */
		protected void layoutNoneAndTodayComponentsInContainer(Container container) {
			Insets ins = container.getInsets();
			int x = ins.left + B.left;
			int width = container.getWidth() - x - ins.right - B.right;
			int height = bottomHeight();
			int y = container.getHeight() - ins.bottom - B.bottom - height;
			boolean none = shown(noneLabel);
			if (shown(todayLabel))
				todayLabel.setBounds(x, y, none ? width / 2 : width, height);
			if (none)
				noneLabel.setBounds(shown(todayLabel) ? x + width / 2 : x, y, shown(todayLabel) ? width - width / 2 : width, height);
		}
	}
}
