package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog to move trips to another project.
 *
 */
@SuppressWarnings("serial")
public class MoveTripsDialog extends BaseDialog {

  private ProjectLinkLabel projectField;

  private List<Trip> trips;

  private DAOAccess daoAccess;

  /**
   * trips must hold at least one trip, because the constructor reads the first one's project.
   */
  public MoveTripsDialog(Frame owner, List<Trip> trips, DAOAccess daoAccess) {
    super(owner, I18nSupport.getString("trip.action.move"), true);
    this.trips = trips;
    this.daoAccess = daoAccess;

    okButton.setText(I18nSupport.getString("common.action.move"));

    // initially show the project of the trips if they are all the same ...
    Project commonProject = commonProjectOf(trips);
    // projectField is created by createContentPanel during the super constructor and has no field
    // initializer, so it is usable here.
    applyProject(commonProject);
  }

  /**
   * Returns null when the projects differ, which leaves the field empty so the user must pick one.
   */
  private static Project commonProjectOf(List<Trip> trips) {
    // the project of the first trip
    Project first = trips.get(0).getProject();
    for (int i = 1; i < trips.size(); i++) {
      if (!first.equals(trips.get(i).getProject())) {
        return null;
      }
    }
    return first;
  }

  /**
   * Applies the given project to the project input fields.
   *
   * @param project the project
   */
  private void applyProject(Project project) {
    projectField.setProject(project);
    pack();
  }

  @Override
  protected JPanel createContentPanel() {
    JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("project"));
    projectField = new ProjectLinkLabel();
    projectField.addPropertyChangeListener("project",
        new PropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent evt) {
            // Each project change re-packs the dialog so it resizes to the new label.
            Project project = projectField.getProject();
            applyProject(project);
          }
        });

    JPanel panel = new JPanel();
    FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref", "pref, fill:pref");
    panel.setLayout(layout);
    CellConstraints cc = new CellConstraints();

    panel.add(nameLabel, cc.xy(1, 1));
    panel.add(projectField, cc.xy(3, 1));

    return panel;
  }

  @Override
  protected boolean isInputValid() {
    // verify project
    if (projectField.getProject() == null) {
      JOptionPane.showMessageDialog(this,
          I18nSupport.getString("trip.message.noprojectwarning"),
          getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * isInputValid rejects a null project, so project is non-null here. Trips already in it are
   * skipped and keep their update date.
   */
  @Override
  protected void doInputAction() {
    Project project = projectField.getProject();
    // move trips to the selected project
    for (Trip trip : trips) {
      if (!project.equals(trip.getProject())) {
        // remove the trip from its project and link it to the new project
        daoAccess.getTripDAO().moveTrip(trip, project);

        // if target project is not billable, then set trip to non-billable
        if (!project.isBillable() && trip.isBillable()) {
          // A non-billable target project takes no billable trips, so the rate is cleared along
          // with the flag.
          trip.setBillable(false);
          trip.setRate(null);
        }

        // update trip update instant
        trip.setUpdated(new Date());
        // save changes
        daoAccess.getTripDAO().persist(trip);
      }
    }
  }
}
