/*
 * Lets the user set tags on several tasks at once with three-state check boxes, one per known tag,
 * plus a link that adds a new tag. The constructor builds the boxes and sets each one from how
 * many of the tasks already carry that tag. doInputAction then rebuilds each task's tags from the
 * box states and persists only the tasks whose tags changed.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Tags;
import com.branolio.data.Task;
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

public class TagEditDialog
extends BaseDialog
{
	private JXLinkLabel        newTagLink;
	private JPanel             tagsPanel;

	private List<Task>         tasks;
	private DAOAccess          daoAccess;

	private Map<String, TristateCheckBox> checkBoxes;
	
	static {
		UIDefaults uiDefaults = new UIDefaults();
	    LookAndFeelFactory.installJideExtension(uiDefaults, UIManager.getLookAndFeel(), 0);
		Icon threeStateCheckBoxIcon = uiDefaults.getIcon("TristateCheckBox.icon");
	        UIManager.getDefaults().put("TristateCheckBox.icon", threeStateCheckBoxIcon);
	        UIManager.getDefaults().put("TristateCheckBox.setMixed.clientProperty", uiDefaults.get("TristateCheckBox.setMixed.clientProperty"));
	        UIManager.getDefaults().put("TristateCheckBox.clearMixed.clientProperty", uiDefaults.get("TristateCheckBox.clearMixed.clientProperty"));
	}

	public TagEditDialog(Frame owner, List<String> tags, List<Task> tasks, DAOAccess daoAccess)
	{
		super(owner, I18nSupport.getString("tags.action.edit"), true);

		this.daoAccess = daoAccess;
		this.tasks = tasks;
		checkBoxes = new HashMap<String,TristateCheckBox>();
		// tagsPanel and newTagLink must already exist here, so createContentPanel has to have run
		// during superclass construction.
		refreshTagBoxes(tags);
		// states: 0 = none of the tasks has the tag, 1 = all have it, 2 = mixed
		for (String tag : tags) {
			int num = 0;
			for (Task task : tasks) {
				if (task.getTags().contains(tag)) {
					num += 1;
				}
			}
			TristateCheckBox checkBox = checkBoxes.get(tag);
			// Example: with three tasks of which two carry a tag, num is 2 and the box is mixed.
			// With an empty task list num equals the size at zero, so every box starts selected.
			if (num == tasks.size()) {
				checkBox.setState(TristateCheckBox.STATE_SELECTED);
			} else if (num == 0) {
				checkBox.setState(TristateCheckBox.STATE_UNSELECTED);
			} else {
				checkBox.setState(TristateCheckBox.STATE_MIXED);
			}
		}
		
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	public void refreshTagBoxes(List<String> tags)
	{
		checkBoxes.clear();
		tagsPanel.removeAll();
		
		List<String> allTags = new ArrayList<String>(tags);
		Collections.sort(allTags);
		for (String tag : allTags) {
			addTagBox(tag);
		}
		// removeAll also dropped the link, so it is added back here to keep it last even when the
		// tag list is empty.
		tagsPanel.remove(newTagLink);
		tagsPanel.add(newTagLink);
	}
	
	private TristateCheckBox addTagBox(String tag)
	{
		TristateCheckBox checkBox = new TristateCheckBox(tag);
		checkBoxes.put(tag, checkBox);
		tagsPanel.add(checkBox);
		// Moving the link to the end after each box keeps it below all tag boxes.
		tagsPanel.remove(newTagLink);
		tagsPanel.add(newTagLink);
		
		return checkBox;
	}

	@Override
	protected JComponent createContentPanel()
	{
		newTagLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
		newTagLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String newTag = JOptionPane.showInputDialog(TagEditDialog.this, null, I18nSupport.getString("tags.action.new"), JOptionPane.PLAIN_MESSAGE);
				if (newTag != null) {
					// Cancelling returns null and changes nothing; an existing tag reuses its box
					// instead of adding a second one, and pack resizes the dialog for the new row.
					TristateCheckBox checkBox = checkBoxes.get(newTag);
					if (checkBox == null) {
						checkBox = addTagBox(newTag);
					}
					checkBox.setSelected(true);
					pack();
				}
			}
		});

		tagsPanel = new JPanel();
		tagsPanel.setLayout(new BoxLayout(tagsPanel, BoxLayout.Y_AXIS));
		tagsPanel.add(newTagLink);

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new FormLayout(
		"right:pref, 4dlu, fill:pref", // columns
		"top:pref")); // rows
		CellConstraints cc = new CellConstraints();

		infoPanel.add(new JLabel(I18nSupport.getStringWithColon("tags")),     cc.xy (1, 1));
		infoPanel.add(tagsPanel,                                              cc.xy (3, 1));

		return infoPanel;
	}

	@Override
	protected void doInputAction()
	{
		for (Task task : tasks) {
			Tags newTags = task.getTags();
			List<String> tagsList = new ArrayList<String>();
			// Selected boxes add the tag, mixed boxes keep it only for tasks that already had it,
			// and unselected boxes drop it; a tag with no box is dropped as well. Example: a task
			// with a and b, where a is mixed, b unselected and c selected, ends with a and c.
			for (String tag : checkBoxes.keySet()) {
				TristateCheckBox checkBox = checkBoxes.get(tag);
				if (checkBox.getState() == TristateCheckBox.STATE_SELECTED) {
					tagsList.add(tag);
				} else if ((checkBox.getState() == TristateCheckBox.STATE_MIXED) && (newTags.contains(tag))) {
					tagsList.add(tag);
				}
			}
			Collections.sort(tagsList);
			newTags = Tags.valueOf(tagsList);
			if (!newTags.equals(task.getTags())) {
				task.setTags(newTags);
				task.setUpdated(new Date());
	            daoAccess.getTaskDAO().persist(task);
			}
		}
	}
	
}
