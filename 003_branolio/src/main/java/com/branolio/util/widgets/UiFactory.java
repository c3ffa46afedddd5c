package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class UiFactory {
	private UiFactory() {}

	/**
	 * Returns the component itself or its first parent that is a dialog,
	 * or null if none was found.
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
	 * Creates a panel containing prefix label, field, suffix label.
	 * @param prefix prefix label - or null if omitted
	 * @param suffix suffix label - or null if omitted 
	 */
	public static JPanel labeledField(String prefix, JComponent fld, String suffix) {
		// A plain container does not pass setEnabled on to its children, so this does it for the
		// direct children (labels, field and glue).
		JPanel p = new JPanel() {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				for (int i = 0; i < getComponentCount(); ++i) {
					getComponent(i).setEnabled(enabled);
				}
			}
		};
		p.setLayout(new GridBagLayout());
		if (prefix != null) {
			p.add(new JLabel(prefix), new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		}
		GridBagConstraints c = new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0);
		// Text fields take the spare width. Other fields keep their preferred size, and the suffix
		// column absorbs the rest.
		if (fld instanceof JTextField) {
			c.weightx = 1;
		}
		p.add(fld, c);
		if (suffix != null)
			p.add(new JLabel(suffix), new GridBagConstraints(2, 0, 1, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Filler row below takes extra height, keeping the field row at the top.
		p.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 1, 3, 1, 1., 1., GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return p;
	}

	/**
	 * Builds a prefix/field/suffix panel for I18N.
	 * The message string defined by the given locale
	 * key marks the position of the field with "{}";
	 * the trimmed text before it is the prefix, the
	 * trimmed text after it is the suffix.
	 * <pre>
	 * Example: "{} units" gives no prefix and suffix "units". 
	 * </pre>
	 */
	public static JPanel keyedLabeledField(String key, JComponent fld) {
		String s = I18nSupport.getString(key);
		// The message must contain '{'; without it substring(0, -1) throws. Only the first pair
		// counts, and text between the braces is dropped. Example: "Every {} days" gives prefix
		// "Every" and suffix "days".
		int i1 = s.indexOf('{');
		int i2 = s.indexOf('}');
		String prefix = s.substring(0, i1).trim();
		String suffix = s.substring(i2 + 1).trim();
		if (prefix.length() == 0) prefix = null;
		if (suffix.length() == 0) suffix = null;
		return labeledField(prefix, fld, suffix);
	}


	/**
	 * Same as UiFactory.keyedLabeledField but labels are separated by other components,
	 * which are referenced in the message as "{index}".
	 */
	public static JPanel advancedKeyedLabeledField(String key, JComponent f[]) {
		List<JComponent> comps = parseFormTemplate(I18nSupport.getString(key), f);

		// setup a form with one column per component
		String layoutColumns = StringUtils.repeat("pref, 3px, ", comps.size()) + "4dlu:grow";
		String layoutRows = "center:pref:grow";
		JPanel p = new JPanel();
		p.setLayout(new FormLayout(layoutColumns, layoutRows));

		// add UI components
		for (int i = 0; i < comps.size(); i++) {
			JComponent c = comps.get(i);
			p.add(c, new CellConstraints(i * 2 + 1, 1));
		}
		return p;
	}

	private static List<JComponent> parseFormTemplate(String s, JComponent comp[]) {
		List<JComponent> f = new ArrayList<JComponent>();
		// Delimiters come back as tokens. "Every {0} days from {1}" yields label "Every ",
		// comp[0], label " days from ", comp[1]; label text is not trimmed. Each "{" must be
		// followed by a valid index into comp and then "}", else parsing or indexing throws.
		StringTokenizer st = new StringTokenizer(s, "{}", true);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("{")) {
				JComponent c = comp[Integer.parseInt(st.nextToken())];
				f.add(c);
				// Buttons are shown without a border among the labels.
				if (c instanceof AbstractButton) {
					((AbstractButton) c).setBorder(null);
				}
				// next token is "}" -> ignore
				st.nextToken();
			} else {
				f.add(new JLabel(token));
			}
		}
		return f;
	}

	
	/**
	 * Creates an initialized JMenuItem. It has no icon,
	 * no mnemonic and no accelerator set. 
	 */
	public static JMenuItem createMenuItem(Action action) {
		JMenuItem item = new JMenuItem(action);
		// The Action has already configured icon, accelerator and mnemonic; these calls run
		// afterwards to clear them.
		item.setIcon(null);
		item.setAccelerator(null);
		item.setMnemonic(-1);
		return item;
	}

	/**
	 * Creates an initialized JCheckBoxMenuItem. It has no icon,
	 * no mnemonic and no accelerator set. 
	 */
	public static JMenuItem createCheckBoxMenuItem(Action action, boolean selected) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);

		item.setIcon(null);
		item.setAccelerator(null);
		item.setMnemonic(-1);

		item.setSelected(selected);
		return item;
	}
	
}
