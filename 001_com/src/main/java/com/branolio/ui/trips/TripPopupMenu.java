/*
 * Context menu for the trip table, built either for one trip or for a multi-selection. Each item
 * comes from the shared ActionManager, looked up by action id and given the trip or the list as
 * its argument. The menu itself asks the edit, move, delete and tag actions whether they apply and
 * adds only the permitted items. Separators go between groups, and export of the table always
 * comes last.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.data.Trip;
import com.branolio.util.dialogs.SwingUtils;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

public class TripPopupMenu extends JPopupMenu {

    public TripPopupMenu(Trip trip, StripedTable table) {
        // The can* checks take lists, so the single trip is wrapped in a one-element list for each
        // of them.
        boolean editEnabled = EditTripAction.canEditTrip(Arrays.asList(new Trip[]{trip}));
        boolean moveEnabled = TripMoveAction.canMove(Arrays.asList(new Trip[]{trip}));
        boolean deleteEnabled = DeleteTripsAction.canDelete(Arrays.asList(new Trip[]{trip}));
        boolean editTagsEnabled = EditTagsAction.canEditTags(Arrays.asList(new Trip[]{trip}));

        ActionManager actionRegistry = ActionManager.getInstance();
        add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.PROJECT_OPEN, new Object[]{trip.getProject()})));

        add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_REVERSE, new Object[]{trip})));
        add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_DUPLICATE, new Object[]{trip})));
        // Edit tags is not part of this test, so a trip with only tags permitted gets Open
        // project, Reverse, Duplicate, View, then Edit tags and Export.
        if (!editEnabled && !moveEnabled && !deleteEnabled) {
            // trip allows no changes, offer the read-only view
            addSeparator();
            add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_VIEW, new Object[]{trip})));
        } else {
            addSeparator();
            if (editEnabled) {
                add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_EDIT, new Object[]{trip})));
            }
            if (moveEnabled) {
                add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_MOVE, new Object[]{trip})));
            }
            if (deleteEnabled) {
                add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_DELETE, new Object[]{trip})));
            }
        }

        if (editTagsEnabled) {
            addSeparator();
            add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_EDIT_TAGS, new Object[]{trip})));
        }

        addSeparator();
        add(SwingUtils.createMenuItem(new TripExportAction(table)));
    }

    /**
     * The multi-selection menu offers no edit, view, reverse or duplicate items, and the list must
     * be non-empty because Open project takes the first trip's project.
     */
    public TripPopupMenu(List<Trip> selectedTrips, StripedTable table) {
        boolean moveEnabled = TripMoveAction.canMove(selectedTrips);
        boolean deleteEnabled = DeleteTripsAction.canDelete(selectedTrips);
        boolean editTagsEnabled = EditTagsAction.canEditTags(selectedTrips);

        ActionManager actionRegistry = ActionManager.getInstance();
        add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.PROJECT_OPEN, new Object[]{selectedTrips.get(0).getProject()})));
        // The separator is added only when move or delete follows it, so no empty group appears
        // between Open project and the tag or export items.
        if (moveEnabled || deleteEnabled) {
            addSeparator();
            if (moveEnabled) {
                add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_MOVE, new Object[]{selectedTrips})));
            }
            if (deleteEnabled) {
                add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_DELETE, new Object[]{selectedTrips})));
            }
        }

        if (editTagsEnabled) {
            addSeparator();
            add(SwingUtils.createMenuItem(actionRegistry.getAction(ActionIds.TRIP_EDIT_TAGS, new Object[]{selectedTrips})));
        }

        addSeparator();
        add(SwingUtils.createMenuItem(new TripExportAction(table)));
    }
}
