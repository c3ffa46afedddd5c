/*
 * Shows a read-only HTML table with one row per attempted email send and lets the user open a
 * preview of each sent message. addEmailRow builds a row and passes it to appendHtml, which
 * creates the table on the first call, appends inside it afterwards, and then reapplies the
 * look-and-feel text font. Sent messages are kept in a map keyed by message ID. That ID is written
 * into the row's link, so the hyperlink listener can find the message again when the link is
 * clicked.
 */
package com.branolio.ui.invoice;

import com.branolio.util.dialogs.SwingUtils;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.TextComponentSupport;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

@SuppressWarnings("serial")
class EmailStatusPane extends JTextPane {

   /**
    * Filled by addEmailRow and read by the hyperlink listener; nothing here removes entries.
    */
   private Map<String, MimeMessage> sentMessages = new HashMap<String, MimeMessage>();

   public EmailStatusPane() {
      setEditable(false);
      setContentType("text/html");

      this.addHyperlinkListener(new HyperlinkListener() {

         @Override
         public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
               Element sourceElement = e.getSourceElement();
               if (sourceElement != null) {
                  AttributeSet currentAttributes = sourceElement.getAttributes();
                  // Only anchors carry the message ID, so activating any other element does
                  // nothing.
                  AttributeSet attribute = (AttributeSet) currentAttributes.getAttribute(HTML.Tag.A);
                  if (attribute != null) {
                     JDialog owner = (JDialog)SwingUtils.findDialog(EmailStatusPane.this);
                     String messageId = attribute.getAttribute(HTML.Attribute.ID).toString();
                     MimeMessage message = sentMessages.get(messageId);
                     try {
                        EmailPreviewDialog dialog = new EmailPreviewDialog(owner, message);
                        dialog.pack();
                        dialog.setLocationRelativeTo(owner);
                        dialog.setVisible(true);
                     } catch(Exception ex) {
                        UIManager.getLookAndFeel().provideErrorFeedback(EmailStatusPane.this);
                     }
                  }
               }
            }
         }
      });

      TextComponentSupport.install(this);
   }

   public void addEmailRow(int count, String name, String subject, MimeMessage message) {
      String status;
      String id = null;
      if (message != null) {
         status = I18nSupport.getString("invoices.action.email.status.sent");
         try {
            // If getMessageID throws, id stays null and the row is written without a link,
            // although it still shows the sent status.
            id = message.getMessageID();
            sentMessages.put(id, message);
         } catch(Exception ex) {
         }
      }
      else {
         status = I18nSupport.getString("invoices.action.email.status.failed");
      }

      // Name and subject are escaped so that characters such as < or & show as text instead of
      // breaking the row markup.
      name = escapeHtml(name);
      subject = escapeHtml(subject);
      String contents = null;
      if (id != null) {
         contents =
            "<tr style='padding: 2px;'>" +
               "<td style='text-align: right;'>" + count + ".</td>" +
               "<td><a href='' id='" + id + "'>" + name + "</a></td>" +
               "<td>" + subject + "</td>" +
               "<td style='text-align: left;'>" + status + "</td>" +
            "</tr>";
      }
      else {
         contents =
            "<tr style='padding: 2px;'>" +
               "<td style='text-align: right;'>" + count + ".</td>" +
               "<td>" + name + "</td>" +
               "<td>" + subject + "</td>" +
               "<td style='text-align: left;'>" + status + "</td>" +
            "</tr>";
      }
      appendHtml(contents);
   }

   public void appendHtml(String html) {
      HTMLDocument doc = (HTMLDocument)getStyledDocument();
      // HTMLDocument.getElement finds an element by its id attribute, so this locates the table
      // created below with id 'body', not the body tag; later rows are inserted before the end of
      // that table.
      Element body = doc.getElement("body");
      if (body == null) {
         setText("<body><table id='body'>" + html + "</table></body>");
      }
      else {
         try {
            doc.insertBeforeEnd(body, html);
         } catch (Exception e) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
         }
      }
      // Runs after every append so that new rows also get the text-area font.
      applyFont(this, UIManager.getFont("TextArea.font"));
   }

   private static String escapeHtml(String text) {
      if (text == null) {
         return null;
      }
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
   }

   public static void applyFont(JTextPane pane, Font font) {
      MutableAttributeSet attr = pane.getInputAttributes();
      StyleConstants.setFontFamily(attr, font.getFamily());
      StyleConstants.setFontSize(attr, font.getSize());
      StyleConstants.setItalic(attr, (font.getStyle() & Font.ITALIC) != 0);
      StyleConstants.setBold(attr, (font.getStyle() & Font.BOLD) != 0);

      StyledDocument doc = pane.getStyledDocument();
      // The length plus one also covers the document's trailing character, so the attributes reach
      // the very end of the text.
      doc.setCharacterAttributes(0, doc.getLength() + 1, attr, false);
  }
}
