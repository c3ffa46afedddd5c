/*
 * Edits the tags of several trips at once, with one tristate box per tag from the TagsDialog
 * parent. The constructor sets each box from how many trips carry its tag. isInputValid rebuilds
 * each trip's tag list from the box states and rejects the edit when any resulting tag string
 * exceeds 255 characters. doInputAction applies the same rebuild, sorted, and persists only trips
 * whose tags changed.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.TagsDialog;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class TripTagsDialog extends TagsDialog {
   private List<Trip> trips;
   private DAOAccess daoAccess;

   public TripTagsDialog(Frame frame, List<String> tags, List<Trip> trips, DAOAccess daoAccess) {
      super(frame, tags);
      this.daoAccess = daoAccess;
      this.trips = trips;
      Iterator<String> tagIterator = tags.iterator();

      while (tagIterator.hasNext()) {
         String tag = tagIterator.next();
         int count = 0;

         Trip trip;
         // Counts the trips that carry the tag; the update clause runs after each body, so trip is
         // already assigned when it is read. For example, 3 trips with 2 carrying the tag give 2,
         // which sets the box to mixed.
         for (Iterator<Trip> tripIterator = trips.iterator(); tripIterator.hasNext(); count = trip.getTags().contains(tag) ? ++count : count) {
            trip = tripIterator.next();
         }

         // 1: every trip has the tag, 0: none has it, 2: only some have it
         TristateCheckBox box = this.tagBoxes.get(tag);
         // With an empty trip list, count and size are both 0, so every box starts selected.
         if (count == trips.size()) {
            box.setState(TristateCheckBox.STATE_SELECTED);
         } else if (count == 0) {
            box.setState(TristateCheckBox.STATE_UNSELECTED);
         } else {
            box.setState(TristateCheckBox.STATE_MIXED);
         }
      }

      // Replaces the parent's OK label with the done label.
      this.okButton.setText(I18nSupport.getString("common.action.done"));
   }

   /**
    * Each do-while pass rebuilds one trip's tags and the loop continues while the string fits. The
    * first trip over 255 characters ends it with an error giving the limit and the overflow; for
    * example, 260 characters reports 5 over. An empty trip list is valid.
    */
   protected boolean isInputValid() {
      Iterator<Trip> tripIterator = this.trips.iterator();

      while (true) {
         Tags selectedTags;
         int size;
         do {
            if (!tripIterator.hasNext()) {
               return true;
            }

            Trip trip = tripIterator.next();
            selectedTags = trip.getTags();
            List tags = new ArrayList();
            // Only tags that have a box are kept, so a trip tag without a box would be dropped
            // from the rebuilt list.
            Iterator<String> tagIterator = this.tagBoxes.keySet().iterator();

            while (tagIterator.hasNext()) {
               String tag = tagIterator.next();
               TristateCheckBox box = this.tagBoxes.get(tag);
               // Selected puts the tag on every trip, mixed keeps it only where it already was,
               // and unselected removes it.
               if (box.getState() == TristateCheckBox.STATE_SELECTED) {
                  tags.add(tag);
               } else if (box.getState() == TristateCheckBox.STATE_MIXED && selectedTags.contains(tag)) {
                  tags.add(tag);
               }
            }

            String tagsString = Tags.valueOf(tags).toString();
            size = tagsString.length();
         } while (size <= 255);

         JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("common.message.characterslimitexceeded", new Object[]{I18nSupport.getString("tags"), 255, size - 255}), this.getTitle(), JOptionPane.ERROR_MESSAGE);
         return false;
      }
   }

   protected void doInputAction() {
      Iterator<Trip> tripIterator = this.trips.iterator();

      while (tripIterator.hasNext()) {
         Trip trip = tripIterator.next();
         Tags selectedTags = trip.getTags();
         List tags = new ArrayList();
         Iterator<String> tagIterator = this.tagBoxes.keySet().iterator();

         while (tagIterator.hasNext()) {
            String tag = tagIterator.next();
            TristateCheckBox box = this.tagBoxes.get(tag);
            if (box.getState() == TristateCheckBox.STATE_SELECTED) {
               tags.add(tag);
            } else if (box.getState() == TristateCheckBox.STATE_MIXED && selectedTags.contains(tag)) {
               tags.add(tag);
            }
         }

         // Sorted so the new value has a fixed tag order before it is compared and stored.
         Collections.sort(tags);
         Tags newTags = Tags.valueOf(tags);
         // A trip whose rebuilt tags equal its current ones is left alone, which keeps its updated
         // time unchanged.
         if (!newTags.equals(selectedTags)) {
            trip.setTags(newTags);
            trip.setUpdated(new Date());
            // Each changed trip is persisted on its own, right after its updated time is set.
            this.daoAccess.getTripDAO().persist(trip);
         }
      }

   }
}
