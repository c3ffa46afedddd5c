package com.branolio.data;

/**
 * Project status.
 */
public enum ProjectStatus {

    /**
     * Project is active or in other words it has started and not considered completed yet.
     */
    ACTIVE(0, true, true),

    /**
     * Project is suspended.
     */
    SUSPENDED(1, false, true),

    /**
     * Project is cancelled.
     */
    CANCELLED(2, false, false),

    /**
     * Project is finished or completed.
     */
    FINISHED(3, false, true);

    /**
     * Project status ID.
     */
    private final int id;

    /**
     * Is work on the project allowed.
     */
    private final boolean workAllowed;

    /**
     * Is invoicing for the project allowed.
     */
    private final boolean billingAllowed;

    /**
     * Constructor.
     *
     * @param id ID to use
     * @param workAllowed is work allowed
     * @param billingAllowed is invoicing allowed
     */
    ProjectStatus(int id, boolean workAllowed, boolean billingAllowed) {
        // The ids 0 to 3 are what getValue maps back to a status. Only ACTIVE allows work, and
        // only CANCELLED disallows billing.
        this.id = id;
        this.workAllowed = workAllowed;
        this.billingAllowed = billingAllowed;
    }

    /**
     * Get project status ID.
     */
    public int getId() {
        return id;
    }

    /**
     * Is work allowed for this type of project.
     *
     * @return true if work on project is allowed
     */
    public boolean isWorkAllowed() {
        return workAllowed;
    }

    /**
     * Is billing allowed for this type of project.
     *
     * @return true if invoicing for project is allowed
     */
    public boolean isBillingAllowed() {
        return billingAllowed;
    }

    /**
     * Get a project status depending on a value provided.
     *
     * @param id value to use as ID
     * @return a corresponding project status or ACTIVE for the case a value is unknown
     */
    public static ProjectStatus getValue(int id) {
        // This is a linear scan over four values. An unknown id, such as -1 or 7, falls back to
        // ACTIVE rather than failing, so an unrecognised stored value reads as an active project.
        for (ProjectStatus status : ProjectStatus.values()) {
            if (status.getId() == id) {
                return status;
            }
        }
        return ACTIVE;
    }
}
