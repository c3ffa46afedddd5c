/*
 * Lets admin users list people and add new ones through an HTML page. Both GET and POST find the
 * caller by the username in the Basic challenge and answer 401 with no body unless that person is
 * an admin. A POST reads the form fields and runs them through validateNewPerson. On success it
 * builds an active Person with a hashed password and adds it through the person DAO; on failure
 * the page is rebuilt with the message. Each page lists every person along with the active and
 * licensed user counts.
 */
package com.branolio.repository.rest;

import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.www.TemplateRepresentationUtil;
import com.branolio.ui.invitation.PasswordHasher;
import com.branolio.ui.invitation.PersonTable;

import java.util.Collection;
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

public class PeopleServerResource extends ServerResource implements PeopleResource {

	private static Logger logger = LoggerFactory.getLogger(PeopleServerResource.class.getName());
	
	@Override
	@Get("html")
	public Representation retrieve() {
		
		if (!getCurrentPerson(getRequest()).isAdmin()) {
			getResponse().setStatus(new Status(Status.CLIENT_ERROR_UNAUTHORIZED, "Only Admin users can manage people."));
			return null;
		}
		
		return buildPage(Repository.getInstance().getData().getPeople(), null);
	}

	
	@Override
	@Post
	public Representation send(Representation entity) {
		
		if (!getCurrentPerson(getRequest()).isAdmin()) {
			getResponse().setStatus(new Status(Status.CLIENT_ERROR_UNAUTHORIZED, "Only Admin users can manage people."));
			return null;
		}
		
		Form form = new Form(entity);
		String name = form.getFirstValue("name");
		String username = form.getFirstValue("username");
		String email = form.getFirstValue("email");
		String roleName = form.getFirstValue("role");
		String password = form.getFirstValue("password");
		String confirmPassword = form.getFirstValue("confirm_password");
		
		String errorMessage = validateNewPerson(name, username, email, password, confirmPassword);
		if (errorMessage != null) {
			return buildPage(Repository.getInstance().getData().getPeople(), errorMessage);
		}
		
		Person person = new Person();
		person.setCreated(new Date());
		person.setActive(true);
		// valueOf throws IllegalArgumentException for a role name that isn't a PersonRole constant
		// and NullPointerException when the field is absent; validation doesn't look at the role.
		person.setRole(PersonRole.valueOf(roleName));
		person.setUsername(username);
		person.setName(name);
		person.setEmail(email);
		// A hashing failure is only logged, and the person is still added without a password being
		// set.
		try {
			person.setPassword(PasswordHasher.hashPassword(password.toCharArray()));
		} catch (Exception e) {
			logger.warn("Failed to hash password", e);
		}

		Business business = Repository.getInstance().getData();
		Repository.getInstance().getDAOAccess().getPersonDAO().addPerson(business, person);
		
		return buildPage(Repository.getInstance().getData().getPeople(), null);
	}
	
	private static String validateNewPerson(String name, String username, String email, String password, String confirmPassword) {
		
		// Checks run in a fixed order and the first failure's message is returned, while null
		// means every check passed. The license limit comes first, e.g. with 5 active people and 5
		// licensed users any new person is refused.
		int activePeopleCount = Repository.getInstance().getData().getPeopleActive().size();
		int licensedUserCount = PersonTable.getLicensedUserCount();
		if (activePeopleCount >= licensedUserCount) {
			return I18nSupport.getStringWithFormat("license.registration.userslimitreached", new Object[] { licensedUserCount });
		}
		// An empty name or username is rejected before any lookup.
		if (name.length() == 0 || username.length() == 0) {
			return I18nSupport.getString("person.message.nonamewarning");
		} else {
			// Usernames and emails must each be new to the repository's lookups.
			Person otherPerson = Repository.getInstance().getData().getPersonByUsername(username);
			if (otherPerson != null) {
				return I18nSupport.getString("person.message.duplicateusernamewarning");
			} else {
				if (!EmailValidator.getInstance().isValid(email)) {
					return I18nSupport.getString("person.message.invalidemailwarning");
				} else {
					otherPerson = Repository.getInstance().getData().getPersonByEmail(email);
					if (otherPerson != null) {
						return I18nSupport.getString("person.message.duplicateemailwarning");
					} else {
						// A password must be non-empty and equal to its confirmation.
						if (password.length() == 0) {
							return I18nSupport.getString("person.message.passwordlengthquestion");
						} else {
							if (!password.equals(confirmPassword)) {
								return I18nSupport.getString("person.message.mismatchpasswordwarning");
							} else {
								return null;
							}
						}
					}
				}
			}
		}
	}
	
	private Representation buildPage(Collection<Person> people, String status) {
		
		Map dataModel = new HashMap();
		dataModel.put("people", people);
		dataModel.put("status", status);
		dataModel.put("request", getRequest());
		// activeCount and licensedCount let the page show how close the active count is to the
		// license limit.
		dataModel.put("activeCount", Repository.getInstance().getData().getPeopleActive().size());
		dataModel.put("licensedCount", PersonTable.getLicensedUserCount());
		
		return TemplateRepresentationUtil.createRepresentation("people.html", dataModel);
	}
	
	private static Person getCurrentPerson(Request request) {
		
		// The identifier is the HTTP Basic username, already checked by PasswordVerifier before
		// this resource is reached.
		String identifier = request.getChallengeResponse().getIdentifier();
		Person person = Repository.getInstance().getData().getPersonByUsername(identifier);
		
		return person;
	}
}
