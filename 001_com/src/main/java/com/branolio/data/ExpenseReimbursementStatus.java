/*
 * Reimbursement states, each with a numeric id. getValue scans values() for a matching id and
 * returns SUBMITTED for any id with no match, e.g. getValue(9).
 */
package com.branolio.data;

public enum ExpenseReimbursementStatus {

    SUBMITTED(0),
    REVIEWED(1),
    REJECTED(2),
    APPROVED(3),
    PAID(4);

    private final int id;

    ExpenseReimbursementStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ExpenseReimbursementStatus getValue(int id) {
        for (ExpenseReimbursementStatus s : values()) {
            if (s.getId() == id) {
                return s;
            }
        }
        return SUBMITTED;
    }

}
