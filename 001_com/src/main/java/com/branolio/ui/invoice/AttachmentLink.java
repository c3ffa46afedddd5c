/*
 * Shows a mail body part as a clickable link label whose text is the part's file name and whose
 * tooltip adds a human-readable size. setPart stores the part and measures its byte size, and
 * updateDisplay, rerun by both setters, rebuilds text, tooltip and icon from that state. A click
 * opens the part through the desktop from a temporary file, or, when withMenu is set, shows a
 * popup offering open and rename. Rename writes the new name back into the part itself.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.SpacerIcon;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.TriangleIcon;
import com.branolio.common.system.DesktopHelper;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.mail.BodyPart;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.io.output.NullOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentLink extends JXLinkLabel {

    static Logger log = LoggerFactory.getLogger(AttachmentLink.class.getName());

    private BodyPart part;

    /**
     * Measured once in setPart; rename reuses it for the tooltip instead of measuring again.
     */
    private long size;

    private boolean withMenu;

    public AttachmentLink() {
        this(null);
    }

    public AttachmentLink(BodyPart part) {
        setPart(part);
        setHorizontalTextPosition(SwingConstants.LEFT);
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                // With the menu off a click opens at once; with it on, the popup appears at the
                // click point inside the clicked component.
                if (withMenu) {
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(new AbstractAction(I18nSupport.getString("common.action.open")) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            openAttachment();
                        }
                    });
                    menu.add(new AbstractAction(I18nSupport.getStringWithEllipsis("common.action.rename")) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            renameAttachment();
                        }
                    });
                    menu.show((Component) event.getSource(), event.getX(), event.getY());
                } else {
                    openAttachment();
                }
            }

            private void openAttachment() {
                try {
                    // The suffix carries linkText, so the temporary name ends with it; the stream
                    // is copied in full before the file is handed to the desktop.
                    File file = File.createTempFile("branolio-", "-" + linkText);
                    try (InputStream in = AttachmentLink.this.part.getInputStream();
                            FileOutputStream out = new FileOutputStream(file)) {
                        IOUtils.copy(in, out);
                    }
                    // Deletion waits for JVM exit, since the external application opened next may
                    // still be reading the file.
                    file.deleteOnExit();
                    DesktopHelper.openFile(file);
                } catch (Exception ex) {
                    log.warn("Failed to open the attachment", ex);
                }
            }

            private void renameAttachment() {
                Object answer = JOptionPane.showInputDialog(SwingUtils.findDialog(AttachmentLink.this), null,
                        I18nSupport.getString("common.action.rename"), JOptionPane.PLAIN_MESSAGE, null, null, linkText);
                // showInputDialog returns null on cancel, leaving part and label untouched.
                if (answer != null) {
                    try {
                        // The part is renamed first, so if setFileName throws, the label keeps its
                        // old text and stays in step with the part.
                        AttachmentLink.this.part.setFileName(answer.toString());
                        setText(answer.toString());
                        setToolTipText(answer.toString() + " - " + formatSize(size));
                    } catch (Exception ex) {
                        log.warn("Failed to rename the attachment", ex);
                    }
                }
            }
        });
    }

    public void setPart(BodyPart part) {
        this.part = part;
        size = 0;
        if (part != null) {
            try {
                // Counts the bytes writeTo produces by streaming them into a discarding stream, so
                // the size is that of the part's written, encoded form; on failure it stays 0 and
                // the tooltip reads 0 B.
                CountingOutputStream counter = new CountingOutputStream(new NullOutputStream());
                part.writeTo(counter);
                size = counter.getByteCount();
            } catch (Exception ex) {
                log.warn("Failed to get the size of the attachment", ex);
            }
        }
        updateDisplay();
    }

    public BodyPart getPart() {
        return part;
    }

    public void setWithMenu(boolean withMenu) {
        this.withMenu = withMenu;
        updateDisplay();
    }

    public boolean isWithMenu() {
        return withMenu;
    }

    private void updateDisplay() {
        if (part != null) {
            try {
                setText(part.getFileName());
            } catch (Exception ex) {
                setText("???");
            }
            setToolTipText(linkText + " - " + formatSize(size));
        } else {
            setText("");
        }
        // The spacer, built with the triangle's arguments, takes its place when there is no menu.
        if (withMenu && part != null) {
            setIcon(new TriangleIcon(5, 3));
        } else {
            setIcon(new SpacerIcon(5, 3));
        }
    }

    /**
     * Decimal units with one decimal place; e.g. 1,234,567 bytes passes the B and kB tests,
     * becomes 1234 after one integer division by 1000, and prints 1.2 MB.
     */
    private static String formatSize(long bytes) {
        String prefix = (bytes < 0 ? "-" : "");
        // Long.MIN_VALUE has no positive counterpart, so it maps to Long.MAX_VALUE; the sign comes
        // from prefix.
        long absValue = (bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes));
        if (absValue < 1000) {
            return bytes + " B";
        } else if (absValue < 999950) {
            return String.format("%s%.1f kB", prefix, absValue / 1e3);
        } else if ((absValue /= 1000) < 999950) {
            return String.format("%s%.1f MB", prefix, absValue / 1e3);
        } else if ((absValue /= 1000) < 999950) {
            return String.format("%s%.1f GB", prefix, absValue / 1e3);
        } else if ((absValue /= 1000) < 999950) {
            return String.format("%s%.1f TB", prefix, absValue / 1e3);
        } else if ((absValue /= 1000) < 999950) {
            return String.format("%s%.1f PB", prefix, absValue / 1e3);
        } else {
            // After four divisions absValue counts terabytes, so dividing by 1e6 yields exabytes.
            return String.format("%s%.1f EB", prefix, absValue / 1e6);
        }
    }
}
