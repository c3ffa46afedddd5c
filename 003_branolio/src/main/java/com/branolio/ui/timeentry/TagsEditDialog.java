/*
 * Modal editor for the tags of one or more time entries, showing one tri-state checkbox per known
 * tag plus a link for adding a new tag. Each box starts selected, unselected or mixed depending on
 * how many of the entries carry that tag. On confirm, every entry's tag list is rebuilt from the
 * boxes, with mixed boxes leaving each entry's own choice as it was, and only entries whose tags
 * changed are stamped and persisted. A static block copies the JIDE tri-state checkbox UI defaults
 * into the global defaults once, when the class loads.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Tags;
import com.branolio.data.TimeEntry;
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

public class TagsEditDialog extends BaseDialog
{
    private JXLinkLabel newTagLink;
    private JPanel tagPanel;
    /**
     * Keyed by tag text, so each tag has at most one box; addTagBox relies on this to reuse boxes.
     */
    private Map<String, TristateCheckBox> tagBoxes;
    private List<TimeEntry> entries;
    private DAOAccess access;

    public TagsEditDialog(Frame parent, List<String> tags, List<TimeEntry> entries, DAOAccess access)
    {
        super(parent, I18nSupport.getString("tags.action.edit"), true);
        this.access = access;
        this.entries = entries;
        tagBoxes = new HashMap<String, TristateCheckBox>();
        // Relies on tagPanel and newTagLink, which are only assigned in createContentPanel, so the
        // content panel must already exist when this runs.
        refreshTags(tags);

        for (String tag : tags)
        {
            int tagCount = 0;
            for (TimeEntry entry : entries)
                if (entry.getTags().contains(tag))
                    tagCount++;

            // 1 = selected, 0 = not selected, 2 = mixed
            TristateCheckBox box = tagBoxes.get(tag);
            // For example, with three entries of which two carry a tag, tagCount is 2, which is
            // neither 3 nor 0, so the box shows mixed.
            if (tagCount == entries.size())
                box.setState(TristateCheckBox.STATE_SELECTED);
            else if (tagCount == 0)
                box.setState(TristateCheckBox.STATE_UNSELECTED);
            else
                box.setState(TristateCheckBox.STATE_MIXED);
        }

        okButton.setText(I18nSupport.getString("common.action.done"));
    }

    public void refreshTags(List<String> tags)
    {
        // removeAll also drops newTagLink. Each addTagBox re-appends it, and the final remove and
        // add keep it last even when the tag list is empty.
        tagBoxes.clear();
        tagPanel.removeAll();

        // Sorts a copy so the caller's list keeps its order while the boxes appear alphabetically.
        List<String> sortedTags = new ArrayList<String>(tags);
        Collections.sort(sortedTags);

        for (String tag : sortedTags)
            addTagBox(tag);

        tagPanel.remove(newTagLink);
        tagPanel.add(newTagLink);
    }

    private TristateCheckBox addTagBox(String title)
    {
        TristateCheckBox box = tagBoxes.get(title);
        // A duplicate title returns the existing box unchanged instead of adding a second one.
        if (box != null)
            return box;
        box = new TristateCheckBox(title);
        tagBoxes.put(title, box);
        tagPanel.add(box);

        tagPanel.remove(newTagLink); // move to last
        tagPanel.add(newTagLink);

        return box;
    }

    protected JComponent createContentPanel()
    {
        newTagLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
        newTagLink.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                String result = JOptionPane.showInputDialog(TagsEditDialog.this, null, I18nSupport
                        .getString("tags.action.new"), JOptionPane.PLAIN_MESSAGE);
                // Null means the input dialog was cancelled. A name that already has a box just
                // selects that box, and pack resizes the dialog to fit a new row.
                if (result != null)
                {
                    TristateCheckBox box = addTagBox(result);
                    box.setSelected(true);
                    pack();
                }
            }
        });

        tagPanel = new JPanel();
        tagPanel.setLayout(new BoxLayout(tagPanel, BoxLayout.Y_AXIS));
        tagPanel.add(newTagLink);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", // columns
                "top:pref")); // rows
        CellConstraints cc = new CellConstraints();
        contentPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.tags")), cc.xy(1, 1));
        contentPanel.add(tagPanel, cc.xy(3, 1));

        return contentPanel;
    }

    /**
     * For each entry, selected boxes add the tag, mixed boxes keep it only if the entry already
     * had it, and unselected boxes drop it. For example, with entry A tagged travel, entry B
     * without it and travel left mixed, A keeps travel and B stays without.
     */
    protected void doInputAction()
    {
        for (TimeEntry timeEntry : entries)
        {
            Tags tags = timeEntry.getTags();
            List<String> strings = new ArrayList<String>();
            for (String tag : tagBoxes.keySet())
            {
                TristateCheckBox box = tagBoxes.get(tag);
                if (box.getState() == TristateCheckBox.STATE_SELECTED)
                    strings.add(tag);
                else if ((box.getState() == TristateCheckBox.STATE_MIXED) && (tags.contains(tag)))
                    strings.add(tag);
            }
            // Sorted because the HashMap key order is not defined, so the same set of tags always
            // gives the same list order.
            Collections.sort(strings);
            Tags newTags = Tags.valueOf(strings);

            // Entries whose rebuilt tags equal their current ones are skipped, so they keep their
            // update time and are not persisted again.
            if (!newTags.equals(tags))
            {
                timeEntry.setTags(newTags);
                timeEntry.setUpdated(new Date());
                access.getTimeEntryDAO().persist(timeEntry);
            }
        }
    }

    /**
     * Runs once when the class loads, before any dialog creates a TristateCheckBox. A throwaway
     * UIDefaults receives the JIDE extension for the current look and feel, and the checkbox icon
     * and the two mixed-state client property entries are copied from it into the global UIManager
     * defaults.
     */
    static
    {
        UIDefaults d = new UIDefaults();
        LookAndFeelFactory.installJideExtension(d, UIManager.getLookAndFeel(), 0);
        Icon icon = d.getIcon("TristateCheckBox.icon");
        UIManager.getDefaults().put("TristateCheckBox.icon", icon);
        UIManager.getDefaults().put("TristateCheckBox.setMixed.clientProperty",
                d.get("TristateCheckBox.setMixed.clientProperty"));
        UIManager.getDefaults().put("TristateCheckBox.clearMixed.clientProperty",
                d.get("TristateCheckBox.clearMixed.clientProperty"));
    }
}
