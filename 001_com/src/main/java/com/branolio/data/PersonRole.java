package com.branolio.data;

/**
 * Person role.
 */
public enum PersonRole {

    /**
     * ADMIN is the only role for which reimbursing expenses is allowed.
     */
    ADMIN(true),

    MANAGER(false),

    COWORKER(false),

    INDIVIDUAL(false);

    /**
     * Flag that indicates if it is possible to reimburse expenses for a person.
     */
    private boolean reimburseExpensesAllowed;

    /**
     * Constructor.
     *
     * @param reimburseExpensesAllowed allow to reimburse expenses for a person
     */
    PersonRole(boolean reimburseExpensesAllowed) {
        this.reimburseExpensesAllowed = reimburseExpensesAllowed;
    }

    /**
     * Is it possible to reimburse expenses for a person with this role.
     *
     * @return true if reimbursing expenses is allowed
     */
    public boolean isReimburseExpensesAllowed() {
        return reimburseExpensesAllowed;
    }

}
