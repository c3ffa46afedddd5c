/*
 * Fixed set of quote states, each with a stable integer id. getValue maps an id back to its state
 * and returns DRAFT for any unknown id.
 */
package com.branolio.data;

public enum QuoteStatus {

    DRAFT(0),
    SENT(1),
    ACCEPTED(2),
    REJECTED(3),
    CANCELLED(4);

    private final int id;

    QuoteStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static QuoteStatus getValue(int id) {
        for (QuoteStatus value : values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return DRAFT;
    }

}
