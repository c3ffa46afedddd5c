package com.branolio.license;

import java.time.Instant;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class License {
	private static final DateTime CUTOFF_DATE = new DateTime(2011, 2, 28, 0, 0, 0, 0);

	/**
	 * License owner.
	 */
	private String owner;

	/**
	 * License owner organization.
	 */
	private String organization;

	/**
	 * Lisense subsciption interval (for trial is not existent).
	 */
	private Interval subscriptionInterval;

	/**
	 * Lisense validity interval (for unlimited is not existent).
	 */
	private Interval validityInterval;

	/**
	 * License plan: "1" standalone, "2" server.
	 */
	private String plan = "1";

	/**
	 * Number of users the license allows.
	 */
	private int seats = 1;

	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *            License owner
	 * @param organization
	 *            License owner organization
	 * @param subscriptionInterval
	 *            Interval of valid subscription (null if tryal).
	 * @param validityInterval
	 *            Interval of licence validity (null if unlimited).
	 */
	public License(String owner, String organization, Interval subscriptionInterval, Interval validityInterval) {
		super();
		this.owner = owner;
		this.organization = organization;
		this.subscriptionInterval = subscriptionInterval;
		this.validityInterval = validityInterval;
		if (!isActiveAt(CUTOFF_DATE.toDate())) {
			this.validityInterval = validityInterval.withEnd(CUTOFF_DATE);
		}
	}

	/**
	 * Gets the license owner.
	 * 
	 * @return License owner.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Gets the license owner organization.
	 * 
	 * @return License owner organization.
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * Is the license an trial (or not).
	 * 
	 * @return Trial or not.
	 */
	public boolean isTrial() {
		return subscriptionInterval == null;
	}

	/**
	 * Gets the subscription interval.
	 * 
	 * @return Subscription interval.
	 */
	public Interval getSubscriptionInterval() {
		return subscriptionInterval;
	}

	public boolean isValidFor(String email, Date dateTime) {
		if (isTrial()) {
			return owner.toLowerCase().equals(email.toLowerCase());
		}
		return owner.toLowerCase().equals(email.toLowerCase()) && subscriptionInterval.contains(new DateTime(dateTime));
	}

	/**
	 * Is the license an unlimited (or not).
	 * 
	 * @return unlimited or not.
	 */
	public boolean isUnlimited() {
		return validityInterval == null;
	}

	/**
	 * Gets the validity interval.
	 * 
	 * @return Validity interval.
	 */
	public Interval getValidityInterval() {
		return validityInterval;
	}

	public boolean isActiveAt(Date date) {
		if (isUnlimited()) {
			return true;
		}
		return validityInterval.getEnd().isAfter(new DateTime(date));
	}


	public License(String owner, String organization, Interval subscriptionInterval, Interval validityInterval, String plan, int seats) {
		this(owner, organization, subscriptionInterval, validityInterval);
		this.plan = plan;
		this.seats = seats;
	}

	public String getLicenseId() {
		return owner;
	}

	public String getPlan() {
		return plan;
	}

	public int getSeats() {
		return seats;
	}

	/**
	 * A license with no subscription interval: the same test as isTrial, under the name the 4.0
	 * callers use.
	 */
	public boolean isStartOpen() {
		return isTrial();
	}

	public boolean isValidFor(String email, Instant instant) {
		return isValidFor(email, Date.from(instant));
	}

	public boolean isNotExpiredAt(Instant instant) {
		return isActiveAt(Date.from(instant));
	}

	public boolean isActiveAt(Instant instant) {
		return isActiveAt(Date.from(instant));
	}

	/**
	 * The validity interval as java.time instants.
	 */
	public org.threeten.extra.Interval getEndInterval() {
		return toInstants(validityInterval);
	}

	/**
	 * The subscription interval as java.time instants.
	 */
	public org.threeten.extra.Interval getActiveInterval() {
		return toInstants(subscriptionInterval);
	}

	private static org.threeten.extra.Interval toInstants(Interval interval) {
		if (interval == null) {
			return null;
		}
		return org.threeten.extra.Interval.of(Instant.ofEpochMilli(interval.getStartMillis()), Instant.ofEpochMilli(interval.getEndMillis()));
	}

}
