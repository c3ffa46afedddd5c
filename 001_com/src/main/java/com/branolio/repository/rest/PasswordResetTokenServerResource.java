/*
 * Serves the page behind a password reset link. The token code comes from the {token} path segment
 * and is looked up in PasswordResetTokenRepository, and a missing or expired token yields a 404
 * and a page built without a token. A POST compares the two form passwords and stores a hash of
 * the new password on the token's person through the person DAO. Only after that does it remove
 * the token, so a failed save leaves the link usable.
 */
package com.branolio.repository.rest;

import com.branolio.data.PasswordResetToken;
import com.branolio.data.PasswordResetTokenRepository;
import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.www.TemplateRepresentationUtil;
import com.branolio.ui.invitation.PasswordHasher;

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

public class PasswordResetTokenServerResource extends ServerResource implements PasswordResetTokenResource {

	private static Logger logger = LoggerFactory.getLogger(PasswordResetTokenServerResource.class.getName());
	
	@Override
	@Get("html")
	public Representation retrieve() {
		
		String code = (String) getRequest().getAttributes().get("token");
		PasswordResetToken token = PasswordResetTokenRepository.getToken(code);
		
		if (token == null || token.isExpired()) {
			getResponse().setStatus(
					new Status(Status.CLIENT_ERROR_NOT_FOUND, "This token can't be used to reset a password."));
			return buildPage(null, "");
		}
		
		return buildPage(token, "");
	}
	
	@Override
	@Post
	public Representation reset(Representation entity) {

		String code = (String) getRequest().getAttributes().get("token");
		PasswordResetToken token = PasswordResetTokenRepository.getToken(code);

		if (token == null || token.isExpired()) {
			getResponse().setStatus(
					new Status(Status.CLIENT_ERROR_NOT_FOUND, "This token can't be used to reset a password."));
			return buildPage(null, "");
		}
		
		Form form = new Form(entity);
		String password = form.getFirstValue("password");
		String confirmPassword = form.getFirstValue("confirm_password");
		
		// The null checks cover form fields that were not sent at all; an empty password that
		// matches its confirmation passes.
		if (password == null || confirmPassword == null || !password.equals(confirmPassword)){
			getResponse().setStatus(
					new Status(Status.CLIENT_ERROR_BAD_REQUEST, "The passwords don't match."));
			return buildPage(token, "The passwords don't match.");
		}
		
		// The person is found by the UUID the token carries.
		Person person = Repository.getInstance().getData().getPerson(token.getPersonUuid());
		
		try {
			person.setPassword(PasswordHasher.hashPassword(password.toCharArray()));
			Repository.getInstance().getDAOAccess().getPersonDAO().persist(person);
		} catch (Exception e) {
			logger.warn("Failed to reset the password for token=" + code, e);
			getResponse().setStatus(new Status(Status.SERVER_ERROR_INTERNAL, "Failed to save the password"));
			return buildPage(token, "<p>Failed to save the password.</p>");
		}
		
		// Removed only after a successful persist, so a used link stops working while a retry
		// after a save error can still use it.
		PasswordResetTokenRepository.removeToken(token);
		
		return buildPage(token, "");
	}

	/**
	 * The template receives the token (null when it can't be used), a status message and the
	 * request.
	 */
	private Representation buildPage(PasswordResetToken token, String status) {
		
		Map dataModel = new HashMap();
		dataModel.put("token", token);
		dataModel.put("status", status);
		dataModel.put("request", getRequest());
		
		return TemplateRepresentationUtil.createRepresentation("passwordresettoken.html", dataModel);
	}
}
