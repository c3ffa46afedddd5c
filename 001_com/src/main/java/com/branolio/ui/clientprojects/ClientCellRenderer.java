/*
 * Renders client and business list entries on one reused panel, with a name label on the left and
 * a working-project count on the right. Each call first resets colours, font and tooltip from the
 * list. It then fills in the text and icon by entry type, and finally applies the selection
 * colours. A client shows its name, attention line and deposit-balance tooltip. A business shows
 * the summed working-project count of all its clients. The same panel is returned for every cell,
 * so anything set for one row must be reset for the next.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.IconFactory;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

class ClientCellRenderer implements ListCellRenderer {

    /**
     * Active and inactive clients share one artwork; the inactive icon is drawn at 40% opacity.
     */
    final static Icon activeIcon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-person-20dp.svg", 20);
    final static Icon inactiveIcon = IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-person-20dp.svg", 20, 0.4f);
    final static Icon businessIcon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-people-20dp.svg", 20);
    private JPanel panel;
    private JLabel nameLabel = new JLabel();
    private JLabel countLabel = new JLabel();

    public ClientCellRenderer() {
        panel = new JPanel();
        panel.setOpaque(true);
        // Columns are a 5px left gap, the name, a growing gap that pushes the count right, the
        // count, and a 10px right margin.
        panel.setLayout(new FormLayout("5px, left:pref, 4dlu:grow, right:pref, 10px", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        panel.add(nameLabel, cc.xy(2, 1));
        panel.add(countLabel, cc.xy(4, 1));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // On a null value the panel is returned untouched, still showing whatever the previous
        // cell set.
        if (value != null) {
        	countLabel.setForeground(list.getForeground());
        	nameLabel.setForeground(list.getForeground());
        	panel.setBackground(list.getBackground());
        	nameLabel.setFont(list.getFont());
        	// Only client rows set a tooltip, so clearing it here keeps a business row from
        	// showing a client's balance.
        	panel.setToolTipText(null);

            int count = 0;
            if (value instanceof Client) {
                Client client = (Client) value;
                count = client.getWorkingProjects().size();
                // The HTML label puts the name on the first line and the attention text, in normal
                // weight, on the second.
                nameLabel.setText("<html>" + client.getName() + "<br><span style='font-weight:normal'>" + client.getAttention());
                MoneyBag balance = client.getDepositsBalance();
                panel.setToolTipText(I18nSupport.getStringWithColon("deposits.balance") + " " + balance.toString());
                if (client.isActive())
                    nameLabel.setIcon(activeIcon);
                else {
                    nameLabel.setIcon(inactiveIcon);
                    // This dimmed colour only lasts if the row is unselected, because the
                    // selection block below overwrites the name colour.
                    nameLabel.setForeground(UIManager.getColor("textInactiveText"));
                }
            } else if (value instanceof Business) {
                Business business = (Business) value;
                count = countProjects(business);
                nameLabel.setText("<html>" + I18nSupport.getString("client.all"));
                nameLabel.setIcon(businessIcon);
            }

            // This runs after the type-specific styling so that selection colours win, even for an
            // inactive client.
            if (isSelected) {
                nameLabel.setForeground(list.getSelectionForeground());
                countLabel.setForeground(list.getSelectionForeground());
                panel.setBackground(list.getSelectionBackground());
            }

            countLabel.setText("<html><span style='font-weight:normal'>" + count);
            // A zero count hides the label; a client with no working projects shows only its name.
            countLabel.setVisible(count != 0);
        }

        return panel;
    }

    /**
     * Sums the working projects of every client; clients with 2 and 3 give 5, and a business with
     * no clients gives 0, which hides the count.
     */
    private static int countProjects(Business business) {
        int totalWorkingProjects = 0;
        for (Client client : business.getClients()) {
            totalWorkingProjects += client.getWorkingProjects().size();
        }
        return totalWorkingProjects;
    }

}
