package com.branolio.common.swing;

import com.explodingpixels.border.FocusStateMatteBorder;
import com.explodingpixels.macwidgets.BottomBarSize;
import com.explodingpixels.macwidgets.MacColorUtils;
import com.explodingpixels.painter.FocusStatePainter;
import com.explodingpixels.painter.GradientPainter;
import com.explodingpixels.painter.Painter;
import com.explodingpixels.widgets.WindowUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

/**
 * Barra de herramientas generica para la parte inferior de las ventanas,
 * con un fondo degradado que depende del foco de la ventana.
 */
public class BottomBarPanel extends JPanel {
	// visual constants //
	private static final Color focusedTopColor = new Color(0xBBBBBB);
	private static final Color focusedBottomColor = new Color(0x969696);
	private static final Color unfocusedTopColor = new Color(0xE3E3E3);
	private static final Color unfocusedBottomColor = new Color(0xCFCFCF);

	private static final Color borderHighlightColor = new Color(255, 255, 255, 110);
	private Painter<Component> backgroundPainter;

	/**
	 * Creates a bottom bar with the height of the given size.
	 */
	public BottomBarPanel(BottomBarSize size) {
		// UIManager.getBoolean gives false when "BottomBar.opaque" is not set, so the panel is
		// transparent by default.
		setOpaque(UIManager.getBoolean("BottomBar.opaque"));

		installPainter();
		installBorder();

		// set the preferred height of the bottom bar from the given size.
		int height = size.getHeight();
		// Only the height matters here. The 2 extra pixels are the two one-pixel top lines added
		// by installBorder.
		setPreferredSize(new Dimension(-1, height
				+ 2 /* add 2 pixels for the border size */));

		// automatically repaint the BottomBar when the window focus state changes.
		WindowUtils.installJComponentRepainterOnWindowFocusChanged(this);
	}

	private void installPainter() {
		GradientPainter focusedPainter = new GradientPainter(
				focusedTopColor, focusedBottomColor);
		GradientPainter unfocusedPainter = new GradientPainter(
				unfocusedTopColor, unfocusedBottomColor);
		// The darker gradient serves the first two focus states and the lighter one the third.
		setBackgroundPainter(new FocusStatePainter(focusedPainter, focusedPainter,
				unfocusedPainter));
	}

	private void installBorder() {
		// The top edge is a one-pixel line in the toolbar border colour, which follows window
		// focus, over a one-pixel white highlight at alpha 110 of 255.
		CompoundBorder border = BorderFactory.createCompoundBorder(
				new FocusStateMatteBorder(1, 0, 0, 0, MacColorUtils.LEOPARD_BORDER_COLOR,
						MacColorUtils.OS_X_UNIFIED_TOOLBAR_UNFOCUSED_BORDER_COLOR,
						this), BorderFactory.createMatteBorder(1, 0, 0, 0, borderHighlightColor));
		int INSETS = 5;
		// Five pixels of padding left and right, none above or below.
		setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, INSETS, 0, INSETS)));
	}

	/**
	 * Sets the painter that will paint the background of this BottomBar.
	 * <code>null</code> is permissible and will result in the background not
	 * being painted.
	 * 
	 * @param painter
	 *            the background painter.
	 */
	public void setBackgroundPainter(Painter<Component> painter) {
		backgroundPainter = painter;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (backgroundPainter != null) {
			// The painter works on a copy, so its settings never reach super.paintComponent. The
			// gradient stays visible only while the panel is not opaque, because an opaque panel
			// gets its background filled over it.
			Graphics2D g2 = (Graphics2D) g.create();
			backgroundPainter.paint(g2, this, getWidth(), getHeight());
			g2.dispose();
		}
		super.paintComponent(g);
	}

	/**
	 * Crea un label con la propiedad JComponent.sizeVariant en small
	 * 
	 * @return el label nuevo listo
	 */
	public static JLabel createSmallLabel() {
		JLabel label = new JLabel();
		// Only look and feels that read this client property, such as Aqua, draw the label
		// smaller; others ignore it.
		label.putClientProperty("JComponent.sizeVariant", "small");
		return label;
	}
}
