package com.branolio.repository;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;

import java.awt.Window;
import java.io.File;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test fixture: a repository in a folder as the setup wizard makes it, and an answerer for the program's prompts. */
public final class TestRepository {

    private TestRepository() {
    }

    /** With the program's settings registered, creates, migrates and opens a repository with a USD business and its admin, as the setup wizard makes them. */
    public static Repository createAndOpen(File folder) throws Exception {
        com.branolio.common.settings.AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
        Repository repository = Repository.getInstance();
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        Business business = new Business();
        business.setName("Acme");
        business.setDefaultCurrency(java.util.Currency.getInstance("USD"));
        business.getCurrencies().add(java.util.Currency.getInstance("USD"));
        business.setCreated(new Date());
        repository.getDAOAccess().getBusinessDAO().addBusiness(business);
        repository.getDAOAccess().getPersonDAO().addPerson(business,
                new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
        return repository;
    }

    /** Closes and opens the repository again, so what follows reads what was stored. */
    public static Business reopen(File folder) throws Exception {
        Repository repository = Repository.getInstance();
        repository.close();
        repository.open(folder, "admin", true);
        return repository.getData();
    }

    /**
     * Answers each option pane the program shows with the option, until stopped; returns the thread, whose
     * interruption stops it. The messages shown are collected in the list when it is not null.
     */
    public static Thread answer(final Object option, final java.util.List<Object> shown) {
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            if (window instanceof JDialog && window.isShowing()
                                    && ((JDialog) window).getContentPane().getComponentCount() > 0
                                    && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                                JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                                if (shown != null) {
                                    shown.add(pane.getMessage());
                                }
                                pane.setValue(option);
                                window.dispose();
                            }
                        }
                    });
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The project of that name, of any client of the business. */
    public static Project project(Business business, String name) {
        for (Client client : business.getClients()) {
            for (Project project : client.getProjects()) {
                if (project.getName().equals(name)) {
                    return project;
                }
            }
        }
        return null;
    }
}
