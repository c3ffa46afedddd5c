/*
 * Builds small clients, projects, people and a business in memory and checks the views derived
 * from them. It covers which projects count as working or unfinished, how project membership
 * carries up to the client, how people are looked up, and how invoice and project numbers come out
 * of a format string. Each test builds its own objects through the project helper and the
 * constructors, so no state passes between tests.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** The business and client rules that lists, filters and permissions rest on. */
class ClientTest {

    /**
     * Creates a project with the given status and adds it to the client, so each test gets a
     * project already linked to its owner.
     */
    static Project project(Client client, ProjectStatus status) {
        Project project = new Project();
        project.setStatus(status);
        client.addProject(project);
        return project;
    }

    @Test
    void onlyActiveProjectsAreWorkingProjects() {
        Client client = new Client("Client");
        Project active = project(client, ProjectStatus.ACTIVE);
        project(client, ProjectStatus.SUSPENDED);
        project(client, ProjectStatus.CANCELLED);
        Project finished = project(client, ProjectStatus.FINISHED);

        // Of the four statuses only ACTIVE is in the working list, while active, suspended and
        // cancelled make up the unfinished count of 3.
        assertEquals(Arrays.asList(active), client.getWorkingProjects());
        assertTrue(finished.isFinished());
        assertEquals(3, client.getUnfinishedProjects().size());

        // Toggling a finished project makes it active, so it joins the working list; sets are
        // compared so the order of the list does not matter.
        finished.toggleFinished();
        assertTrue(finished.isActive());
        assertEquals(new HashSet<>(Arrays.asList(active, finished)), new HashSet<>(client.getWorkingProjects()));
    }

    @Test
    void membershipOfAProjectMakesAClientMember() {
        Client client = new Client("Client");
        Project project = project(client, ProjectStatus.ACTIVE);
        Person member = new Person("ann", "Ann", "ann@example.com", "", true, PersonRole.COWORKER);
        Person other = new Person("bob", "Bob", "bob@example.com", "", true, PersonRole.COWORKER);
        ProjectMembership membership = new ProjectMembership(member, project);
        project.addMembership(membership);

        assertTrue(project.isMember(member));
        assertTrue(client.isMember(member));
        assertFalse(client.isMember(other));
        assertEquals(Arrays.asList(member), project.getMembers());

        // With its only membership removed the project has no members, and the client no longer
        // counts Ann either, so client membership follows its projects.
        project.removeMembership(membership);
        assertFalse(client.isMember(member));
    }

    @Test
    void businessFindsActivePeopleAndNumbersInvoicesPerClient() {
        Business business = new Business();
        Person ann = new Person("ann", "Ann", "Ann@Example.com", "", true, PersonRole.ADMIN);
        Person bob = new Person("bob", "Bob", "bob@example.com", "", false, PersonRole.MANAGER);
        business.addPerson(ann);
        business.addPerson(bob);
        // Bob's fifth constructor argument is false, and he is left out of the active list.
        assertEquals(Arrays.asList(ann), business.getPeopleActive());
        assertSame(ann, business.getPersonByUsername("ann"));
        // The stored address is mixed case, so the e-mail look-up is expected to ignore case.
        assertSame(ann, business.getPersonByEmail("ann@example.com"));
        assertNull(business.getPersonByUsername("carl"));

        Client client = new Client("Acme");
        client.setCode("AC");
        business.addClient(client);
        business.setInvoiceNumberingEnabled(true);
        business.setInvoiceNumberingPerClientEnabled(true);
        // The format takes the client code and the counter padded to three digits: with per-client
        // numbering the client's counter gives AC-001, then AC-002 after it is incremented.
        business.setInvoiceNumberingFormat("${client.code}-${counter?string(\"000\")}");
        assertEquals("AC-001", business.generateInvoiceNumber(client));
        client.incrementInvoiceCounter();
        assertEquals("AC-002", business.generateInvoiceNumber(client));

        // With per-client numbering off the business counter is used instead, so 7 gives AC-007;
        // with numbering off altogether the result is an empty string.
        business.setInvoiceNumberingPerClientEnabled(false);
        business.setInvoiceNumberingCounter(7);
        assertEquals("AC-007", business.generateInvoiceNumber(client));
        business.setInvoiceNumberingEnabled(false);
        assertEquals("", business.generateInvoiceNumber(client));

        // The static project number takes the counter as given: 12 padded to four digits after the
        // P- prefix gives P-0012.
        assertEquals("P-0012", Business.generateProjectNumber(12, "P-${counter?string(\"0000\")}"));
    }

    @Test
    void aCopyWithoutALegalNameKeepsFollowingItsName() {
        // The copy starts with an empty name and copies a client that has only a name, so after
        // the rename its legal name is expected to follow the new name.
        Client copy = new Client("");
        copy.copyFrom(new Client("Acme"));
        copy.setName("Acme Ltd");
        assertEquals("Acme Ltd", copy.getLegalName());
    }
}
