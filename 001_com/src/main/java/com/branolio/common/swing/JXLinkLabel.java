/*
 * A label rendered as underlined HTML in the look and feel's link colour, showing a hand cursor
 * and, when built from an Action, running it on click. Disabled labels switch to the disabled
 * label colour and swallow all mouse events. With auto-resize on, each resize truncates the
 * displayed text with an ellipsis to fit the width, while linkText and the tool tip keep the full
 * text.
 */
package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A component that looks and acts like a link (label).
 * 
 */
public class JXLinkLabel extends JLabel {

	private ComponentListener autoResizeListener;

	protected String linkText;
	
	private final static Color LINK_COLOR = Color.BLUE;

	private static MouseListener HAND_CURSOR_LISTENER = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	};

	public JXLinkLabel() {
		this("");
	}

	public JXLinkLabel(String linkName) {
		setText(linkName);
		addMouseListener(HAND_CURSOR_LISTENER);
		updateLinkColor();
		setAutoResize(false);
	}

	private void updateLinkColor() {
		Color linkColor;

		if (isEnabled()) {
			linkColor = UIManager.getColor("Component.linkColor");

			if (linkColor == null) {
				linkColor = LINK_COLOR;
			}

			super.setForeground(linkColor);
		}
		else {
			super.setForeground(UIManager.getColor("Label.disabledForeground"));
		}
	}

	@Override
	public void setForeground(Color fg) {
		updateLinkColor();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		updateLinkColor();
	}

	public JXLinkLabel(final Action action) {
		this();
		setText(action.getValue(Action.NAME).toString());
		setToolTipText(action.getValue(Action.SHORT_DESCRIPTION).toString());
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The action receives a null event; NAME and SHORT_DESCRIPTION must be set, or the
				// constructor throws on toString.
				action.actionPerformed(null);
			}
		});
	}

	public void setAutoResize(boolean autoResize) {
		if (autoResize) {
			if (autoResizeListener == null) {
				autoResizeListener = new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						fitText(linkText);
					}
				};
			}
			this.addComponentListener(autoResizeListener);
		}
		else {
			if (autoResizeListener != null) {
				this.removeComponentListener(autoResizeListener);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateLinkColor();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (isEnabled()) {
			super.processMouseEvent(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 
	 * The text is shown underlined and also used as the tool tip.
	 */
	@Override
	public void setText(String name) {
		linkText = name;
		super.setText("<html><u>" + linkText + "</u></html>");
		setToolTipText(linkText);
	}

	private void fitText(String text) {
		String finaltxt = text;
		// Any call with shortened text adds the ellipsis; the recursion drops one character per
		// step until the text fits or one character remains, e.g. Download, Downloa..., Downlo...
		// and so on.
		if (!text.equals(linkText)) {
			finaltxt += "...";
		}
		if (getFontMetrics(getFont()).stringWidth(finaltxt) > getSize().width && text.length() != 1) {
			fitText(text.substring(0, +text.length() - 1));
		}
		else {
			super.setText("<html><u>" + finaltxt + "</u></html>");
		}
	}
}
