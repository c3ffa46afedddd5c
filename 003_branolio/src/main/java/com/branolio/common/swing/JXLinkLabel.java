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
 * Label to be used to display text with a link feeling. 
 * 
 */
public class JXLinkLabel extends JLabel {

	/**
	 * Hand cursor used when mouse enters this label.
	 */
	private static MouseListener HOVER_CURSOR_LISTENER = new MouseAdapter() {
		// A single listener instance is shared by every label. It keeps no state and acts only on
		// the component carried by the event.
		@Override
		public void mouseEntered(MouseEvent e) {
			// A component's cursor is shown only while the pointer is over it, so no exit handler
			// is needed to restore the default.
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	};

	/**
	 * When autoResize is true, this listener is responsible for keeping the
	 * text of this label smaller than its size.
	 */
	private ComponentListener resizeListener;

	/**
	 * The original text assigned to this label.
	 */
	private String originalText;
	
	/**
	 * Create a JXLinkLabel with built in features 
	 * to simulate links.
	 * @see #JXLinkLabel(String)
	 */
	public JXLinkLabel() {
		this("");
	}
	
	/**
	 * Create a JXLinkLabel with built in features 
	 * to simulate links. The given text is used for
	 * the label itself.
	 * <p>The features include:
	 * <ul>
	 * <li>Link feeling: hand cursor, underline and blue color.</li>
	 * <li>Disabling functionality</li>
	 * <li>Auto resize: the text size of this component is resized
	 * in case it is smaller than the text width.</li>
	 * </ul>
	 * @param text the text to be set to this label.
	 */
	public JXLinkLabel(String text) {
		// The text is set first because the auto-resize listener refits from originalText, which
		// setText stores.
		setText(text);
		addMouseListener(HOVER_CURSOR_LISTENER);
		setForeground(Color.BLUE);
		
		//disabled by default
		setAutoResize(false);
	}
	
	/**
	 * Create a JXLinkLabel with built in features 
	 * to simulate links. The text and tool tip text is taken
	 * from the given action, along with its action event.
	 * @param action action to associate with the link label.
	 */
	public JXLinkLabel(final Action action) {
		this();
		setText(action.getValue(Action.NAME).toString());
		// This replaces the tool tip that setText just set to the name. Both NAME and
		// SHORT_DESCRIPTION must be set on the action, since a missing value makes toString throw.
		setToolTipText(action.getValue(Action.SHORT_DESCRIPTION).toString());
		addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// The action receives a null event, so it must not read its ActionEvent.
				action.actionPerformed(null);
			}
			
		});
	}
	
	/**
	 * When set to true, if this label's text isn't fully visible,
	 * automatically use "..." at the end. 
	 * When set to false, prevents this label of resizing its text.
	 * @param autoResize true to auto resize this label's text
	 */
	public void setAutoResize(boolean autoResize) {
		if (autoResize) {
			if (resizeListener == null) {
				// The listener is created once and reused, so switching the feature off and on
				// registers the same instance.
				resizeListener = new ComponentAdapter() {
					
					@Override
					public void componentResized(ComponentEvent e) {
						fitText(originalText);
					}
					
				};
			}
			addComponentListener(resizeListener);
		} else {
			if (resizeListener != null) {
				// Removing the listener leaves any shortened text in place until setText is called
				// again.
				removeComponentListener(resizeListener);
			}
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (enabled) {
			// Enabling always restores the fixed blue, not any foreground set earlier.
			setForeground(Color.BLUE);
		} else {
			setForeground(UIManager.getColor("Label.disabledForeground"));
		}
	}
	
	@Override
	protected void processMouseEvent(MouseEvent e) {
		/*
		 * Allow mouse events only if component is enabled.
		 */
		if (isEnabled()) {
			// Dropping events while disabled also suppresses the hand cursor and the action click.
			super.processMouseEvent(e);
		}
	}
	
	@Override
	public void setText(String text) {
		originalText = text;
		super.setText("<html><u>"+text+"</u></html>");
		// The tool tip keeps the full text even after fitText has shortened the visible one.
		setToolTipText(originalText);
	}
	
	/**
	 * Checks recursively the given text and resizes it 
	 * depending on this label's current width.
	 * @param text text to resize.
	 */
	private void fitText(String text) {
		// Each recursive call drops one trailing character until the text plus "..." fits the
		// width. The ellipsis is only added once the text is shorter than originalText. It stops
		// at one character even if that is still too wide. super.setText is used so originalText
		// and the tool tip keep the full text.
		String copy = text;
		if (!text.equals(originalText)) {
			copy += "...";
		}
		if (getFontMetrics(getFont()).stringWidth(copy) > getSize().width
				&& (text.length() != 1)) {
			fitText(text.substring(0, text.length()-1));
		} else {
			//recursive ends, setting text and adding "..." at the end
			super.setText("<html><u>"+copy+"</u></html>");
		}
	}
	
}
