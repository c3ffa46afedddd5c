/*
 * Context menu for trips built from shared actions, with the trip or trip list as the action
 * argument. The single-trip form always offers new, copy and tags, plus edit, move and delete when
 * the trip is not invoiced. The list form always offers new and tags, plus move and delete when
 * Trip.hasInvoiced is false.
 */
package com.branolio.ui.trips;

import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.data.Trip;
import com.branolio.util.widgets.UiFactory;

import java.util.List;

import javax.swing.JPopupMenu;

public class TripPopupMenu extends JPopupMenu {
	
	public TripPopupMenu(Trip trip) {
		ActionManager am = ActionManager.getInstance();
		add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_NEW, new Object[]{trip.getProject()})));
		addSeparator();
		add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_COPY, new Object[]{trip})));
		if (!trip.isInvoiced()) {
			add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_EDIT, new Object[]{trip})));
			add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_MOVE, new Object[]{trip})));
			add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_DELETE, new Object[]{trip})));
		}
		addSeparator();
		add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_EDIT_TAGS, new Object[]{trip})));
	}

	
	public TripPopupMenu(List<Trip> rows) {
		ActionManager am = ActionManager.getInstance();
		// rows.get(0) needs a non-empty list; the first trip's project becomes the argument of the
		// new-trip action.
		add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_NEW, new Object[]{rows.get(0).getProject()})));
		if (!Trip.hasInvoiced(rows)) {
			addSeparator();
			add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_MOVE, new Object[]{rows})));
			add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_DELETE, new Object[]{rows})));
		}		
		addSeparator();
		add(UiFactory.createMenuItem(am.getAction(ActionKeys.TRIP_EDIT_TAGS, new Object[]{rows})));
	}	
}
