/*
 * Base for wizard pages that choose an import file. The page cannot continue until getFile returns
 * a file, and parsed records are filtered by the current user's right to create them.
 * validatePermissions checks each record against the repository's current person through
 * Permissions.isAllowedToCreate and keeps those that pass. It also builds a status text naming the
 * projects, tasks and expense categories behind any refusals.
 */
package com.branolio.ui.thirdparty;

import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Permissions;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.netbeans.spi.wizard.WizardPage;

public abstract class AbstractWizardPageLocateFile extends WizardPage {

    /**
     * A non-null result is the text the wizard shows as the reason the page cannot continue; null
     * lets it continue.
     */
    protected String validateContents(Component component, Object event) {
        if (getFile() == null) {
            return I18nSupport.getString("common.action.import.locatefile.warning");
        }

        return null;
    }

    /**
     * Get the file.
     * 
     * @return The file, or {@code null} if the file path is invalid.
     */
    protected abstract File getFile();

    /**
     * Check if the current logged user has permission over the given records.
     * 
     * @param records The records.
     * @param message The message to add any validation messages.
     * 
     * @return A List of valid records.
     */
    protected List validatePermissions(List records, StringBuffer message) {
        // The sets drop duplicate names, so ten records refused because of one project list that
        // project once.
        Set projectNames = new HashSet();
        Set taskNames = new HashSet();
        Set expenseCategoryNames = new HashSet();

        List validRecords = new ArrayList();
        List invalidRecords = new ArrayList();
        for (Iterator it = records.iterator(); it.hasNext();) {
            // Each record must be a BaseObject, or the cast throws ClassCastException; both
            // subclasses catch it and report it as a parse failure.
            BaseObject o = (BaseObject) it.next();

            Permissions.ValidationResult result = Permissions.isAllowedToCreate(Repository.getInstance().getPerson(), o);
            if (result.isValid()) {
                validRecords.add(o);
            } else {
                invalidRecords.add(o);

                // The result may name the object behind a refusal; only projects, tasks and
                // expense categories are listed.
                if (result.getObject() != null) {
                    if (result.getObject() instanceof Project) {
                        Project p = (Project) result.getObject();
                        // Projects read as client > project and tasks as client > project > task.
                        projectNames.add(p.getClient().getName() + " > " + p.getName()); // NOI18N
                    }

                    if (result.getObject() instanceof Task) {
                        Task t = (Task) result.getObject();
                        taskNames.add(t.getProject().getClient().getName() + " > " + t.getProject().getName() + " > " + t.getName());
                    }

                    if (result.getObject() instanceof ExpenseCategory) {
                        expenseCategoryNames.add((((ExpenseCategory) result.getObject()).getName()));
                    }
                }
            }
        }

        // The count covers every parsed record, allowed or not.
        message.append(I18nSupport.getStringWithFormat("common.action.import.message.parsesuccessful", new Object[] {records.size()})); // NOI18N
        // Example: 4 records with 4 refused gives zeroallowed, 1 refused gives onenotallowed, and
        // 3 refused gives morenotallowed with 3. A single record that is refused also gives
        // zeroallowed, because the zero-allowed test comes first.
        if (invalidRecords.size() > 0) {
            // there're invalid records
            message.append(" "); // NOI18N
            // The wording depends on how many records were allowed and how many were not.
            if (validRecords.size() == 0) {
                message.append(I18nSupport.getString("common.action.import.message.zeroallowed"));
            } else if (invalidRecords.size() == 1) {
                message.append(I18nSupport.getString("common.action.import.message.onenotallowed"));
            } else if (invalidRecords.size() > 1) {
                message.append(I18nSupport.getStringWithFormat("common.action.import.message.morenotallowed", new Integer[] {invalidRecords.size()}));
            }
        }

        if (!projectNames.isEmpty()) {
            List l = new ArrayList(projectNames);
            // Sorting the Strings by their natural, case-sensitive order gives a stable
            // alphabetical list.
            Collections.sort(l);

            message.append("\n\n");
            message.append(I18nSupport.getStringWithFormat("common.action.import.message.missingprojects", new String[] {StringUtils.join(l, "\n")}));
        }

        if (!taskNames.isEmpty()) {
            List l = new ArrayList(taskNames);
            Collections.sort(l);

            message.append("\n\n");
            message.append(I18nSupport.getStringWithFormat("common.action.import.message.missingtasks", new String[] {StringUtils.join(l, "\n")})); // NOI18N
        }

        if (!expenseCategoryNames.isEmpty()) {
            List l = new ArrayList(expenseCategoryNames);
            Collections.sort(l);

            message.append("\n\n");
            message.append(
                    I18nSupport.getStringWithFormat("common.action.import.message.missingexpensecategories", new String[] {StringUtils.join(l, "\n")})); // NOI18N
        }

        // Refused records are dropped from the result and only reported in the message.
        return validRecords;
    }
}
