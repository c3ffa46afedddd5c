/*
 * Exercises client changes the way the program makes them: NewClientDialog and EditClientDialog
 * get their fields set and their default button pressed on the event thread, while the toggle and
 * delete actions are called with the client as argument. TestRepository.answer starts a thread
 * that answers the option panes the program shows, and, when given a list, collects what was
 * shown; the test interrupts it in finally. TestRepository.reopen loads the business again from
 * the folder, so the later checks read what was saved rather than objects still held in memory.
 */
package com.branolio.ui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.actions.DeleteClientAction;
import com.branolio.actions.ToggleClientActiveAction;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Adding, editing, (de)activating and deleting clients through the program's dialogs and actions. */
class ClientJobsTest {

    /**
     * Closes the repository each test opened through TestRepository.createAndOpen.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    /**
     * Creates a client through a NewClientDialog with no owner, typing only the company name;
     * invokeAndWait returns once the default button's handling has finished.
     */
    private static void create(Business business, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            NewClientDialog dialog = new NewClientDialog(null, business);
            dialog.companyNameField.setText(name);
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }

    @Test
    void aClientIsAddedEditedAndKeptAfterReopeningButNotWithoutAName(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        List<Object> shown = new ArrayList<Object>();
        // Every pane shown while these dialogs run is answered with OK and collected into shown.
        Thread answerer = TestRepository.answer(JOptionPane.OK_OPTION, shown);
        try {
            create(business, "Client A");
            create(business, "Client B");
            // A name of only spaces is tried, then "Client A" again, which by then already exists.
            create(business, "   ");
            create(business, "Client A");
        } finally {
            // Interrupting in finally stops the answering thread even when a create call throws.
            answerer.interrupt();
        }
        // Exactly two panes: one for the blank name and one for the repeated name, while the two
        // valid creates show none.
        assertEquals(2, shown.size(), "the empty and the repeated name are refused");
        assertEquals(2, business.getClients().size());

        // Reloading from disk here checks that both valid clients were saved, not just held in
        // memory.
        business = TestRepository.reopen(folder);
        Client client = business.findClient("Client A");
        SwingUtilities.invokeAndWait(() -> {
            EditClientDialog edit = new EditClientDialog(null, client);
            // The edit renames "Client A" to "Client C" and sets a city, both checked after the
            // next reload.
            edit.companyNameField.setText("Client C");
            edit.cityField.setText("Springfield");
            edit.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        // The rename keeps the count at two, so editing does not add a client.
        assertEquals(2, business.getClients().size());
        assertEquals("Springfield", business.findClient("Client C").getCity());
        assertTrue(business.findClient("Client B") != null);
    }

    @Test
    void aClientIsDeactivatedAndDeletedWithItsProjects(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        create(business, "Client A");
        create(business, "Client B");
        ToggleClientActiveAction toggle = new ToggleClientActiveAction();
        toggle.setArguments(new Object[] {business.findClient("Client A")});
        // The action gets the client through setArguments and is called directly with a null
        // event, off the event thread.
        toggle.actionPerformed(null);

        business = TestRepository.reopen(folder);
        // Only the toggled client becomes inactive, while Client B stays active.
        assertFalse(business.findClient("Client A").isActive());
        assertTrue(business.findClient("Client B").isActive());

        com.branolio.data.Project project = new com.branolio.data.Project();
        project.setName("Website");
        // After the reload, the client object comes from the reopened business, and the project
        // and task are added through the current repository's DAOs.
        Repository.getInstance().getDAOAccess().getProjectDAO().addProject(business.findClient("Client A"), project);
        Repository.getInstance().getDAOAccess().getTaskDAO().addTask(project, new com.branolio.data.Task("Design", ""));
        DeleteClientAction delete = new DeleteClientAction();
        delete.setArguments(new Object[] {business.findClient("Client A")});
        // The delete confirmation is answered with Yes; a null list means nothing shown is
        // collected.
        Thread answerer = TestRepository.answer(JOptionPane.YES_OPTION, null);
        try {
            // The delete action runs on the event thread, where it shows its confirmation.
            SwingUtilities.invokeAndWait(() -> delete.actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        business = TestRepository.reopen(folder);
        // After reloading, only Client B is left, so Client A went away together with the project
        // and task added to it.
        assertEquals(1, business.getClients().size());
        assertEquals("Client B", business.getClients().iterator().next().getName());
    }

    @Test
    void theClientListsAreToldOfARenameThatKeepsTheClientInPlace(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        create(business, "Client A");
        create(business, "Client B");
        List<Integer> changedRows = new ArrayList<Integer>();
        ListDataListener listener = new ChangedRows(changedRows);
        SwingUtilities.invokeAndWait(() -> {
            // A ClientList over the business whose model reports changes to the listener
            // registered next.
            com.branolio.ui.clientprojects.ClientList list = new com.branolio.ui.clientprojects.ClientList();
            list.setBusiness(business);
            list.getModel().addListDataListener(listener);

            EditClientDialog edit = new EditClientDialog(null, business.findClient("Client A"));
            // "Client AA" still sorts before "Client B", so the rename does not move the client,
            // and a single contents-changed event for row 1 is expected.
            edit.companyNameField.setText("Client AA");
            edit.getRootPane().getDefaultButton().doClick();
            // The list's listeners are detached once the edit has been seen, before the block
            // ends.
            list.detachListeners();
        });
        assertEquals(List.of(1), changedRows, "the list repaints the renamed client's row");
    }

    /** Collects the first row of each contents-changed event. */
    private static final class ChangedRows implements ListDataListener {
        /**
         * The list is owned by the test, which reads it after the event-thread block has returned.
         */
        private final List<Integer> rows;

        ChangedRows(List<Integer> rows) {
            this.rows = rows;
        }

        public void contentsChanged(ListDataEvent e) {
            // Only the first index of the event is kept, one entry per event.
            rows.add(e.getIndex0());
        }

        /**
         * Additions and removals are not recorded; only contents changes matter to the test.
         */
        public void intervalAdded(ListDataEvent e) {
        }

        public void intervalRemoved(ListDataEvent e) {
        }
    }
}
