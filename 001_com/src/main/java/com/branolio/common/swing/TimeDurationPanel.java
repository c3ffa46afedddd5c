/*
 * Edits a duration held in seconds through a text field that shows it as a clock, plus "hh" and
 * "mm" links that pop up preset values. Each change to duration or showSeconds fires a property
 * change that the panel itself listens to, and the listener rewrites the field. Typed text reaches
 * the duration only when commitText runs, on Enter or when focus leaves the field. Up and Down in
 * the field are bound to stepping actions.
 */
package com.branolio.common.swing;

import com.branolio.common.lang.TimeFormats;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.text.StrTokenizer;

public class TimeDurationPanel extends JPanel {
	private int duration = 0;
	private boolean showSeconds;
	private JTextField field;

	public TimeDurationPanel() {
		initComponents();
	}

	public void setShowSeconds(boolean showSeconds) {
		boolean oldShowSeconds = this.showSeconds;
		this.showSeconds = showSeconds;

		firePropertyChange("showSeconds", oldShowSeconds, showSeconds);
	}

	public boolean isShowSeconds() {
		return showSeconds;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		int oldDuration = this.duration;
		this.duration = duration;

		firePropertyChange("duration", oldDuration, duration);
	}

	public final void adjustDuration(int duration) {
		int total = this.duration + duration;
		// A step that would go below zero is ignored entirely, not clamped: at 120 s, adjusting by
		// -300 leaves 120.
		if (total >= 0) {
			setDuration(total);
		}
	}

	public final void setHours(int hours) {
		// Keeps minutes and seconds: 3725 s splits into 1 h, 2 min and 5 s, so setHours(3) gives
		// 10800 + 120 + 5 = 10925.
		int h = duration / 3600;
		int m = (duration - h * 3600) / 60;
		int s = (duration - h * 3600) % 60;

		setDuration(3600 * hours + m * 60 + s);
	}

	public final void setMinutes(int minutes) {
		int h = duration / 3600;
		int m = (duration - h * 3600) / 60;
		int s = (duration - h * 3600) % 60;

		// Same split, replacing only the minutes: 3725 with setMinutes(30) gives 3600 + 1800 + 5 =
		// 5405.
		setDuration(3600 * h + 60 * minutes + s);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Each child is enabled or disabled along with the panel, so the field and the links
		// follow it.
		for (int i = 0; i < getComponentCount(); i++) {
			((JComponent) getComponent(i)).setEnabled(enabled);
		}
	}

	@Override
	public void requestFocus() {
		super.requestFocus();
		field.requestFocus();
	}

	private void initComponents() {
		field = new JTextField(6);
		field.setHorizontalAlignment(SwingConstants.TRAILING);
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent ev) {
				// Deferred so the selection is made after the current focus event has been
				// handled.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						field.selectAll();
					}
				});
			}

			@Override
			public void focusLost(FocusEvent ev) {
				// Leaving the field commits the typed text, then clears the selection.
				commitText();
				field.select(0, 0);
			}
		});
		field.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				commitText();
			}
		});
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				String name = ev.getPropertyName();

				if (name.equals("duration")) {
					updateText();
				} else if (name.equals("showSeconds")) {
					updateText();
				}
			}
		});

		updateText();

		final JXLinkLabel hoursLink = new JXLinkLabel("hh");
		hoursLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				JPopupMenu menu = new JPopupMenu();
				for (int i = 0; i < 24; i++) {
					// Offers hours 0 through 23.
					menu.add(new TimeValueAction(TimeDurationPanel.this, i));
				}

				menu.show(hoursLink, 0, hoursLink.getHeight() + 2);
			}
		});

		final JXLinkLabel minutesLink = new JXLinkLabel("mm");
		minutesLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				JPopupMenu menu = new JPopupMenu();
				for (int i = 0; i < 12; i++) {
					// Offers minutes 0, 5 and so on up to 55.
					menu.add(new ValueCell(TimeDurationPanel.this, i * 5));
				}

				menu.show(minutesLink, 0, minutesLink.getHeight() + 2);
			}
		});

		installKeyBindings();

		// Columns are the field, a 4dlu gap, the hours link, 1 px, the colon, 1 px, the minutes
		// link, then a growing filler.
		setLayout(new FormLayout("left:pref, 4dlu, left:pref, 1px, left:pref, 1px, left:pref, 0dlu:grow", "center:pref:grow"));

		CellConstraints cc = new CellConstraints();

		add(field, cc.xy(1, 1));

		add(hoursLink, cc.xy(3, 1));
		add(new JLabel(":"), cc.xy(5, 1));
		add(minutesLink, cc.xy(7, 1));
	}

	private void updateText() {
		String text = field.getText();
		String clock = TimeFormats.formatClock(duration, showSeconds);

		if (!text.equals(clock)) {
			field.setText(clock);
		}
	}

	public void commitText() {
		// Commas become dots, so "1,5" parses like "1.5".
		String text = field.getText().replace(',', '.');
		try {
			if (text.length() == 0) {
				setDuration(0);
			} else if (text.indexOf(":") != -1) {
				String hours = "0";
				String minutes = "0";
				String seconds = "0";

				String[] tokens = new StrTokenizer(text, ":").setIgnoreEmptyTokens(false).getTokenArray();

				if (tokens.length == 1) {
					hours = tokens[0].trim();
				} else if (tokens.length == 2) {
					hours = tokens[0].trim();
					minutes = tokens[1].trim();
				} else {
					hours = tokens[0].trim();
					minutes = tokens[1].trim();
					seconds = tokens[2].trim();
				}

				if (hours.length() == 0) {
					hours = "0";
				}

				if (minutes.length() == 0) {
					minutes = "0";
				}

				if (seconds.length() == 0) {
					seconds = "0";
				}

				setDuration(3600 * Integer.parseInt(hours) + 60 * Integer.parseInt(minutes) + Integer.parseInt(seconds));
			} else {
				// Without a colon the text is taken as decimal hours: "1.5" becomes 5400 s, and
				// any fraction of a second is truncated.
				setDuration((int) (Double.parseDouble(text.trim()) * 3600));
			}
		} catch (Exception ignored) {
		}

		// A parse error leaves the duration unchanged. This step always rewrites the field from
		// the duration, because setDuration fires nothing when the value is unchanged, so invalid
		// or oddly formatted text is still replaced.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateText();
			}
		});
	}

	public JTextField getField() {
		return field;
	}

	public void selectHours() {
		int start = 0;
		// The hours part runs up to the first colon.
		int end = field.getText().indexOf(":");

		field.setSelectionStart(start);
		field.setSelectionEnd(end);
	}

	public void selectMinutes() {
		int start = field.getText().indexOf(":") + 1;
		// Minutes run from after the first colon up to the second colon, or to the end when
		// seconds are hidden: "01:30:00" selects positions 3 to 5.
		int end = field.getText().indexOf(":", start);

		if (end == -1) {
			end = field.getText().length();
		}

		field.setSelectionStart(start);
		field.setSelectionEnd(end);
	}

	public void selectSeconds() {
		// Seconds are whatever follows the last colon; with no colon the start is 0 and the whole
		// text is selected.
		int start = field.getText().lastIndexOf(":") + 1;
		int end = field.getText().length();

		field.setSelectionStart(start);
		field.setSelectionEnd(end);
	}

	private void installKeyBindings() {
		ActionMap actionMap = field.getActionMap();
		actionMap.put("increment", new CaretTimeStepAction(true, "Up", this));
		actionMap.put("decrement", new CaretTimeStepAction(false, "Down", this));
		InputMap inputMap = field.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "increment");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "decrement");
	}
}
