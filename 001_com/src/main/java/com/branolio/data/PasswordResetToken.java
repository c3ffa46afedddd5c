package com.branolio.data;

import java.util.Date;
import java.util.UUID;

/**
 * A password reset token.
 */
@SuppressWarnings("unused")
public class PasswordResetToken
{
	/**
	 * The token code.
	 */
	private String code;

	/**
	 * The person's UUID.
	 */
	private UUID personUuid;

	/**
	 * The expiry date.
	 */
	private Date expiryDate;

	/**
	 * Constructor.
	 * @param code The code.
	 * @param personUuid The person UUID.
	 * @param expiryDate The expiry date.
	 */
	public PasswordResetToken(String code, UUID personUuid, Date expiryDate)
	{
		this.code = code;
		this.personUuid = personUuid;
		// The constructor stores expiryDate as passed, without the ObjectUtil.getPureUtilDate
		// conversion the setter applies.
		this.expiryDate = expiryDate;
	}

	/**
	 * Gets the code.
	 *
	 * @return The code.
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Sets the code.
	 *
	 * @param code The code to set.
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Gets the person UUID.
	 *
	 * @return The person UUID.
	 */
	public UUID getPersonUuid()
	{
		return personUuid;
	}

	/**
	 * Sets the person UUID.
	 *
	 * @param personUuid The person UUID to set.
	 */
	public void setPersonUuid(UUID personUuid)
	{
		this.personUuid = personUuid;
	}

	/**
	 * Gets the expiry date.
	 *
	 * @return The expiry date.
	 */
	public Date getExpiryDate()
	{
		return expiryDate;
	}

	/**
	 * Sets the expiry date.
	 *
	 * @param expiryDate The expiry date to set.
	 */
	public void setExpiryDate(Date expiryDate)
	{
		this.expiryDate = ObjectUtil.getPureUtilDate(expiryDate);
	}

	/**
	 * Determines whether the token is expired.
	 *
	 * @return <code>true</code> if the token is expired; <code>false</code> otherwise.
	 */
	public boolean isExpired()
	{
		// Not expired at the exact expiry millisecond, only after it. A null expiry date throws
		// NullPointerException.
		return expiryDate.before(new Date());
	}
}
