/*
 * Offers three repository sources, empty, iBiz and backup, and records the one chosen in wizard
 * data under REPOSITORY_SOURCE when the page validates. The empty source starts selected. A "learn
 * more" link next to the iBiz option opens a help file, and a failure there is only logged.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SetupWizardPageRepositorySource provides a user interface to select the repository source the
 * wizard should use.
 */
public class SetupWizardPageRepositorySource extends WizardPage {

    private static Logger LOG = LoggerFactory.getLogger(SetupWizardPageRepositorySource.class.getName());
    /**
     * The wizard data key set by validateContents; the three values below are the only ones this
     * page writes under it.
     */
    public static final String REPOSITORY_SOURCE = "repository.source";
    public static final String REPOSITORY_SOURCE_IBIZ = "repository.source.ibiz";
    public static final String REPOSITORY_SOURCE_EMPTY = "repository.source.empty";
    public static final String REPOSITORY_SOURCE_BACKUP = "repository.source.backup";
    private JRadioButton emptyButton;
    private JRadioButton ibizButton;
    private JRadioButton backupButton;

    public SetupWizardPageRepositorySource() {
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.repository.select_source");
    }

    /**
     * Accepts the page on every path; since the group starts with one button selected and clicking
     * a radio button cannot clear its group, one of the three branches stores a value.
     */
    protected String validateContents(Component component, Object event) {
        if (emptyButton.isSelected()) {
            //---
            // Empty repository selected.
            putWizardData(REPOSITORY_SOURCE, REPOSITORY_SOURCE_EMPTY);
        } else if (ibizButton.isSelected()) {
            //---
            // iBiz repository requested.
            putWizardData(REPOSITORY_SOURCE, REPOSITORY_SOURCE_IBIZ);
        } else if (backupButton.isSelected()) {
            //---
            // Use repository backup requested.
            putWizardData(REPOSITORY_SOURCE, REPOSITORY_SOURCE_BACKUP);
        }
        return null;
    }

    private void buildLayout() {
        emptyButton = new JRadioButton(I18nSupport.getString("application.action.setup.repository.select_source.empty"));
        ibizButton = new JRadioButton(I18nSupport.getString("application.action.setup.repository.select_source.ibiz"));
        backupButton = new JRadioButton(I18nSupport.getString("application.action.setup.repository.select_source.backup"));

        // Grouping keeps the three choices mutually exclusive.
        ButtonGroup _buttonGroup = new ButtonGroup();
        _buttonGroup.add(emptyButton);
        _buttonGroup.add(ibizButton);
        _buttonGroup.add(backupButton);

        // Select the empty repository as default.
        emptyButton.setSelected(true);

        //---
        // Link to the help page.
        JXLinkLabel helpLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more"));
        // Clicking the link opens the iBiz help file; any failure is only logged as a warning, so
        // the wizard stays usable.
        helpLink.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                try {
                    SystemUtilities.openHelpFile("ibiz.html");
                } catch (Exception e) {
                    LOG.warn("Can't open help for iBiz", e);
                }
            }
        });
        //---
        // Adding components

        JPanel ibizPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));

        // The iBiz button and its link share one left-aligned row with a 5-pixel gap and no flow
        // padding.
        ibizPanel.add(ibizButton);
        ibizPanel.add(Box.createHorizontalStrut(5));
        ibizPanel.add(helpLink);

        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        setLayout(new GridBagLayout());

        // Rows start at 1, and the screen order is empty, backup, then iBiz, unlike the order the
        // buttons are created in.
        add(emptyButton,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 0), 0, 0));
        add(backupButton,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 5, 0), 0, 0));
        add(ibizPanel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 5, 0), 0, 0));
        // The filler box in row 4, weighted 1.0 both ways, takes the leftover space and keeps the
        // options at the top.
        add(Box.createHorizontalBox(),
                new GridBagConstraints(0, 4, 1, 5, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }
}
