/*
 * Table model of every project belonging to the clients given to setClients. refresh gathers those
 * projects through getAllObjects and keeps the ones matching the filter in the inherited objects
 * list. It then stores per-project totals for time, distance, expenses, billable and billed
 * amounts in maps keyed by project UUID. getColumnValue and the getTotal methods only read these
 * maps, so each shown project needs a cache entry. Column ids, names and types are parallel arrays
 * that follow the order of the array built in getColumnValue.
 */
package com.branolio.ui.clients;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.Trip;
import com.branolio.timing.Interval;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProjectTableModel extends FilteredTableModel {

	/**
	 * Elapsed time is a sum of task times, which getColumnValue treats as seconds by multiplying
	 * by 1000 to get milliseconds.
	 */
	private Map<UUID, Long> elapsedTimes = new HashMap<UUID, Long>();
	private Map<UUID, DistanceTotal> distances = new HashMap<UUID, DistanceTotal>();
	private Map<UUID, MoneyBag> totalExpenses = new HashMap<UUID, MoneyBag>();
	private Map<UUID, MoneyBag> billable = new HashMap<UUID, MoneyBag>();
	private Map<UUID, MoneyBag> billed = new HashMap<UUID, MoneyBag>();
	/**
	 * The list is stored, not copied, so later edits to it appear only after the next refresh.
	 */
	private List<Client> clients;

	public ProjectTableModel() {
		this.setClients(new ArrayList<Client>());
	}

	/**
	 * Every assignment triggers a full rebuild of rows and caches.
	 */
	public void setClients(List<Client> clients) {
		this.clients = clients;
		refresh();
	}

	private static Long computeElapsedTime(Project p) {
		long res = 0;
		for (Task t : p.getTasks()) {
			res += t.getElapsedTime();
		}
		return res;
	}
	
	private static DistanceTotal computeDistance(Project p) {
		DistanceTotal res = new DistanceTotal();
		for(Trip t : p.getTrips()) {
			res.addDistance(t.getDistance());
		}
		return res;
	}
	
	/**
	 * Adds the amount of every expense, whether invoiced or not. This is the figure the profit
	 * column subtracts.
	 */
	private static MoneyBag computeExpenses(Project p) {
		MoneyBag res = new MoneyBag();
		for (Expense e : p.getExpenses()) {
			res.add(e.getAmount());
		}
		return res;
	}
	
	/**
	 * Tasks contribute their invoiced part, while expenses, trips and products contribute their
	 * whole total only when invoiced. computeBillable takes the other side of each split, so
	 * together the two cover the whole project. For example, an invoiced expense of 50 and an
	 * uninvoiced trip of 20 give billed 50 and billable 20.
	 */
	private static MoneyBag computeBilled(Project p) {
		MoneyBag res = new MoneyBag();
		for(Task t : p.getTasks()) {
			res.add(t.getInvoicedTotal());
		}
		for(Expense e : p.getExpenses()) {
			if(e.isInvoiced()) {
				res.add(e.getTotal());
			}
		}	
		for(Trip t : p.getTrips()) {
			if(t.isInvoiced()) {
				res.add(t.getTotal());
			}
		}
		for(Product prod : p.getProducts()) {
			if(prod.isInvoiced()) {
				res.add(prod.getTotal());
			}
		}
		return res;
	}

	private static MoneyBag computeBillable(Project p) {
		MoneyBag res = new MoneyBag();
		for(Task t : p.getTasks()) {
			res.add(t.getUninvoicedTotal());
		}
		for(Expense e : p.getExpenses()) {
			if(!e.isInvoiced()) {
				res.add(e.getTotal());
			}
		}
		for(Trip t : p.getTrips()) {
			if(!t.isInvoiced()) {
				res.add(t.getTotal());
			}
		}
		for(Product prod : p.getProducts()) {
			if(!prod.isInvoiced()) {
				res.add(prod.getTotal());
			}
		}
		return res;
	}
	
	private void clearCaches() {
		elapsedTimes.clear();
		distances.clear();
		totalExpenses.clear();
		this.billable.clear();
		this.billed.clear();
	}

	/**
	 * put replaces any earlier entry for the same UUID, so calling this again after an edit brings
	 * the totals up to date.
	 */
	private void cacheTotals(Project p) {
		elapsedTimes.put(p.getUuid(), computeElapsedTime(p));
		distances.put(p.getUuid(), computeDistance(p));
		totalExpenses.put(p.getUuid(), computeExpenses(p));
		this.billable.put(p.getUuid(), computeBillable(p));
		this.billed.put(p.getUuid(), computeBilled(p));
	}

	/**
	 * Sums only the rows that passed the filter. It depends on each of them having an entry in
	 * elapsedTimes, which refresh and addProject provide.
	 */
	public String getTotalTime() {
		long res = 0;
		for (Project p : (List<Project>) super.objects) {
			res += elapsedTimes.get(p.getUuid());
		}
		return DurationFormat.formatClock(res, false);
	}

	public DistanceTotal getTotalDistance() {
		DistanceTotal res = new DistanceTotal();
		for (Project p : (List<Project>) super.objects) {
			res.addAll(distances.get(p.getUuid()));
		}
		return res;
	}

	public MoneyBag getTotalExpenses() {
		MoneyBag res = new MoneyBag();
		for (Project p : (List<Project>) super.objects) {
			res.add(totalExpenses.get(p.getUuid()));
		}
		return res;
	}

	public MoneyBag getTotalBillable() {
		MoneyBag res = new MoneyBag();
		for (Project p : (List<Project>) super.objects) {
			res.add(billable.get(p.getUuid()));
		}
		return res;
	}

	public MoneyBag getTotalBilled() {
		MoneyBag res = new MoneyBag();
		for (Project p : (List<Project>) super.objects) {
			res.add(billed.get(p.getUuid()));
		}
		return res;
	}
	
	/**
	 * Billable plus billed for each listed project, the same sum as the project.total column.
	 */
	public MoneyBag getTotalBilling() {
		MoneyBag res = new MoneyBag();
		for(Project p : (List<Project>) super.objects) {
			res.add(billable.get(p.getUuid()));
			res.add(billed.get(p.getUuid()));
		}
		return res;
	}
	
	/**
	 * For example, billable 100, billed 200 and expenses 50 give a profit of 250, matching the
	 * project.profit column of getColumnValue.
	 */
	public MoneyBag getTotalProfit() {
		MoneyBag res = new MoneyBag();
		for(Project p : (List<Project>) super.objects) {
			res.add(billable.get(p.getUuid()));
			res.add(billed.get(p.getUuid()));
			res.subtract(totalExpenses.get(p.getUuid()));
		}
		return res;
	}
	
	/**
	 * Filtering must run before the caches are rebuilt, because only projects kept in objects are
	 * cached. One table-data-changed event then redraws every row.
	 */
	@Override public void refresh() {
		List all = getAllObjects();
		super.objects = new ArrayList();
		for (Object o : all) {
			if (filter.matches(o)) {
				super.objects.add(o);
			}
		}
		this.clearCaches();
		for (Project p : (List<Project>) super.getObjects()) {
			this.cacheTotals(p);
		}
		fireTableDataChanged();
	}

	/**
	 * The totals are cached before the superclass adds the row, so the entry exists whenever the
	 * new row's values are read.
	 */
	public void addProject(Project p) {
		this.cacheTotals(p);
		super.add(p);
	}

	public void updateProject(Project p) {
		this.cacheTotals(p);
		super.update(p);
	}

	public void removeProject(Project p) {
		this.cacheTotals(p);
		super.remove(p);
	}

	/**
	 * Flattens projects client by client, in list order and then each client's own project order.
	 * A project reachable twice would appear twice.
	 */
	@Override protected List getAllObjects() {
		List res = new ArrayList();
		Iterator clientiter = clients.iterator();
		while (clientiter.hasNext()) {
			Client client = (Client) clientiter.next();
			Iterator projectiter = client.getProjects().iterator();
			while (projectiter.hasNext()) {
				Project project = (Project) projectiter.next();
				res.add(project);
			}
		}
		return res;
	}

	/**
	 * These column-id getters return subsets of the ids from createColumnIds.
	 */
	public String[] getDistanceColumnId() {
		return new String[] { "project.totaldistance" };
	}

	public String[] getExpensesColumnId() {
		return new String[] { "project.totalexpenses" };
	}
	
	public String[] getProfitColumnId() {
		return new String[] { "project.profit" };		
	}

	public String[] getBillingColumnIds() {
		return new String[] { "project.billing.billable", "project.billabletotal",
				"project.billedtotal", "project.total" };
	}

	@Override public String getMaximumWidthColumnId() {
		return "project.notes";
	}

	/**
	 * The position of each id must match createColumnNames, createColumnTypes and the array
	 * returned by getColumnValue.
	 */
	@Override protected String[] createColumnIds() {
		return new String[] { "client", "project.name", "project.number",
				"project.reference", "project.startdate", "project.duedate",
				"project.totaltime", "project.totaldistance", "project.totalexpenses",
				"project.description", "project.notes", "project.tags", "project.status.finished",
				"project.finisheddate", "project.billing.billable", "project.billabletotal",
				"project.billedtotal", "project.total", "project.profit"};
	}

	/**
	 * Each id here must also appear in createColumnIds.
	 */
	@Override protected String[] createHiddenByDefaultColumnIds() {
		return new String[] { "project.reference", "project.duedate",
				"project.totaldistance", "project.totalexpenses",
				"project.description", "project.tags", "project.status.finished",
				"project.finisheddate", "project.total", "project.profit"};
	}

	@Override protected String[] createColumnNames() {
		return new String[] { I18nSupport.getString("client"),
				I18nSupport.getString("project"),
				I18nSupport.getString("project.number"),
				I18nSupport.getString("project.reference"),
				I18nSupport.getString("project.startdate"),
				I18nSupport.getString("project.duedate"),
				I18nSupport.getString("project.totaltime"),
				I18nSupport.getString("project.totaldistance"),
				I18nSupport.getString("project.totalexpenses"),
				I18nSupport.getString("project.description"),
				I18nSupport.getString("project.notes"),
				I18nSupport.getString("project.tags"),
				I18nSupport.getString("project.status.finished"),
				I18nSupport.getString("project.finisheddate"),
				I18nSupport.getString("project.billing.billable"),
				I18nSupport.getString("project.billabletotal"),
				I18nSupport.getString("project.billedtotal"),
				I18nSupport.getString("project.total"),
				I18nSupport.getString("project.profit") };
	}

	/**
	 * The time column is typed Interval and the billable flag Boolean, matching the values
	 * getColumnValue puts in those slots.
	 */
	@Override protected Class[] createColumnTypes() {
		return new Class[] { Client.class, String.class, String.class,
				String.class, Date.class, Date.class, Interval.class,
				DistanceTotal.class, MoneyBag.class, String.class, String.class,
				Tags.class, Boolean.class, Date.class, Boolean.class,
				MoneyBag.class, MoneyBag.class, MoneyBag.class,
				MoneyBag.class };
	}

	/**
	 * The time column is an Interval starting now whose length equals the cached elapsed time. For
	 * example, 90 seconds gives an end 90000 ms after the start. The gross total is billable plus
	 * billed, built in a new bag. The net total copies it and subtracts the cached expenses.
	 */
	@Override protected Object[] getColumnValue(Object obj) {
		Project p = (Project) obj;
		Client client = p != null ? p.getClient() : null;
		Date start = new Date();
		Interval interval = new Interval(start, new Date(start.getTime() + elapsedTimes.get(p.getUuid()) * 1000));
		DistanceTotal dists = distances.get(p.getUuid());
		MoneyBag expenses = totalExpenses.get(p.getUuid());
		MoneyBag billable = this.billable.get(p.getUuid());
		MoneyBag billed = this.billed.get(p.getUuid());
		MoneyBag grosstotal = new MoneyBag();
		grosstotal.add(billable);
		grosstotal.add(billed);
		MoneyBag nettotal = new MoneyBag();
		nettotal.add(grosstotal);
		nettotal.subtract(expenses);
		return new Object[] { client, p.getName(), p.getNumber(),
				p.getReference(), p.getStartDate(), p.getDueDate(), interval,
				dists, expenses, p.getDescription(), p.getNotes(), p.getTags(),
				p.isFinished(), p.getFinishedDate(), p.isBillable(), billable,
				billed, grosstotal, nettotal };
	}
}
