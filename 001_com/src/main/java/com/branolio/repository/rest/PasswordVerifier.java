/*
 * Checks HTTP Basic credentials against stored people: an active person found by username gets
 * valid or invalid from the password hash check, while an unknown or inactive username yields
 * unknown.
 */
package com.branolio.repository.rest;

import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.ui.invitation.PasswordHasher;

import org.restlet.security.SecretVerifier;

public class PasswordVerifier extends SecretVerifier {

	@Override
	public int verify(String identifier, char[] secret) {
		
		Person person = Repository.getInstance().getData().getPersonByUsername(identifier);
		if (person != null && person.getActive()) {
			
			if (PasswordHasher.verifyPassword(secret, person.getPassword())) {
				
				return RESULT_VALID;
			}
			else {
				
				return RESULT_INVALID;
			}
		}
		
		return RESULT_UNKNOWN;
	}
}
