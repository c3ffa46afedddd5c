/*
 * Panel that combines a tag text field with an Add button whose popup lists the known tags.
 * Choosing a tag appends it to the field through addTag, and a small grey hint sits underneath.
 * The tag list is read once in the constructor, so neither the popup nor the button's enabled
 * state follows later changes to it. setTags and getTags delegate to the field.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Tags;
import com.jidesoft.swing.JidePopupMenu;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TagsPanel extends JPanel {
	// ui
	private TagsField tagsField;
	private JButton addButton;
	
	// constructor
	public TagsPanel(List<String> allTags) {
		tagsField = new TagsField();
		
		final JidePopupMenu popupMenu = new JidePopupMenu();
		for (final String tag : allTags) {
			JMenuItem menuItem = new JMenuItem(tag);
			menuItem.addActionListener((e) -> tagsField.addTag(tag));
			popupMenu.add(menuItem);
		}
		addButton = new JButton(I18nSupport.getString("common.action.add"), new TriangleIcon(5, 3)); 
		addButton.setFocusable(false);
		addButton.setHorizontalTextPosition(SwingConstants.LEFT);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Right-aligns the popup under the button. A button 80 wide and a popup 120 wide
				// give x = -40, so both right edges line up, and y equal to the button height puts
				// the popup just below it.
				final int x = addButton.getWidth() - popupMenu.getPreferredSize().width;
				final int y = addButton.getHeight();
				popupMenu.show(addButton, x, y);
			}
		});		
		// With no known tags the popup would be empty, so the button starts disabled.
		addButton.setEnabled(!allTags.isEmpty());
		
		JLabel descLabel = new JLabel(I18nSupport.getString("tags.description"));
		descLabel.setForeground(Color.GRAY);
		Font f = descLabel.getFont();
		// One point smaller than the label's default font.
		descLabel.setFont(f.deriveFont((float) (f.getSize() - 1)));
		
		// layout
		setLayout(new GridBagLayout());
		
		// The field takes all extra width, and the hint in the row below spans both columns.
		add(tagsField,
			new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 5), 0, 0));
		
		add(addButton,
			new GridBagConstraints(
				1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 0, 0));
		
		add(descLabel,
			new GridBagConstraints(
				0, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 0), 0, 0));		
	}
	
	public void setTags(Tags tags) {
		tagsField.setTags(tags);
	}
	
	public Tags getTags() {
		return tagsField.getTags();
	}
	
	public LimitedTextField getTagsField() {
		return tagsField;
	}
}
