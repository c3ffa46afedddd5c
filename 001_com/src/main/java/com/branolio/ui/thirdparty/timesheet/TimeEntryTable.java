/*
 * A striped Swing table that lists time entries with a checkbox column for picking which ones to
 * take. Rows, check state and the selected list all live in a TimeEntryTableModel created in the
 * constructor.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TimeEntryTable extends StripedTable {

	private TimeEntryTableModel model;

	public TimeEntryTable() {
		setPreferredScrollableViewportSize(new Dimension(700, 300));
		setCellSelectionEnabled(false);
		installRenderers();
		model = new TimeEntryTableModel();
		setModel(model);
	}

	/**
	 * Renderers are chosen by column class. The data types show their names, null cells show
	 * "N/A", and decimals are right-aligned.
	 */
	private void installRenderers() {
		setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Client) value).getName());
			}
		});
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Project) value).getName());
			}
		});
		setDefaultRenderer(Task.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Task) value).getName());
			}
		});
		setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : ((Tags) value).toString());
			}
		});
		setDefaultRenderer(BigDecimal.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "N/A" : value.toString());
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
	}

	/**
	 * Replaces every row, clears all checks, and resizes the columns to fit the new contents.
	 */
	public void setBusiness(List<TimeEntry> business) {
		model.setTimeEntries(business);
		TableColumnManager.packColumns(this);
	}

	/**
	 * This overrides JTable's row selection so that "select all" ticks every checkbox instead of
	 * highlighting rows.
	 */
	@Override
	public void selectAll() {
		model.selectAll();
	}

	public void selectNone() {
		model.selectNone();
	}

	/**
	 * This is the model's live list, so later check changes alter it.
	 */
	public List<TimeEntry> getSelected() {
		return model.getSelected();
	}

}
