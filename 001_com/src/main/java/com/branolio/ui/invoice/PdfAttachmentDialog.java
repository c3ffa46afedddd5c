/*
 * A modal dialog for editing a PDF attachment that is held as the "object" client property of a
 * link label. On construction the fields are filled from that attachment. When the user confirms,
 * doInputAction builds a new PdfAttachment from the fields, stores it back on the label and
 * updates the label text. populateFields dereferences the fields that createContentPanel creates,
 * so the content panel must already be built when the constructor reaches it.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class PdfAttachmentDialog extends OkCancelDialog {

	/**
	 * These fields are created in createContentPanel, filled by populateFields and read back by
	 * updateAttachment.
	 */
	private LimitedTextField nameField;
	private LimitedTextField mimeField;
	private LimitedTextField descriptionField;
	private JComboBox relationshipCombo;
	private LimitedTextField dataField;

	/**
	 * The label whose "object" property is both the input and the output of this dialog.
	 */
	private JXLinkLabel linkLabel;

	public PdfAttachmentDialog(Dialog owner, JXLinkLabel linkLabel) {
		super(owner, I18nSupport.getString("template.pdf.attachment"), true);
		this.linkLabel = linkLabel;
		// The cast requires the label's "object" property to hold a PdfAttachment.
		populateFields((PdfAttachment) linkLabel.getClientProperty("object"));
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	private void populateFields(PdfAttachment attachment) {
		nameField.setText(attachment.getName());
		mimeField.setText(attachment.getMimeType());
		descriptionField.setText(attachment.getDescription());
		// For an uneditable JComboBox, a relationship not among the five options leaves the
		// current selection unchanged.
		relationshipCombo.setSelectedItem(attachment.getRelationship());
		dataField.setText(attachment.getData());
	}

	private void updateAttachment() {
		String name = nameField.getText();
		String mime = mimeField.getText();
		String description = descriptionField.getText();
		// The combo is uneditable and non-empty, so an item is always selected here.
		String relationship = relationshipCombo.getSelectedItem().toString();
		String data = dataField.getText();

		// A new attachment object replaces the old one on the label instead of the old one being
		// changed in place.
		PdfAttachment attachment =
			new PdfAttachment(name, mime, description, relationship, data);
		linkLabel.putClientProperty("object", attachment);
		linkLabel.setText(attachment.toString());
	}

	@Override
	protected JComponent createContentPanel() {
		// Four columns: right-aligned labels, a 4dlu gap, the fields, and a growing filler.
		// Content sits in the odd rows 1 to 13, separated by gap rows, and the last row grows to
		// take leftover height.
		JPanel contentPanel = new JPanel(new FormLayout(
			"right:pref, 4dlu, pref, fill:pref:grow", // columns
			"pref, 7dlu, pref, 4dlu, pref, 7dlu, pref, 7dlu, pref, 7dlu, pref, 4dlu, pref, 7dlu, fill:pref:grow"));  // rows

		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("template.pdf.attachment.name"));
		nameField = new LimitedTextField();

		JLabel mimeLabel = new JLabel(I18nSupport.getStringWithColon("template.pdf.attachment.mime"));
		mimeField = new LimitedTextField();

		// The example list fills the MIME field with common types. It sits in row 5, just under
		// that field.
		JPanel mimePanel = createExamplesPanel(mimeField, Arrays.asList(
			"application/pdf",
			"image/png",
			"text/csv",
			"text/plain",
			"text/xml"
		));

		JLabel descriptionLabel = new JLabel(I18nSupport.getStringWithColon("template.pdf.attachment.description"));
		descriptionField = new LimitedTextField();
		descriptionField.setColumns(30);

		JLabel relationshipLabel = new JLabel(I18nSupport.getStringWithColon("template.pdf.attachment.relationship"));
		relationshipCombo = new JComboBox(new String[] {"Alternative", "Data", "Source", "Supplement", "Unspecified"});

		JLabel dataLabel = new JLabel(I18nSupport.getStringWithColon("template.pdf.attachment.data"));
		dataField = new LimitedTextField();

		ReadOnlyTextArea explanationText = new ReadOnlyTextArea();
		explanationText.setText(I18nSupport.getString("template.pdf.attachment.data.explanation"));
		// The explanation is drawn one point smaller than the default font and in gray.
		explanationText.setFont(explanationText.getFont().deriveFont(explanationText.getFont().getSize()-1f));
		explanationText.setForeground(Color.GRAY);

		CellConstraints cc = new CellConstraints();
		contentPanel.add(nameLabel, cc.xy(1, 1));
		// Spanning columns 3–4 lets a field stretch with the growing column. The relationship
		// combo occupies only column 3, so it keeps its preferred width.
		contentPanel.add(nameField, cc.xyw(3, 1, 2));
		contentPanel.add(mimeLabel, cc.xy(1, 3));
		contentPanel.add(mimeField, cc.xyw(3, 3, 2));
		contentPanel.add(mimePanel, cc.xyw(3, 5, 2));
		contentPanel.add(relationshipLabel, cc.xy(1, 7));
		contentPanel.add(relationshipCombo, cc.xy(3, 7));
		contentPanel.add(descriptionLabel, cc.xy(1, 9));
		contentPanel.add(descriptionField, cc.xyw(3, 9, 2));
		contentPanel.add(dataLabel, cc.xy(1, 11));
		contentPanel.add(dataField, cc.xyw(3, 11, 2));
		contentPanel.add(explanationText, cc.xyw(3, 13, 2));

		return contentPanel;
	}

    /**
     * Builds a row with an "Examples" link that opens a popup of values and a "Clear" link that
     * empties the field. Choosing a popup entry replaces the field text with that value. Glue with
     * horizontal weight 1 in the last cell takes up the spare width, which keeps both links at the
     * left.
     */
    private static JPanel createExamplesPanel(LimitedTextField textField, List<String> examples) {
        final JPopupMenu menu = new JPopupMenu();
        final JXLinkLabel linkLabel = new JXLinkLabel(I18nSupport.getString("template.examples"));
        linkLabel.setIcon(new TriangleIcon(5, 3));
        linkLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        linkLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The menu opens at the label's left edge, directly below it (y = label height).
				menu.show(linkLabel, 0, linkLabel.getHeight());
			}
        });

        for (String example : examples) {
        	JMenuItem menuItem = new JMenuItem(example);
        	menuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Each listener captures its own loop value, which an enhanced for variable
					// allows.
					textField.setText(example);
				}
        	});
        	menu.add(menuItem);
        }

        JXLinkLabel clearLinkLabel = new JXLinkLabel(I18nSupport.getString("common.action.clear"));
        clearLinkLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                textField.setText("");
            }
        });

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
        topPanel.add(linkLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        topPanel.add(clearLinkLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        topPanel.add(Box.createGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return topPanel;
    }

    @Override
    protected void doInputAction() {
    	// Confirming writes the edited values back to the label.
    	updateAttachment();
    }
}
