package com.branolio.data;

import com.branolio.common.crypto.CryptoUtil;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Repository for password reset token records.
 */
public class PasswordResetTokenRepository {

    /**
     * Password reset token records by token code.
     */
    private static Map<String, PasswordResetToken> tokens = new HashMap<String, PasswordResetToken>();

    /**
     * Token lifetime default in minutes.
     */
    private static final int DEFAULT_TOKEN_LIFETIME = 15;

    /**
     * Token lifetime in minutes.
     */
    private static int tokenLifetime = DEFAULT_TOKEN_LIFETIME;

    /**
     * Set lifetime for tokens in minutes.
     *
     * @param tokenLifetime minutes that token is valid for
     */
    public static void setTokenLifetime(int tokenLifetime) {
        // Applies only to tokens created after this call.
        PasswordResetTokenRepository.tokenLifetime = tokenLifetime;
    }

    /**
     * Get lifetime for tokens in minutes.
     *
     * @return minutes that tokens are valid for
     */
    public static int getTokenLifetime() {
        return tokenLifetime;
    }

    /**
     * Create a password reset token record and return it.
     * <p>
     * Does not add the record to the repository.
     *
     * @param person person being reset
     * @return password reset token record
     */
    public synchronized static PasswordResetToken createToken(Person person) {
        // Expired records are purged first, so the uniqueness check below only compares against
        // live tokens and an expired code can be issued again.
        removeExpiredTokens();
        // Create a random unique token.
        String code = CryptoUtil.generateToken();
        // Regenerate until no stored record uses the code. Only tokens already passed to addToken
        // are checked, because this method does not store what it returns.
        while (tokens.get(code) != null) {
            code = CryptoUtil.generateToken();
        }
        // Set expiry date for the token.
        ZonedDateTime now = ZonedDateTime.now();
        // The lifetime is read when the token is created, so a later setTokenLifetime call does
        // not change existing tokens. With the default of 15, a token created at 10:00 expires at
        // 10:15.
        Date expiryDate = Date.from(now.plusMinutes(tokenLifetime).toInstant());
        return new PasswordResetToken(code, person.getUuid(), expiryDate);
    }

    /**
     * Add a password reset token record to the repository.
     *
     * @param token password reset token record to put
     */
    public synchronized static void addToken(PasswordResetToken token) {
        removeExpiredTokens();
        // Remove any existing password reset tokens for a person.
        PasswordResetToken[] entries = tokens.values().toArray(new PasswordResetToken[0]);
        for (PasswordResetToken entry : entries) {
            if (entry.getPersonUuid().equals(token.getPersonUuid())) {
                tokens.remove(entry.getCode());
            }
        }
        // Put the new token only after the person's older tokens are gone, so it is never removed
        // by the loop above.
        tokens.put(token.getCode(), token);
    }

    /**
     * Remove a password reset token record from the repository.
     *
     * @param token password reset token record to remove
     */
    public synchronized static void removeToken(PasswordResetToken token) {
        removeExpiredTokens();
        // Remove token from the repository.
        tokens.remove(token.getCode());
        // Invalidate the token anyhow.
        token.setExpiryDate(new Date());
    }

    /**
     * Get a password reset token record from the repository.
     *
     * @param code password reset token code
     * @return password reset token record
     */
    public synchronized static PasswordResetToken getToken(String code) {
        removeExpiredTokens();
        return tokens.get(code);
    }

    /**
     * Remove expired password reset token records from the repository.
     */
    private static void removeExpiredTokens() {
        // A snapshot is used for the same reason as in addToken: entries are removed while
        // looping.
        PasswordResetToken[] entries = tokens.values().toArray(new PasswordResetToken[0]);
        for (PasswordResetToken entry : entries) {
            if (entry.isExpired()) {
                tokens.remove(entry.getCode());
            }
        }
    }
}
