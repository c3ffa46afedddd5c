// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Base of the date components: a date selection model whose changes are passed on to the
 * component's own listeners, action listeners, and the UI delegate named by getUIClassID.
 */
public abstract class JDateComponent extends JComponent {

	private DateSelectionModel dateSelectionModel;
	private final DateSelectionListener modelListener = new DateSelectionListener() {
		public void dateSelectionChanged(DateSelectionEvent event) {
			DateSelectionEvent e = new DateSelectionEvent(JDateComponent.this, event.getFirstDate(), event.getLastDate());
			for (DateSelectionListener l : listenerList.getListeners(DateSelectionListener.class))
				l.dateSelectionChanged(e);
		}
	};

	public JDateComponent() {
		DefaultDateSelectionModel model = new DefaultDateSelectionModel();
		model.setDateSelectionIterval(new Date(), new Date());
		setDateSelectionModel(model);
	}

	/** Installs the UI registered for getUIClassID, or the default one when none is registered. */
	public void updateUI() {
		ComponentUI ui = UIManager.get(getUIClassID()) != null ? UIManager.getUI(this) : null;
		if (ui == null)
			ui = createDefaultUI();
		if (ui != null)
			setUI(ui);
	}

	protected ComponentUI createDefaultUI() {
		return null;
	}

	public DateSelectionModel getDateSelectionModel() {
		return dateSelectionModel;
	}

	public void setDateSelectionModel(DateSelectionModel model) {
		DateSelectionModel old = dateSelectionModel;
		if (old != null)
			old.removeDateSelectionListener(modelListener);
		dateSelectionModel = model;
		model.addDateSelectionListener(modelListener);
		firePropertyChange("dateSelectionModel", old, model);
	}

	public Date getSelectedDate() {
		Date[] dates = dateSelectionModel.getSelectedDates();
		return dates.length > 0 ? dates[0] : null;
	}

	/** Selects the date alone; null clears the selection where an empty selection is allowed. */
	public void setSelectedDate(Date date) {
		if (date == null) {
			if (dateSelectionModel.isEmptySelectionAllowed())
				dateSelectionModel.removeAllDates();
		} else {
			dateSelectionModel.setDateSelectionIterval(date, date);
		}
	}

	public void setSelectionMode(DateSelectionModel.SelectionMode mode) {
		dateSelectionModel.setSelectionMode(mode);
	}

	public boolean isEmptySelectionAllowed() {
		return dateSelectionModel.isEmptySelectionAllowed();
	}

	public void setEmptySelectionAllowed(boolean emptySelectionAllowed) throws DateSelectionException {
		dateSelectionModel.setEmptySelectionAllowed(emptySelectionAllowed);
	}

	/** A new calendar in the component's locale. */
	public Calendar getCalendar() {
		return Calendar.getInstance(getLocale());
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		listenerList.add(DateSelectionListener.class, listener);
	}

	public void removeDateSelectionListener(DateSelectionListener listener) {
		listenerList.remove(DateSelectionListener.class, listener);
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	/** Tells the action listeners that the user confirmed the selection. */
	public void fireActionEvent() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateSelected");
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
			l.actionPerformed(e);
	}

	/** An action on the date component that is the source of its event. */
	public abstract static class DateAction extends AbstractAction {

		protected JDateComponent getDateComponent(ActionEvent e) {
			return e != null && e.getSource() instanceof JDateComponent ? (JDateComponent) e.getSource() : null;
		}
	}

	/** Moves the selected date one step of a calendar field forward or back. */
	public static class RollDateAction extends DateAction {

		private final int field;
		private final boolean up;

		public RollDateAction(int field, boolean up) {
			this.field = field;
			this.up = up;
		}

		public void actionPerformed(ActionEvent e) {
			JDateComponent c = getDateComponent(e);
			if (c == null || c.getSelectedDate() == null)
				return;
			Calendar calendar = c.getCalendar();
			calendar.setTime(c.getSelectedDate());
			calendar.add(field, up ? 1 : -1);
			if (c.getDateSelectionModel().isDateSelectable(calendar.getTime()))
				c.setSelectedDate(calendar.getTime());
		}
	}
}
