/*
 * Edits the tags of several tasks at once using the tri-state check boxes that TagsDialog builds,
 * one per tag name. The constructor sets each box to selected, unselected or mixed according to
 * how many of the tasks carry that tag. On confirmation, isInputValid rebuilds every task's tag
 * list from the boxes and rejects the input if any result would exceed 255 characters.
 * doInputAction then rebuilds the same lists, sorts them, and persists only the tasks whose tags
 * actually changed.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.TagsDialog;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog to edit tags of several tasks
 * 
 */
public class TagsEditDialog extends TagsDialog {

    /**
     * The list of tasks being edited is read both by validation and by saving.
     */
    private List<Task> tasks;
    /**
     * This DAO access is used only in doInputAction, to persist each changed task.
     */
    private DAOAccess daoAccess;

    /**
     * @param parent the parent frame
     * @param allTags the tags to show
     * @param tasks the tasks to edit
     * @param daoAccess access used to persist the tasks
     */
    public TagsEditDialog(Frame parent, List<String> allTags, List<Task> tasks,
            DAOAccess daoAccess) {
        super(parent, allTags);
        this.daoAccess = daoAccess;
        this.tasks = tasks;

        // Default states (1 = selected, 0 = not selected, 2 = mixed)
        for (String tagName : allTags) {
            // Counts how many tasks carry the tag. With three tasks, a count of 3 gives selected,
            // 0 gives unselected, and 1 or 2 gives mixed. With an empty task list every box ends
            // up selected, because 0 equals the list size.
            int ones = 0;
            for (Task task : tasks) {
                if (task.getTags().contains(tagName))
                    ones += 1;
            }
            // A box is expected to exist for every name in allTags.
            TristateCheckBox box = tagBoxes.get(tagName);
            if (ones == tasks.size())
                box.setState(TristateCheckBox.STATE_SELECTED);
            else if (ones == 0)
                box.setState(TristateCheckBox.STATE_UNSELECTED);
            else
                box.setState(TristateCheckBox.STATE_MIXED);
        }

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    @Override
    protected boolean isInputValid() {
        // Check tags length for each task
        for (Task task : tasks) {
            Tags oldTags = task.getTags();
            List<String> newTags = new ArrayList<String>();
            // Selected adds the tag, unselected drops it, and mixed keeps whatever each task
            // had.
            for (String tagName : tagBoxes.keySet()) {
                TristateCheckBox box = tagBoxes.get(tagName);
                if (box.getState() == TristateCheckBox.STATE_SELECTED)
                    newTags.add(tagName);
                else if (box.getState() == TristateCheckBox.STATE_MIXED && oldTags.contains(tagName))
                    newTags.add(tagName);
            }
            // The limit applies to the string form of the rebuilt tags. A length of 260, for
            // example, reports 255 as the limit and 5 as the excess. The first task over the limit
            // stops validation, and no task is changed.
            int charLength = Tags.valueOf(newTags).toString().length();
            if (charLength > 255) {
                JOptionPane.showMessageDialog(
                        this,
                        I18nSupport.getStringWithFormat(
                                "common.message.characterslimitexceeded", new Object[] { I18nSupport
                                        .getString("tags"), 255,
                                charLength - 255 }),
                        getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void doInputAction() {
        for (Task task : tasks) {
            Tags oldTags = task.getTags();
            List<String> newTags = new ArrayList<String>();
            for (String tagName : tagBoxes.keySet()) {
                TristateCheckBox box = tagBoxes.get(tagName);
                if (box.getState() == TristateCheckBox.STATE_SELECTED)
                    newTags.add(tagName);
                else if (box.getState() == TristateCheckBox.STATE_MIXED && oldTags.contains(tagName))
                    newTags.add(tagName);
            }
            // Update and persist tasks whose tags changed
            Collections.sort(newTags);
            // Sorting fixes the stored order of tag names, whatever the key order of tagBoxes.
            Tags newTagsSet = Tags.valueOf(newTags);
            // A task whose rebuilt tags equal its old tags keeps its update date and is not
            // written.
            if (!newTagsSet.equals(oldTags)) {
                task.setTags(newTagsSet);
                task.setUpdated(new Date());
                // Each changed task is persisted separately, after its tags and update time have
                // been set.
                daoAccess.getTaskDAO().persist(task);
            }
        }
    }

}
