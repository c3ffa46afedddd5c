/*
 * Makes miles the business's default unit and adds a billable Website project and an Intranet
 * project. On the event thread it drives the new trip dialog: a confirm with only a description
 * raises the no-distance question, which a helper thread declines. Clicking the new-rate link
 * opens the rate dialog, which a second thread fills with "Car" at 0.65 USD. A 12.5-mile trip is
 * then saved with that rate. Next, the reversed trip is saved through the same dialog, and the
 * move dialog shifts it to Intranet; each step is checked after reopening.
 */
package com.branolio.ui.trips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.ModalDialogs;

import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A trip in the business's distance unit: refused without a distance, stored with a rate made from its dialog, then reversed and moved. */
class TripJobsTest {

    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    @Test
    void aTripWithANewRateIsAddedReversedAndMoved(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        business.setDefaultDistanceUnit(DistanceUnit.MILE);
        // The unit is persisted before any trip or rate is made, so the new rate and trip take
        // miles.
        dao.getBusinessDAO().persist(business);
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        project.setBillable(true);
        dao.getProjectDAO().addProject(client, project);
        Project intranet = new Project();
        intranet.setName("Intranet");
        dao.getProjectDAO().addProject(client, intranet);

        List<Object> asked = new ArrayList<Object>();
        // Answers No to each question and records its message in asked.
        Thread decliner = TestRepository.answer(JOptionPane.NO_OPTION, asked);
        // The rate dialog opens modally from inside the event-thread block below, so it is filled
        // and confirmed from this separate thread.
        Thread rateFiller = ModalDialogs.confirmWhenShown(NewRateDialog.class, rate -> {
            rate.nameField.setText("Car");
            rate.priceField.setMoney(Money.valueOf(new BigDecimal("0.65"), Currency.getInstance("USD")));
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                NewTripDialog create = new NewTripDialog(null, project, null);
                create.descriptionArea.setText("Office visit");
                create.getRootPane().getDefaultButton().doClick();
                // No distance was given and the question was declined, so nothing is stored.
                assertTrue(project.getTrips().isEmpty());

                // A single MOUSE_CLICKED event at (1,1) dispatched to the link clicks it, which
                // opens the rate dialog.
                create.newRateLink.dispatchEvent(new MouseEvent(create.newRateLink, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 1, 1, 1, false));
                // 12.5 miles in the business's unit.
                create.distanceField.setDistance(new Distance(new BigDecimal("12.5"), DistanceUnit.MILE));
                create.startLocationField.setText("Home");
                create.endLocationField.setText("Client HQ");
                create.getRootPane().getDefaultButton().doClick();
            });
            // Waits up to ten seconds for the filler to finish before checking.
            rateFiller.join(10000);
        } finally {
            decliner.interrupt();
            rateFiller.interrupt();
        }
        // Only the no-distance question was asked during the run.
        assertEquals(List.of(I18nSupport.getString("trip.message.nodistancequestion")), asked);

        Trip trip = TestRepository.project(TestRepository.reopen(folder), "Website").getTrips().iterator().next();
        assertEquals("Car", trip.getRate().getName());
        // The new rate took the business default, miles.
        assertEquals(DistanceUnit.MILE, trip.getRate().getDistanceUnit());
        assertEquals(DistanceUnit.MILE, trip.getDistance().getUnit());
        // 12.5 × 0.65 = 8.125, stored as 8.13; compareTo ignores scale, so 8.13 and 8.130 match.
        assertEquals(0, new BigDecimal("8.13").compareTo(trip.getTotal().getAmount()));
        Trip outward = trip;
        // as ReverseTripAction opens it: a copy with start and end swapped
        SwingUtilities.invokeAndWait(() -> {
            Trip back = outward.makeCopy();
            back.setProject(outward.getProject());
            back.setStartLocation(outward.getEndLocation());
            back.setEndLocation(outward.getStartLocation());
            // The dialog gets the prepared copy as its trip, and confirming stores it next to the
            // outward trip.
            new NewTripDialog(null, outward.getProject(), back).getRootPane().getDefaultButton().doClick();
        });

        List<String> routes = new ArrayList<String>();
        Business reversed = TestRepository.reopen(folder);
        List<Trip> back = new ArrayList<Trip>();
        // Collects each route with its rate name and keeps the reversed trip, the one starting at
        // "Client HQ", for the move.
        for (Trip stored : TestRepository.project(reversed, "Website").getTrips()) {
            routes.add(stored.getStartLocation() + " > " + stored.getEndLocation() + " " + stored.getRate().getName());
            if (stored.getStartLocation().equals("Client HQ")) {
                back.add(stored);
            }
        }
        // Natural sort, so the check does not depend on set order.
        routes.sort(null);
        // Both trips carry the rate "Car", so the copy kept the outward trip's rate.
        assertEquals(List.of("Client HQ > Home Car", "Home > Client HQ Car"), routes);
        SwingUtilities.invokeAndWait(() -> {
            MoveTripsDialog move = new MoveTripsDialog(null, back, Repository.getInstance().getDAOAccess());
            // The project label inside the dialog picks the target project; here Intranet, from
            // the reopened business.
            ModalDialogs.projectLabel(move.getContentPane()).setProject(TestRepository.project(reversed, "Intranet"));
            move.getRootPane().getDefaultButton().doClick();
        });

        Business moved = TestRepository.reopen(folder);
        // The outward trip stayed on Website, and the reversed one moved to Intranet.
        assertEquals("Home", TestRepository.project(moved, "Website").getTrips().iterator().next().getStartLocation());
        assertEquals("Client HQ", TestRepository.project(moved, "Intranet").getTrips().iterator().next().getStartLocation());
    }
}
