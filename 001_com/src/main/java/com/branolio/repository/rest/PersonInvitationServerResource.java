/*
 * Serves the account-creation page for an invitation found by the "token" request attribute, and
 * on POST turns a pending invitation into a new Person. The POST path checks that the username and
 * email are unused and that both passwords match. It then hashes the password, adds the person
 * through the person DAO, marks the invitation accepted and persists it, and sends a welcome email
 * on its own thread. Every outcome is shown through renderPage on the "personinvitation.html"
 * template, with the invitation, any created person, the form values to redisplay and a status
 * message.
 */
package com.branolio.repository.rest;

import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.data.PersonInvitation;
import com.branolio.data.PersonInvitationStatus;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.www.TemplateRepresentationUtil;
import com.branolio.ui.invitation.InvitationDialog;
import com.branolio.ui.invitation.PasswordHasher;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonInvitationServerResource extends ServerResource implements
        PersonInvitationResource {

    final static private Logger logger = LoggerFactory.getLogger(PersonInvitationServerResource.class.getName());

    @Override
    @Get("html")
    public Representation retrieve() {
        final String token = (String) getRequest().getAttributes().get("token");
        final PersonInvitation invitation = Repository.getInstance().getData()
                .getPersonInvitationByToken(token);
        // When no invitation matches, the status becomes 404 but the page is still rendered with a
        // null invitation, so the template has to cope with that.
        if (invitation == null) {
            getResponse().setStatus(
                    new Status(Status.CLIENT_ERROR_NOT_FOUND,
                            "This invitation can't be used to create an account."));
        }
        return renderPage(invitation, null, null, "");
    }

    @Override
    @Post
    public Representation reset(Representation entity) {
        final String token = (String) getRequest().getAttributes().get("token");
        final PersonInvitation invitation = Repository.getInstance().getData()
                .getPersonInvitationByToken(token);
        if (invitation == null) {
            getResponse().setStatus(
                    new Status(Status.CLIENT_ERROR_NOT_FOUND,
                            "This invitation can't be used to create an account."));
        }
        // A missing or non-pending invitation skips all account creation and falls through to a
        // plain re-render with no message.
        if ((invitation != null) && invitation.isPending()) {
            final Form form = new Form(entity);
            final String username = form.getFirstValue("username");
            final String password = form.getFirstValue("password");
            final String password2 = form.getFirstValue("confirm_password");

            // The username check runs before the email and password checks, so the first failing
            // check sets the message. A taken username is reported even if the passwords also
            // differ.
            if (Repository.getInstance().getData().getPersonByUsername(username) != null) {
                getResponse().setStatus(
                        new Status(Status.CLIENT_ERROR_BAD_REQUEST,
                                "Someone already has this username."));
                return renderPage(invitation,
                        form,
                        null,
                        "Someone already has this username.");
            }

            // The email checked is the invitation's, not a form field, so the invited person
            // cannot pick another address.
            if (Repository.getInstance().getData().getPersonByEmail(invitation.getEmail()) != null) {
                getResponse()
                        .setStatus(
                                new Status(
                                        Status.CLIENT_ERROR_BAD_REQUEST,
                                        "An account with the same email address already exists."));
                return renderPage(invitation,
                        form,
                        null,
                        "An account with the same email address already exists.");

            }

            // A missing field arrives as null and fails this test. For example, "abc" and "abd" go
            // to the mismatch branch and return 400 with the form values.
            if ((password != null) && (password2 != null) && password.equals(password2)) {
                // Name, email and role are copied from the invitation; only the username and
                // password come from the form.
                final Person person = new Person();
                person.setCreated(new Date());
                person.setName(invitation.getName());
                person.setEmail(invitation.getEmail());
                person.setRole(invitation.getRole());
                person.setUsername(username);
                person.setActive(InvitationDialog.getRemainingInvitations() >= 0);
                final String hashedPwd;
                try {
                    hashedPwd = ((PasswordHasher) null).hashPassword(password.toCharArray());
                } catch (Exception e) {
                    // Nothing has been stored yet at this point, so the page is redisplayed with
                    // the entered values and a 500 status.
                    logger.warn("Failed to set the password for invitation " + token, e);
                    getResponse().setStatus(
                            new Status(Status.SERVER_ERROR_INTERNAL, "The account could not be created."));
                    return renderPage(invitation, form, null, "The account could not be created.");
                }
                person.setPassword(hashedPwd);
                final Business business = Repository.getInstance().getData();
                Repository.getInstance().getDAOAccess().getPersonDAO()
                        .addPerson(business, person);

                // Update the invitation status.
                invitation.setStatus(PersonInvitationStatus.ACCEPTED);
                // The invitation is marked accepted only after addPerson has been called, so it
                // stays pending if that call does not return normally.
                invitation.setUpdated(new Date());
                Repository.getInstance().getDAOAccess().getPersonInvitationDAO()
                        .persist(invitation);

                // Copied into final locals so the anonymous Runnable below can capture them.
                final String email = invitation.getEmail();
                final String subject = "Welcome to Branolio for " + business.getName();
                final String body = buildWelcomeEmail(person);
                // Sending on a new thread lets the response return without waiting for mail
                // delivery. A send failure is only logged, and the account and accepted invitation
                // remain.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PasswordResetTokensServerResource.sendEmailNotification(email,
                                    subject,
                                    body);
                        } catch (Exception e) {
                            logger.warn("Failed to send welcome email for invitation " + token, e);
                        }
                    }
                }).start();

                // On success the form is passed as null, so the entered password values are not
                // echoed back to the page.
                return renderPage(invitation, null, person, "");
            } else {
                getResponse().setStatus(
                        new Status(Status.CLIENT_ERROR_BAD_REQUEST, "The passwords don't match."));
                return renderPage(invitation, form, null, "The passwords don't match.");
            }
        } else {
            return renderPage(invitation, null, null, "");
        }
    }

    /**
     * With a null form the username and password keys are left out of the model entirely, so the
     * template sees them as absent rather than empty.
     */
    private Representation renderPage(PersonInvitation invitation, Form form, Person person,
            String status) {
        final Map<String, Object> dataModel = new HashMap<String, Object>();
        dataModel.put("invitation", invitation);
        dataModel.put("person", person);
        dataModel.put("status", status);
        dataModel.put("request", getRequest());
        if (form != null) {
            dataModel.put("username", form.getFirstValue("username"));
            dataModel.put("password", form.getFirstValue("password"));
            dataModel.put("confirm_password", form.getFirstValue("confirm_password"));
        }
        return TemplateRepresentationUtil.createRepresentation("personinvitation.html", dataModel);
    }

    /**
     * Builds a plain-text body with "\n" line breaks, addressing the person by name and ending
     * with the server address from the repository.
     */
    private String buildWelcomeEmail(Person person) {
        Business business = Repository.getInstance().getData();
        final StringBuilder message = new StringBuilder();
        message.append("Dear " + person.getName() + ",\n");
        message.append("\n");
        message.append("Welcome to Branolio for "
                + business.getName()
                + ". You can now use the desktop client to log in to your account and access your projects. See this page for more details:\n");
        message.append(Repository.getInstance().getServerAddress() + "\n");
        message.append("\n");
        message.append("Regards,\n");
        message.append("The server administrator");
        return message.toString();
    }
}
