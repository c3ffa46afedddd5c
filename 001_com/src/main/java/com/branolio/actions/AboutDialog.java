/*
 * Shows an About window with two tabs, one with a description beside a logo and one with credits,
 * and turns the OK button into a log export command. The tab content and the button row come from
 * the overridden create methods. The constructor then fills the text areas those methods built,
 * relabels both buttons and enables export only when log files exist. The close button is the root
 * pane default, so Enter dismisses the dialog.
 */
package com.branolio.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.log.Log4jHelper;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays basic info about the application.
 */
class AboutDialog extends OkCancelDialog {

    /**
     * Loaded once per class through the system class loader, so every instance shares the same
     * icon.
     */
    private static final Icon logoIcon = IconFactory.getInstance().loadCachedIcon(
        ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/branolio-logo-64.png"));

    /**
     * The constructor reads these right after super(...), so they must already be built by then
     * through createContentPanel. Adding an initializer such as = null would run after super(...)
     * returns and erase them.
     */
    private ReadOnlyTextArea aboutArea;
    private ReadOnlyTextArea creditsArea;

    /**
     * Public constructor.
     *
     * @param owner parent frame
     * @param title dialog title
     * @param description dialog description
     * @param credits credits text
     */
    public AboutDialog(Frame owner, String title, String description, String credits) {
        super(owner, title, true);
        setResizable(false);

        // set buttons
        okButton.setText(I18nSupport.getStringWithEllipsis("application.action.exportlog"));
        cancelButton.setText(I18nSupport.getString("common.action.close"));
        // With Close as the default button, Enter closes the dialog rather than starting a log
        // export.
        getRootPane().setDefaultButton(cancelButton);

        // set description
        aboutArea.setText(description);
        creditsArea.setText(credits);
        // Puts the caret back at the start so the credits are shown from their first line.
        creditsArea.setCaretPosition(0);

        // With no log files there is nothing to export, so the relabelled OK button stays
        // disabled.
        okButton.setEnabled(!Log4jHelper.getLogFiles().isEmpty());
    }

    /**
     * Left empty because the only OK behaviour here is the log export in okHandler.
     */
    @Override
    protected void doInputAction() {
        // no need
    }

    @Override
    protected JComponent createButtonsPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        // Order follows the superclass setting. When cancel belongs on the right, the row reads
        // export, 5 px gap, close; otherwise close comes first. The FlowLayout has zero gaps, so
        // the strut is the only spacing.
        if (getCancelButtonPosition() == SwingConstants.RIGHT) {
            buttonPanel.add(okButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(cancelButton);
        } else {
            buttonPanel.add(cancelButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(okButton);
        }
        return buttonPanel;
    }

    @Override
    protected void okHandler() {
        // Runs whenever the relabelled OK button is pressed, passing this dialog to the export
        // call.
        Log4jHelper.exportLog(this);
    }

    @Override
    protected JComponent createContentPanel() {
        TransparentTabbedPane tabPanel = new TransparentTabbedPane();
        // Tab order is About first, then Credits.
        tabPanel.addTab(I18nSupport.getString("help.action.about.about"), createAboutPanel());
        tabPanel.addTab(I18nSupport.getString("help.action.about.credits"), createCreditsPanel());
        return tabPanel;
    }

    private JPanel createAboutPanel() {
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout());

        // logo icon panel
        JLabel label = new JLabel(logoIcon);
        // Top alignment keeps the logo level with the first line of text, and the 10 px right
        // border separates them.
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

        // create description area
        aboutArea = new ReadOnlyTextArea();
        // Columns and rows only set the preferred size; the text itself arrives later from the
        // constructor.
        aboutArea.setColumns(55);
        aboutArea.setRows(10);

        contentPanel.add(label, BorderLayout.WEST);
        contentPanel.add(aboutArea, BorderLayout.CENTER);

        return contentPanel;
    }

    private JPanel createCreditsPanel() {
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout());

        // create description area
        creditsArea = new ReadOnlyTextArea();
        creditsArea.setColumns(40);
        creditsArea.setRows(4);
        contentPanel.add(creditsArea, BorderLayout.CENTER);

        return contentPanel;
    }
}
