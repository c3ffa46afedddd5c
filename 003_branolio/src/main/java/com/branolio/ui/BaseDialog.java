package com.branolio.ui;

import com.branolio.common.I18nSupport;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.lang.SystemUtils;

/**
 * BaseDialog is the base class for dialogs with OK and Cancel buttons.
 *
 */
public abstract class BaseDialog extends JDialog {
    /**
     * Read once at class load; true when the runtime name contains "OpenJDK".
     */
    private static final boolean isOpenJdk = System.getProperty("java.runtime.name").indexOf("OpenJDK") != -1;
    protected JButton cancelButton;
    protected JButton okButton;

    static {
        // Sets the default only when none is present, so a value put into UIManager before this
        // class loads wins.
        if (UIManager.get("BaseDialog.cancelButtonPosition") == null) {
            UIManager.put("BaseDialog.cancelButtonPosition", new Integer(SwingConstants.RIGHT));
        }
    }

    public BaseDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        // Runs inside the superclass constructor, so createContentPanel is called before subclass
        // field initializers and constructor bodies have run.
        initialize();
    }

    public BaseDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    /**
     * On OpenJDK the dialog is packed a second time, using the sizes from the first pass; other
     * runtimes pack once.
     */
    public void pack() {
        super.pack();
        if (isOpenJdk) {
            super.pack();
        }
    }

    /**
     * Returns where the ok/cancel buttons are located, as set in the UIManager.
     *
     * @return a SwingConstants position, such as SwingConstants.RIGHT.
     */
    protected int getCancelButtonPosition() {
        return UIManager.getInt("BaseDialog.cancelButtonPosition");
    }

    /**
     * Creates the buttons panel.
     *
     */
    protected JComponent createButtonsPanel() {

        JPanel buttonsContainer;
        JPanel result;

        buttonsContainer = new JPanel();

        // One row of two equal-width cells with a 5 px gap, so OK and Cancel always get the same
        // width.
        buttonsContainer.setLayout(new GridLayout(1, 2, 5, 0));

        // RIGHT puts Cancel in the rightmost slot; any other value puts Cancel first.
        if (getCancelButtonPosition() == SwingConstants.RIGHT) {
            buttonsContainer.add(okButton);
            buttonsContainer.add(cancelButton);
        } else {
            buttonsContainer.add(cancelButton);
            buttonsContainer.add(okButton);
        }

        // Right-aligned flow keeps the button pair at its preferred size against the right edge.
        result = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        result.add(buttonsContainer);

        return result;
    }

    private void initialize() {

        okButton = new JButton(I18nSupport.getString("common.action.ok"));
        cancelButton = new JButton(I18nSupport.getString("common.action.cancel"));

        // The buttons must exist before this call, because createButtonsPanel adds okButton and
        // cancelButton.
        installContentPanel();
        installCancelKey();

        // Enter triggers OK, which goes through okHandler.
        this.getRootPane().setDefaultButton(okButton);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                okHandler();
            }});

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelHandler();
            }});

        // Replaces the default (immediate close) handler for closing window procedure.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The window close box goes through cancelHandler, so subclass overrides also apply to it.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent arg0) {
                cancelHandler();
            }
        });
    }

    /**
     * Installs the main content pane for the dialog.
     *
     */
    protected void installContentPanel() {
        getContentPane().setLayout(new GridBagLayout());

        // The content cell takes all extra space; the button row below has zero weight and only
        // stretches horizontally.
        getContentPane().add(createContentPanel(),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END,
                        GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));

        getContentPane().add(createButtonsPanel(),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END,
                        GridBagConstraints.HORIZONTAL, new Insets(7, 7, 7, 7), 0, 0));
    }

    private void installCancelKey() {

        InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = this.getRootPane().getActionMap();

        if (SystemUtils.IS_OS_MAC_OSX) {
        // On Mac OS X the menu-shortcut W also cancels; both keystrokes fire on key release.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true), "CANCEL_ACTION_KEY");
        }
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "CANCEL_ACTION_KEY");
        am.put("CANCEL_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // Clicks the real button, showing it pressed for 200 ms, so the action reaches
                // cancelHandler through the button's listener.
                cancelButton.doClick(200);
            }
        });
    }

    /**
     * Cancel button handler.
     *
     */
    protected void cancelHandler() {
        dispose();
    }

    /**
     * OK button handler.
     *
     */
    protected void okHandler() {
        // The dialog stays open when validation fails; doInputAction runs only on valid input.
        if (isInputValid()) {
            doInputAction();
            dispose();
        }
    }

    /**
     * Subclasses have to implement and define if this dialog has a valid state (values in UI components)
     * to begin the input action
     * @return true - validation procedure succeeded, false otherwise.
     */
    protected boolean isInputValid() {
    	return true;
    }

    /**
     * Subclasses have to override this method in order to pass the values from the UI components to the
     * external input action reference.
     *
     * This method is invoked after isInputValid() has been invoked succesfully;
     */
    protected abstract void doInputAction();

    /**
     * Creates the main panel component for its subclasses.
     *
     * @return JComponent
     */
    protected abstract JComponent createContentPanel();
}
