package com.branolio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a synchronization: the journal changes to apply, and the errors and warnings the
 * other side met.
 */
public class JournalChangesResult {

    private JournalChanges journalChanges;

    private List<String> errors = new ArrayList<String>();

    private List<String> warnings = new ArrayList<String>();

    public JournalChanges getJournalChanges() {
        return journalChanges;
    }

    public void setJournalChanges(JournalChanges journalChanges) {
        this.journalChanges = journalChanges;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    /**
     * @return the errors, one a line.
     */
    public String getErrorsAsString() {
        return String.join("\n", errors);
    }
}
