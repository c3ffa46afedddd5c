/*
 * A tag editor that pairs a TagsField with an Add button whose popup lists every known tag, plus a
 * smaller grey hint line below. Each menu entry is an ActionMenuItem bound to the same TagsField,
 * and setTags/getTags pass straight through to it.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.data.Tags;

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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A panel to edit tags.
 */
public class TagsPanel extends JPanel {
	private TagsField tagsModel;
	private JButton addButton;

	public TagsPanel(List<String> allTags) {
		this.tagsModel = new TagsField();

		final JPopupMenu menu = new JPopupMenu();
		for (String tag : allTags) {
			menu.add(new ActionMenuItem(tag, tagsModel));
		}
		
		addButton = new JButton(I18nSupport.getString("common.action.add"), new TriangleIcon());
		// Not focusable, so clicking it does not take focus from the current component.
		addButton.setFocusable(false);
		// Puts the text to the left of the triangle icon.
		addButton.setHorizontalTextPosition(SwingConstants.LEFT);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Aligns the popup's right edge with the button's right edge, just below it; e.g.
				// a button 80 px wide and a menu 120 px wide give x = -40.
				int xpos = addButton.getWidth() - menu.getPreferredSize().width;
				int ypos = addButton.getHeight();
				menu.show(addButton, xpos, ypos);
			}
		});
		// With no known tags the popup would be empty, so the button starts disabled.
		addButton.setEnabled(!allTags.isEmpty());
		
		JLabel tr = new JLabel(I18nSupport.getString("tags.description"));
		tr.setForeground(Color.GRAY);
		Font f = tr.getFont();
		// One point smaller than the label's default font.
		tr.setFont(f.deriveFont((float) f.getSize() - 1));


		setLayout(new GridBagLayout());
		// The tags field takes all extra width; the button keeps its natural width in column 1.
		add(tagsModel, new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		add(addButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		add(tr, new GridBagConstraints(0, 1, 2, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
	}
	
	public void setTags(Tags tags) {
		tagsModel.setTags(tags);
	}

	public Tags getTags() {
		return tagsModel.getTags();
	}
}
