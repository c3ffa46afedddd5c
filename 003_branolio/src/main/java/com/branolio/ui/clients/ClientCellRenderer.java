/*
 * Renders each entry of a client list as a panel holding a name label on the left and an
 * unfinished-project count on the right. The same panel and two labels are reused for every row,
 * so each call resets colours, font, tooltip and icon before filling them from the value. A Client
 * row shows its name and attention text, its own unfinished-project count, and a deposits-balance
 * tooltip. A Business row shows the "all clients" text with the count summed over all its clients.
 * Icon variants are built once, in static fields, from two images.
 */
package com.branolio.ui.clients;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.CenteredIcon;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.WhiteningFilter;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class ClientCellRenderer implements ListCellRenderer {

	/**
	 * Loaded through the system class loader, so the image must be on the application classpath.
	 * The variants below read this field, and static initializers run in textual order, so it has
	 * to stay declared first.
	 */
	static final ImageIcon clientIcon = IconCache.getInstance().loadIcon(
			ClassLoader.getSystemClassLoader().getResource(
					"com/branolio/ui/images/client-16.png"));

	/**
	 * Copy of the client image passed through WhiteningFilter. It is used only for selected rows
	 * whose selection foreground is white.
	 */
	static final ImageIcon grayClientIcon = new ImageIcon(Toolkit
			.getDefaultToolkit().createImage(
					new FilteredImageSource(clientIcon.getImage().getSource(),
							new WhiteningFilter())));

	/**
	 * Rotated copy of the client image, shown for inactive clients in unselected rows.
	 */
	static final ImageIcon highlightClientIcon = new ImageIcon(
			IconCache.rotateImage(clientIcon.getImage(), true));

	static final Icon scaledClientIcon = new CenteredIcon(clientIcon, 24, 16);

	static final Icon scaledGrayClientIcon = new CenteredIcon(grayClientIcon,
			24, 16);

	static final Icon scaledHighlightClientIcon = new CenteredIcon(
			highlightClientIcon, 24, 16);

	static final ImageIcon businessIcon = IconCache.getInstance().loadIcon(
			ClassLoader.getSystemClassLoader().getResource(
					"com/branolio/ui/images/clients-16.png"));

	static final ImageIcon grayBusinessIcon = new ImageIcon(Toolkit
			.getDefaultToolkit().createImage(
					new FilteredImageSource(businessIcon.getImage().getSource(),
							new WhiteningFilter())));

	private JPanel panel;

	private JLabel nameLabel = new JLabel();

	private JLabel countLabel = new JLabel();

	public ClientCellRenderer() {
		super();
		this.panel = new JPanel();
		this.panel.setOpaque(true);

		// Columns are a 5px margin, the name, a growing gap that pushes the count to the right,
		// the count, and a 10px margin. The single row is centred vertically.
		this.panel
				.setLayout(new FormLayout(
						"5px, left:pref, 4dlu:grow, right:pref, 10px",
						"center:pref:grow"));
		CellConstraints cc = new CellConstraints();
		this.panel.add(nameLabel, cc.xy(2, 1));
		this.panel.add(countLabel, cc.xy(4, 1));
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// For a null value the shared panel is returned without being updated.
		if (value != null) {
			if (isSelected) {
				nameLabel.setForeground(list.getSelectionForeground());
				countLabel.setForeground(list.getSelectionForeground());
				panel.setBackground(list.getSelectionBackground());
			} else {
				// In unselected rows the count is always gray, whatever the list foreground is.
				this.countLabel.setForeground(Color.GRAY);
				this.nameLabel.setForeground(list.getForeground());
				panel.setBackground(list.getBackground());
			}

			this.nameLabel.setFont(list.getFont());
			// The tooltip is cleared on every call because the panel is shared across rows. Only
			// the Client branch sets it again, so Business rows show no tooltip.
			this.panel.setToolTipText(null);
			int count = 0;

			if (value instanceof Client) {
				Client client = (Client) value;
				count = client.getUnfinishedProjects().size();
				// The name is bold on the first line, and the attention text sits on a second line
				// in normal weight.
				this.nameLabel.setText("<html><b>" + client.getName()
						+ "</b><br><span style='font-weight:normal'>"
						+ client.getAttention());
				MoneyBag balance = client.getDepositsBalance();
				this.panel
						.setToolTipText(I18nSupport.getStringWithColon("deposits.balance") + " "
								+ balance.toString());

				if (isSelected) {
					// A selection foreground equal to Color.WHITE picks the filtered icon. Any
					// other selection colour keeps the plain icon.
					if (list.getSelectionForeground().equals(Color.WHITE)) {
						nameLabel.setIcon(scaledGrayClientIcon);
					} else {
						nameLabel.setIcon(scaledClientIcon);
					}

					if (!client.isActive()) {
						nameLabel.setBackground(Color.GRAY);
					}

				} else {
					// These colours override the list foreground set above. Active clients get the
					// plain icon and dark gray text; inactive clients get the rotated icon and
					// gray text.
					if (client.isActive()) {
						nameLabel.setIcon(scaledClientIcon);
						nameLabel.setForeground(Color.DARK_GRAY);
					} else {
						nameLabel.setIcon(scaledHighlightClientIcon);
						nameLabel.setForeground(Color.GRAY);
					}
				}
			} else if (value instanceof Business) {
				count = countUnfinishedProjects((Business) value);

				this.nameLabel.setText("<html><b>"
						+ I18nSupport.getString("client.all"));

				if (isSelected) {
					if (list.getSelectionForeground().equals(Color.WHITE)) {
						nameLabel.setIcon(grayBusinessIcon);
					} else {
						nameLabel.setIcon(businessIcon);
					}

				} else {
					nameLabel.setIcon(businessIcon);
					nameLabel.setForeground(Color.DARK_GRAY);
				}
			}

			// The count is hidden when it is zero. For example, a client with no unfinished
			// projects shows only its name.
			this.countLabel.setText("<html><span style='font-weight:normal'>"
					+ count);
			this.countLabel.setVisible(count != 0);
		}

		return this.panel;
	}

	/**
	 * Adds up getUnfinishedProjects().size() over every client of the business. A business with no
	 * clients gives 0.
	 */
	private static int countUnfinishedProjects(Business model) {
		int count = 0;
		for (Client client : model.getClients()) {
			count += client.getUnfinishedProjects().size();
		}
		return count;
	}

}
