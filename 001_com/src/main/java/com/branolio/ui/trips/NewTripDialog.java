/*
 * Dialog that creates a trip: the constructor seeds the shared form either from a given trip or
 * from today's date and the default distance unit. doInputAction then builds a fresh Trip from the
 * form and stores it under the project chosen in the picker, stamped with the creation time and
 * the current person.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

public class NewTripDialog extends TripDialogBase {

    public NewTripDialog(Frame parent, Project defaultProject, Trip defaultTrip) {
        super(parent, I18nSupport.getString("trip.action.new"), true);

        this.projectPicker.setProject(defaultProject);

        // A given trip only prefills the form, since on confirm the values are copied into a new
        // Trip and the given object is never stored.
        if (defaultTrip != null) {
            this.populateFields(defaultTrip);
        } else {
            Date today = new Date();
            this.startDatePicker.setSelectedDate(today);
            this.startTimePicker.setSelectedDate(today);
            this.endTimePicker.setSelectedDate(today);
            this.distanceField.setUnit(Repository.getInstance().getData().getDefaultDistanceUnit());
        }
        this.okButton.setText(I18nSupport.getString("common.action.create"));
        this.restoreDescriptionSize();
    }

    @Override
    protected void doInputAction() {
        Project targetProject = projectPicker.getProject();

        Trip newTrip = new Trip();
        this.updateTrip(newTrip);
        newTrip.setCreated(new Date());
        newTrip.setCreator(Repository.getInstance().getPerson());
        Repository.getInstance().getDAOAccess().getTripDAO().addTrip(targetProject, newTrip);
    }
}
