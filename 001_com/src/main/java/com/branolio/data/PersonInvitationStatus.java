package com.branolio.data;

/**
 * Person invitation status.
 */
public enum PersonInvitationStatus {

    /**
     * Person invitation is pending
     */
    PENDING,

    /**
     * Person invitation is accepted by the recipient.
     */
    ACCEPTED,

    /**
     * Person invitation is cancelled or revoked.
     */
    REVOKED
}
