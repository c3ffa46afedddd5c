/*
 * Lets administrators view and edit a person selected by the "id" request attribute, rendering
 * "person.html". GET accepts "new" for an empty creation form and otherwise looks up a numeric id
 * by scanning every person. POST reads name, email, active and role from the form, validates them,
 * updates the person and persists it through the person DAO. Both handlers first resolve the
 * caller from the challenge response username and stop with 401 unless that person is an admin.
 */
package com.branolio.repository.rest;

import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.www.TemplateRepresentationUtil;
import com.branolio.ui.invitation.PersonTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.validator.routines.EmailValidator;
import org.restlet.Request;
import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonServerResource extends ServerResource implements PersonResource {

    final static private Logger logger = LoggerFactory.getLogger(PersonServerResource.class.getName());

    @Override
    @Get("html")
    public Representation retrieve() {
        // Check that the current user is an administrator.
        final Person currentPerson = findCurrentPerson(getRequest());
        if (!currentPerson.isAdmin()) {
            getResponse().setStatus(
                    new Status(Status.CLIENT_ERROR_UNAUTHORIZED, "Only Admin users can manage people."));
            // The 401 status is set and no body is returned.
            return null;
        }

        final String personId = (String) getRequest().getAttributes().get("id");
        Person person = null;
        // Only the literal "new" produces a creation form. A numeric id is rendered in edit mode
        // even when findPerson finds nobody; a non-numeric id other than "new" makes
        // Long.parseLong throw NumberFormatException.
        boolean create = true;
        if (!personId.equals("new")) {
            person = findPerson(Long.parseLong(personId));
            create = false;
        }
        return renderPage(person, create, null);
    }

    /**
     * Linear scan over all people; returns null when no id matches.
     */
    private Person findPerson(Long personId) {
        // Find the person with the given id.
        for (Person person : Repository.getInstance().getData().getPeople()) {
            // Long.equals compares the numeric values, not object identity.
            if (person.getId().equals(personId)) {
                return person;
            }
        }
        return null;
    }

    @Override
    @Post
    public Representation update(Representation entity) {
        // Check that the current user is an administrator.
        final Person currentPerson = findCurrentPerson(getRequest());
        if (!currentPerson.isAdmin()) {
            getResponse().setStatus(
                    new Status(Status.CLIENT_ERROR_UNAUTHORIZED, "Only Admin users can manage people."));
            return null;
        }

        // Update the user's information.
        final Long personId = Long.parseLong((String) getRequest().getAttributes().get("id"));

        final Form form = new Form(entity);
        final String name = form.getFirstValue("name");
        final String email = form.getFirstValue("email");
        final String activeString = form.getFirstValue("active");
        // Only the exact string "true" activates; an absent value or any other text such as "on"
        // gives false.
        final boolean active = activeString != null && activeString.equals("true");

        final Person person = findPerson(personId);
        // Server-side validation.
        final String errorMessage = validatePerson(person, email, active);
        if (errorMessage != null) {
            return renderPage(person, false, errorMessage);
        }

        // An admin editing their own record can change only name and email, never their own role
        // or active flag. PersonRole.valueOf throws if the role value is missing or does not match
        // a constant name.
        if (!person.equals(currentPerson)) {
            person.setRole(PersonRole.valueOf(form.getFirstValue("role")));
            person.setActive(active);
        }
        person.setName(name);
        person.setEmail(email);
        person.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getPersonDAO().persist(person);
        return renderPage(person, false, null);
    }

    /**
     * Checks run in order: missing person, licence limit, email format, then duplicate email. The
     * first failure's localized message is returned, and null means valid.
     */
    private static String validatePerson(Person person, String email, boolean active) {
        if (person == null) {
            return I18nSupport.getString("person.message.missingwarning");
        }
        int nbPeople = Repository.getInstance().getData().getPeopleActive().size();
        int totalUsers = PersonTable.getLicensedUserCount();
        // This applies only when an inactive person is being activated. For example, with 5 active
        // and 5 licensed users, reactivating someone is refused, while editing an already active
        // person passes.
        if (!person.getActive() && active && nbPeople >= totalUsers) {
            return I18nSupport.getStringWithFormat("license.registration.userslimitreached", new Object[]{totalUsers});
        }

        // Validate the e-mail address.
        final EmailValidator emailValidator = EmailValidator.getInstance();
        if (!emailValidator.isValid(email)) {
            return I18nSupport.getString("person.message.invalidemailwarning");
        }

        // The duplicate lookup runs only when the address changes, so keeping one's own email does
        // not match oneself.
        if (!person.getEmail().equals(email)) {
            if (Repository.getInstance().getData().getPersonByEmail(email) != null) {
                return I18nSupport.getString("person.message.duplicateemailwarning");
            }
        }
        return null;
    }

    private static Person findCurrentPerson(Request request) {
        // Depends on an authenticated request carrying a challenge response; its identifier is
        // treated as the username.
        final String username = request.getChallengeResponse().getIdentifier();
        return Repository.getInstance().getData().getPersonByUsername(username);
    }

    private Representation renderPage(Person person, boolean create, String message) {
        final Map<String, Object> dataModel = new HashMap<String, Object>();
        dataModel.put("person", person);
        dataModel.put("create", create);
        dataModel.put("status", message);
        dataModel.put("request", getRequest());
        // The active count is computed again on each render, so the page shows the count after any
        // update just persisted.
        dataModel.put("activeCount", Repository.getInstance().getData().getPeopleActive().size());
        dataModel.put("licensedCount", PersonTable.getLicensedUserCount());
        return TemplateRepresentationUtil.createRepresentation("person.html", dataModel);
    }
}
