/*
 * Provides a modal dialog that lists tags as tristate checkboxes in a sorted, scrolling column,
 * with a button for adding new tags and a Done/Cancel pair. The content and button panels come
 * from overriding OkCancelDialog's factory methods; setTags and addTagBox depend on the tags panel
 * made in createContentPanel. Subclasses reach the boxes through the protected tagBoxes map. The
 * static block copies Jide's tristate checkbox UI entries into Swing's defaults when the class is
 * first initialized.
 */
package com.branolio.ui;

import com.branolio.common.I18nSupport;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public abstract class TagsDialog extends OkCancelDialog {

	static {
		// Installs the Jide extension into a throwaway UIDefaults and copies only the three
		// tristate checkbox keys, leaving other Swing defaults alone. It uses the look and feel
		// current at class initialization, and nothing here redoes it after a later switch.
		UIDefaults uiDefaults = new UIDefaults();
		LookAndFeelFactory.installJideExtension(uiDefaults, UIManager.getLookAndFeel(), 0);
		Icon tristateCheckBoxIcon = uiDefaults.getIcon("TristateCheckBox.icon");
		UIManager.getDefaults().put("TristateCheckBox.icon", tristateCheckBoxIcon);
		UIManager.getDefaults().put("TristateCheckBox.setMixed.clientProperty", uiDefaults.get("TristateCheckBox.setMixed.clientProperty"));
		UIManager.getDefaults().put("TristateCheckBox.clearMixed.clientProperty", uiDefaults.get("TristateCheckBox.clearMixed.clientProperty"));
	}

	/**
	 * Assigned only in createContentPanel, which must run before setTags or addTagBox use it.
	 */
	private JPanel tagsPanel;
	
	/**
	 * Keyed by exact tag text, so tags that differ only in case get separate boxes.
	 */
	protected Map<String, TristateCheckBox> tagBoxes = new HashMap<>();
	
	public TagsDialog(Frame owner, List<String> tags) {
		super(owner, I18nSupport.getString("tags.action.edit"), true);
		setTags(tags);
		// okButton comes from OkCancelDialog; only its label changes here.
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	/**
	 * Rebuilds every box from a sorted copy, so the caller's list keeps its order and earlier
	 * boxes are dropped along with their states. Example: [b, a, b] gives boxes a then b, and the
	 * second b reuses its box.
	 */
	public void setTags(List<String> tags) {
		tagBoxes.clear();
		tagsPanel.removeAll();
		List<String> sortedTags = new ArrayList<>(tags);
		Collections.sort(sortedTags);
		for(String tag: sortedTags) {
			addTagBox(tag);
		}
	}
	
	private TristateCheckBox addTagBox(String tag) {
		// A repeated tag gets its existing box back, so no second box is added.
		if (tagBoxes.containsKey(tag)) {
			return tagBoxes.get(tag);
		}
		TristateCheckBox box = new TristateCheckBox(tag);
		// Not opaque, so the panel's text-coloured background shows behind each box.
		box.setOpaque(false);
		tagBoxes.put(tag, box);
		tagsPanel.add(box);
		// revalidate lays out a box that is added while the dialog is already showing.
		tagsPanel.revalidate();
		return box;
	}

	@Override
	protected JComponent createContentPanel() {
		JLabel tagsLabel = new JLabel(I18nSupport.getStringWithColon("tags"));

		tagsPanel = new JPanel();
		// Opaque with the look and feel's text colour as the background behind the transparent
		// boxes.
		tagsPanel.setOpaque(true);
		tagsPanel.setBackground(UIManager.getColor("text"));
		tagsPanel.setLayout(new BoxLayout(tagsPanel, BoxLayout.Y_AXIS));
		tagsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JScrollPane tagsScrollPane = new JScrollPane(tagsPanel);
		// Each wheel notch or arrow click scrolls 30 pixels instead of the small default.
		tagsScrollPane.getVerticalScrollBar().setUnitIncrement(30);
		// The small preferred viewport is overridden by the form row below, which grows from at
		// least 200dlu; horizontal scrolling is off and vertical appears only when needed.
		tagsScrollPane.getViewport().setPreferredSize(new Dimension(100, 100));
		tagsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tagsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel contentPanel = new JPanel();
		// One growing column at least 100dlu wide. The rows are the label, a 4dlu gap, and the
		// scroll pane.
		contentPanel.setLayout(new FormLayout(
				"fill:max(100dlu;pref):grow",
				"pref, 4dlu, fill:max(200dlu;pref):grow"));
		contentPanel.add(tagsLabel, "1, 1");
		contentPanel.add(tagsScrollPane, "1, 3");
		return contentPanel;
	}

	@Override
	protected JComponent createButtonsPanel() {
		JButton newTagButton = new JButton(I18nSupport.getString("tags.action.new"));
		newTagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String tag = JOptionPane.showInputDialog(
						TagsDialog.this,
						null,
						I18nSupport.getString("tags.action.new"),
						JOptionPane.PLAIN_MESSAGE);
				// Null means the prompt was cancelled. Any other text, including an empty one,
				// becomes a checked box appended at the bottom, outside the sorted order; a tag that
				// already has a box checks that box.
				if(tag != null) {
					TristateCheckBox box = addTagBox(tag);
					box.setSelected(true);
				}
			}
		});
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayout(1, 2, 5, 0));
		// Cancel goes to the right only when getCancelButtonPosition reports RIGHT; otherwise it
		// comes before OK.
		if(getCancelButtonPosition() == SwingUtilities.RIGHT) {
			panel2.add(okButton);
			panel2.add(cancelButton);
		} else {
			panel2.add(cancelButton);
			panel2.add(okButton);
		}
		
		JPanel buttonsPanel = new JPanel();
		// The new-tag button sits at the left and the OK/Cancel pair at the right, with a growing
		// 75dlu column between them.
		buttonsPanel.setLayout(new FormLayout("left:pref, 75dlu:grow, left:pref", // columns
		"center:pref:grow")); // rows

		buttonsPanel.add(newTagButton, "1, 1");
		buttonsPanel.add(panel2, "3, 1");

		return buttonsPanel;
	}
}
