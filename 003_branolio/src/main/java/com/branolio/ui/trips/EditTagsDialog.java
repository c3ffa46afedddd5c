/*
 * Lets the user set tags on several trips at once, with one tri-state check box per known tag. The
 * constructor builds a box for each tag, sorted by name. It sets a box checked when every trip has
 * the tag, clear when none has it, and mixed otherwise; a link appends further tags the user types
 * in. On confirm, doInputAction turns each box's state into a tag list for each trip and persists
 * only the trips whose tags changed. The checkBoxes map, keyed by tag text, is the state that both
 * steps read.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class EditTagsDialog extends BaseDialog {

  private JXLinkLabel newTagLink;
  private JPanel tagsPanel;
  /**
   * Keyed by tag text, so a tag entered twice reuses its existing box instead of adding a second
   * one.
   */
  private Map<String, TristateCheckBox> checkBoxes;
  private List<Trip> trips;
  private DAOAccess daoAccess;

  public EditTagsDialog(Frame parent, List<String> allTags, List<Trip> trips, DAOAccess daoAccess) {
    super(parent, I18nSupport.getString("tags.action.edit"), true);
    this.daoAccess = daoAccess;
    this.trips = trips;
    this.checkBoxes = new HashMap<String, TristateCheckBox>();
    populateTags(allTags);

    // Example: with three trips where two carry "x", count is 2, which is neither 0 nor 3, so the
    // box for "x" shows mixed. With an empty trip list, count and size are both 0, so every box
    // starts selected.
    for (String tag : allTags) {
      int count = 0;
      for (Trip trip : trips) {
        if (trip.getTags().contains(tag)) {
          count++;
        }
      }
      // The box is looked up by tag, so this relies on populateTags having made one for every
      // entry of allTags.
      TristateCheckBox checkbox = checkBoxes.get(tag);
      if (count == trips.size()) {
        checkbox.setState(TristateCheckBox.STATE_SELECTED);
      } else if (count == 0) {
        checkbox.setState(TristateCheckBox.STATE_UNSELECTED);
      } else {
        checkbox.setState(TristateCheckBox.STATE_MIXED);
      }
    }

    okButton.setText(I18nSupport.getString("common.action.done"));
  }

  /**
   * Rebuilds the panel from scratch: it drops all boxes, adds one per tag in natural String order,
   * and keeps the new-tag link as the last component.
   */
  public void populateTags(List<String> tags) {
    this.checkBoxes.clear();
    this.tagsPanel.removeAll();

    List<String> sorted = new ArrayList<String>(tags);
    // Sorting a copy leaves the caller's list in its own order.
    Collections.sort(sorted);

    for (String tag : sorted) {
      addTagCheckBox(tag);
    }
    // Removing and re-adding the link keeps it below all the boxes just added.
    this.tagsPanel.remove(newTagLink);
    this.tagsPanel.add(newTagLink);
  }

  /**
   * Returns the existing box for a known tag. Otherwise it creates a box, appends it and moves the
   * link back to the end, so new boxes always appear above the link.
   */
  private TristateCheckBox addTagCheckBox(String tag) {
    if (checkBoxes.containsKey(tag)) {
      return checkBoxes.get(tag);
    }
    TristateCheckBox checkbox = new TristateCheckBox(tag);
    checkBoxes.put(tag, checkbox);
    tagsPanel.add(checkbox);
    tagsPanel.remove(newTagLink);
    tagsPanel.add(newTagLink);
    return checkbox;
  }

  @Override
  protected JComponent createContentPanel() {
    newTagLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
    newTagLink.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // showInputDialog returns null on cancel, so nothing is added then. An empty entry is
        // accepted like any other text.
        String newTag = JOptionPane.showInputDialog(EditTagsDialog.this, null, I18nSupport.getString("tags.action.new"),
            JOptionPane.PLAIN_MESSAGE);
        if (newTag != null) {
          TristateCheckBox checkbox = addTagCheckBox(newTag);
          // A newly added tag starts checked, so confirming applies it to every trip. pack resizes
          // the dialog to fit the extra row.
          checkbox.setSelected(true);
          EditTagsDialog.this.pack();
        }
      }
    });

    tagsPanel = new JPanel();
    tagsPanel.setLayout(new BoxLayout(tagsPanel, BoxLayout.Y_AXIS));
    tagsPanel.add(newTagLink);

    JPanel panel = new JPanel();
    panel.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "top:pref"));

    CellConstraints cc = new CellConstraints();
    panel.add(new JLabel(I18nSupport.getStringWithColon("tags")), cc.xy(1, 1));
    panel.add(tagsPanel, cc.xy(3, 1));

    return panel;
  }

  @Override
  protected void doInputAction() {
    // Each trip's new list comes from the boxes: selected adds the tag, mixed keeps it only if
    // this trip already had it, and unselected drops it. Example: with "x" mixed, trip A that has
    // x keeps it and trip B that lacks it stays without it.
    for (Trip trip : trips) {
      Tags existingTags = trip.getTags();
      List<String> tags = new ArrayList<String>();
      for (String tag : checkBoxes.keySet()) {
        TristateCheckBox cb = checkBoxes.get(tag);
        if (cb.getState() == TristateCheckBox.STATE_SELECTED) {
          tags.add(tag);
        } else if (cb.getState() == TristateCheckBox.STATE_MIXED) {
          if (existingTags.contains(tag)) {
            tags.add(tag);
          }
        }
      }

      // The tags are sorted because a HashMap key set has no defined order, so the stored tags
      // come out in a stable order.
      Collections.sort(tags);
      Tags newTags = Tags.valueOf(tags);
      // Unchanged trips get no new update time and are not written, so confirming without edits
      // persists nothing.
      if (!(newTags.equals(existingTags))) {
        trip.setTags(newTags);
        trip.setUpdated(new Date());
        daoAccess.getTripDAO().persist(trip);
      }
    }
  }

  static {
    // Runs once when the class loads. It has the JIDE extension fill a private UIDefaults table
    // for the current look and feel. It then copies the tri-state icon and the two mixed-state
    // client property entries into the global UIManager defaults, so the tri-state boxes find them
    // there.
    UIDefaults def = new UIDefaults();
    LookAndFeelFactory.installJideExtension(def, UIManager.getLookAndFeel(), 0);
    Icon i = def.getIcon("TristateCheckBox.icon");

    UIManager.getDefaults().put("TristateCheckBox.icon", i);
    UIManager.getDefaults().put("TristateCheckBox.setMixed.clientProperty", def.get("TristateCheckBox.setMixed.clientProperty"));
    UIManager.getDefaults().put("TristateCheckBox.clearMixed.clientProperty", def.get("TristateCheckBox.clearMixed.clientProperty"));
  }
}
