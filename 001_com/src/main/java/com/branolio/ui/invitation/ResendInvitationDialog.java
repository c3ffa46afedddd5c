/*
 * Shows a small dialog that resends a person's invitation email on a background thread and reports
 * progress in a busy status label. Making the dialog visible starts the send. The worker thread
 * posts each status change back to the Swing event thread with invokeLater: first a "sending"
 * message, then either "done" or a failure message. The done flag, changed only by updateStatus,
 * controls both the close button and closeHandler, so close requests are ignored while the send is
 * running.
 */
package com.branolio.ui.invitation;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.SpacerIcon;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.PersonInvitation;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ResendInvitationDialog extends StandardDialog {

  private PersonInvitation invitation;

  private BusyIconLabel statusLabel;
  private JButton closeButton;

  /**
   * Stays false until updateStatus reports a finished send, whether it succeeded or failed;
   * closeHandler checks it.
   */
  private boolean done;

  public ResendInvitationDialog(Dialog parent, PersonInvitation invitation) {
    super(parent, I18nSupport.getString("person.invitation.action.resend"), true);

    this.invitation = invitation;

    done = false;

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createContentPanel(), BorderLayout.CENTER);

    // Must follow createContentPanel, which is what creates closeButton; before that call the
    // field is still null.
    getRootPane().setDefaultButton(closeButton);
  }

  private JComponent createContentPanel() {
    statusLabel = new BusyIconLabel();
    statusLabel.setIcon(new SpacerIcon());
    statusLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

    closeButton = new JButton(I18nSupport.getString("common.action.close"));
    closeButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        closeHandler();
      }

    });

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    panel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(14, 7, 7, 23), 0, 0));
    panel.add(closeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(7, 7, 7, 7), 0, 0));

    return panel;
  }

  @Override
  protected void closeHandler() {
    // Close requests that arrive before the send has finished are silently dropped rather than
    // queued.
    if (done)
      super.closeHandler();
  }

  @Override
  public void setVisible(boolean visible) {
    // Each call with true starts a fresh send thread before the superclass shows the dialog; calls
    // with false only hide it.
    if (visible) {
      sendInvitation();
    }

    super.setVisible(visible);
  }

  private void sendInvitation() {
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              // Queued before the email call begins, and invokeLater runs tasks in the order they
              // were posted, so this sending text always appears before the done or failed text.
              String status = I18nSupport.getStringWithFormat("person.invitation.action.send.status.sending", new Object[]{invitation.getEmail()});
              updateStatus(status, false);
            }

          });

          // Runs on the worker thread, which leaves the event thread free to animate the busy
          // label; any Exception thrown here is caught below.
          InvitationDialog.sendInvitationEmail(invitation);

          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              String status = I18nSupport.getStringWithFormat("person.invitation.action.send.status.sending", new Object[]{invitation.getEmail()});
              status += " ";
              status += I18nSupport.getString("person.invitation.action.send.status.done");
              updateStatus(status, true);
            }

          });

        } catch (final Exception e) {
          // A failure also counts as completed, so the label stops and closing becomes possible;
          // the failure text includes the exception message.
          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              String status = I18nSupport.getStringWithFormat("person.invitation.action.send.status.sending", new Object[]{invitation.getEmail()});
              status += " ";
              status += I18nSupport.getStringWithFormat("person.invitation.action.send.status.failed", new Object[]{e.getMessage()});

              updateStatus(status, true);
            }

          });
        }
      }

    }).start();
  }

  /**
   * Must run on the event thread. When actionCompleted is false, the spinner starts and close is
   * disabled; when it is true, both are reversed. The dialog is re-packed and re-centred on its
   * parent because the status text changes length.
   */
  private void updateStatus(String status, boolean actionCompleted) {
    statusLabel.setText(status);

    if (actionCompleted)
      statusLabel.stop();
    else
      statusLabel.start();

    closeButton.setEnabled(actionCompleted);

    done = actionCompleted;

    pack();
    setLocationRelativeTo(getParent());
  }

}
