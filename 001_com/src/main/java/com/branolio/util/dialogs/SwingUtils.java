/*
 * Static Swing helpers for the dialogs. They find an owner window by walking up the component
 * tree, build label-component-label rows and inline forms from localized templates, create
 * stripped menu items, build tool bars and buttons that depend on the look-and-feel, and adjust
 * all font sizes. The template helpers take their text from I18nSupport and turn each {n}
 * placeholder into a component from the caller's array. The font adjustment keeps a static map of
 * first-seen sizes shared across calls, so each delta applies to those sizes rather than stacking.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang.StringUtils;

public class SwingUtils {
	
	private SwingUtils() {
	}
	
	/**
	 * Returns the nearest Dialog among c and its ancestors, or null when the chain ends without
	 * one.
	 */
	public static Dialog findDialog(Component c) {
		if (c == null)			
			return null;
		else if (c instanceof Dialog)
			return (Dialog) c;
		else
			return findDialog(c.getParent());
	}
	
	/**
	 * Only a Frame or Dialog ends the walk; other windows are passed through to their parent. When
	 * none is found, JOptionPane's root frame is returned, which throws HeadlessException in a
	 * headless environment.
	 */
	public static Window findWindow(Component c) throws HeadlessException {
		if (c == null)
			return JOptionPane.getRootFrame();
		else if (c instanceof Frame || c instanceof Dialog)
			return (Window) c;
		else
			return findWindow(c.getParent());
	}
	
	/**
	 * Creates a panel with a label, a component and an optional trailing label.
	 * <br>The panel looks like this:
	 * <pre>LabelText Component TrailingLabelText</pre>
	 * 
	 * @param labelText label text (optional)
	 * @param component component to place in the middle 
	 * @param trailingLabelText trailing label text (optional)
	 * @return panel with label, component and optional trailing label
	 */
	public static JPanel createLabeledField(String labelText, JComponent component, String trailingLabelText) {		
		JPanel panel = new JPanel() {
			// Propagates the enabled state to the direct children, so disabling the panel also
			// greys out its labels and component.
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				for (int i = 0; i < getComponentCount(); i++) {
					getComponent(i).setEnabled(enabled);
				}
			}
		};
		panel.setLayout(new GridBagLayout());
		
		// label identifier
		if (labelText != null) {
			panel.add(new JLabel(labelText),
				new GridBagConstraints(
					0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 5), 0, 0));
		}
		
		// component
		GridBagConstraints constr = new GridBagConstraints(
			1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 5), 0, 0);
		if (component instanceof JTextField) {
			// if component is a text field, then give it 
			// excess horizontal space
			constr.weightx = 1.0;
		}
		panel.add(component, constr);
		
		// trailing label
		if (trailingLabelText != null) {
			// The trailing column always takes extra width, and a text field in the middle shares
			// that extra width with it.
			panel.add(new JLabel(trailingLabelText), 
				new GridBagConstraints(
					2, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));
		}
		
		// stop resizing vertically
		panel.add(Box.createHorizontalGlue(), 
			new GridBagConstraints(
				0, 1, 3, 1, 1.0, 1.0,
				GridBagConstraints.EAST,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));		
		
		return panel;
	}
	
	public static JPanel createLabeledFieldFromKey(String key, JComponent component) {
		String template = I18nSupport.getString(key);
		// For the template "Pay within {0} days" this gives the label "Pay within" and the
		// trailing label "days"; the text between the braces is ignored. The template must contain
		// both '{' and '}', otherwise the substring call throws.
		String label = template.substring(0, template.indexOf('{')).trim();
		String tlabel = template.substring(template.indexOf('}') + 1).trim();
		
		if (label.length() == 0)
			label = null;
		
		if (tlabel.length() == 0)
			tlabel = null;
		
		return createLabeledField(label, component, tlabel);
	}
	
	public static JPanel createFormPanel(String key, JComponent[] componentList) {
		List<JComponent> formElements = createFormElements(I18nSupport.getString(key), componentList);
		
		// create form
		String colPatterns = StringUtils.repeat("pref, 3px, ", formElements.size()) + "4dlu:grow";
		String rowPatterns = "center:pref:grow";
		
		JPanel panel = new JPanel();
		panel.setLayout(new FormLayout(colPatterns, rowPatterns));
		
		// Places element i at column i*2+1 to skip the 3px gaps. With four elements the pattern
		// has nine columns: elements sit in 1, 3, 5 and 7, gaps in 2, 4, 6 and 8, and column 9
		// grows.
		for (int i = 0; i < formElements.size(); i++) {
			panel.add(formElements.get(i), new CellConstraints(i*2+1,1));
		}
		return panel;
	}
	
	private static List<JComponent> createFormElements(String template, JComponent[] list) {
		List<JComponent> result = new ArrayList<JComponent>();
		// Delimiters come back as tokens. "Every {0} days at {1}" yields "Every ", "{", "0", "}",
		// " days at ", "{", "1", "}", which gives a label, component 0, a label and component 1.
		// The label text keeps its surrounding spaces.
		StringTokenizer st = new StringTokenizer(template, "{}", true);
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			if (str.equals("{")) {
				// next is index into a component list
				JComponent c = list[Integer.parseInt(st.nextToken())];
				result.add(c);
				if (c instanceof AbstractButton)
					((AbstractButton) c).setBorder(null);
				st.nextToken(); // skip }
			}
			else {
				result.add(new JLabel(str));
			}
		}
		return result;
	}
	
	public static JMenuItem createMenuItem(Action a) {
		JMenuItem menuItem = new JMenuItem(a);
		// Clears the icon, accelerator and mnemonic the item took from the action, so only the
		// action's text and behaviour remain.
		menuItem.setIcon(null);
		menuItem.setAccelerator(null);
		menuItem.setMnemonic(-1);
		return menuItem;
	}
	
	public static JMenuItem createCheckBoxMenuItem(Action a, boolean selected) {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(a);
		menuItem.setIcon(null);
		menuItem.setAccelerator(null);
		menuItem.setMnemonic(-1);
		menuItem.setSelected(selected);
		return menuItem;
	}
	
	/**
	 * Creates a compact, non-floating toolbar container.
	 */
	public static JComponent createToolBar() {
		// Only the three look-and-feels named in isStandardLookAndFeel get a real JToolBar; any
		// other gets a plain transparent panel.
		if (isStandardLookAndFeel()) {
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.setBorderPainted(false);
			toolBar.setBorder(BorderFactory.createEmptyBorder());
			toolBar.setOpaque(false);
			return toolBar;
		}
		else {
			JPanel toolBar = new JPanel();
			toolBar.setOpaque(false);
			return toolBar;
		}
	}
	
	public static JButton createToolButton(String toolTipText, Icon icon, ActionListener listener) {
		JButton button = new JButton(icon);
		button.setToolTipText(toolTipText);
		if (listener != null)
			button.addActionListener(listener);
		button.setFocusable(false);
		button.setOpaque(false);
		if (!isStandardLookAndFeel()) {
			// Treated as opaque when the look-and-feel defines no Button.opaque value, and only
			// then is the content area hidden and shown with the hover.
			final boolean opaque = UIManager.get("Button.opaque") == null ? true : UIManager.getBoolean("Button.opaque");
			button.setBorderPainted(false);
			if (opaque)
				button.setContentAreaFilled(false);
			Insets insets = button.getMargin();
			button.setMargin(new Insets(insets.top, 1, insets.bottom, 1));
			// The border, and the fill when opaque, appear only while the pointer is over the
			// button.
			button.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {				
					if (opaque)
						button.setContentAreaFilled(true);
					button.setBorderPainted(true);
				}
				public void mouseExited(MouseEvent e) {
					if (opaque)
						button.setContentAreaFilled(false);
					button.setBorderPainted(false);
				}
			});
		}
		return button;
	}
	
	private static boolean isStandardLookAndFeel() {
		String[] standardLookAndFeelClassNames = new String[] {
			"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
			"com.formdev.flatlaf.FlatLightLaf",
			"com.jgoodies.looks.plastic.PlasticXPLookAndFeel",
		};
		String lookAndFeel = UIManager.getLookAndFeel().getClass().getName();
		// Uses an exact class-name match, so a subclass of a listed look-and-feel counts as
		// non-standard.
		return Arrays.asList(standardLookAndFeelClassNames).contains(lookAndFeel);
	}
	
	/**
	 * Maps each UIManager font key to the size it had when adjustFontSizes first saw it.
	 */
	private static Map<Object, Integer> originalFontSizes = new HashMap<>();
	
	public static void adjustFontSizes(int sizeDeltaPt) {
		// find all font-related keys
		List<Object> fontKeys = new ArrayList<>();
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// Keeps keys whose name ends in "font", in any letter case, and that resolve to a
			// Font.
			if (key.toString().toLowerCase().endsWith("font")) {
				if (UIManager.getFont(key) != null)
					fontKeys.add(key);
			}			
		}
		
		// store original font sizes
		for (Object key : fontKeys) {
			// Only the first sighting is recorded, so later calls never overwrite the baseline.
			if (!originalFontSizes.containsKey(key)) {
				Font font = UIManager.getFont(key);
				originalFontSizes.put(key, font.getSize());
			}
		}
		
		// set new font sizes
		for (Object key : fontKeys) {
			Font font = UIManager.getFont(key);
			int originalSize = originalFontSizes.get(key);
			
			// A key first seen at 12 pt becomes 14 after adjustFontSizes(2) and 11 after a later
			// adjustFontSizes(-1), not 13. The name and style come from the current font.
			// Components that already exist keep their fonts until their UI is updated.
			UIManager.put(key, new FontUIResource(
				font.getFontName(), 
				font.getStyle(), 
				originalSize + sizeDeltaPt));
		}		
	}
	
}
