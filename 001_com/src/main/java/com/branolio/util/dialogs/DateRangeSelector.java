/*
 * Compact range picker: a link label shows the current DateRange, with previous and next chevrons
 * on either side. Clicking the label builds a popup from the preset list plus four fixed picker
 * items, and the chevrons step the range with getPrevious and getNext. Every change goes through
 * setDateRange, which fires the "dateRange" property change and then calls refresh, so the label
 * text and button states follow the current range.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.WeekCalendar;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.DateRange;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class DateRangeSelector extends JPanel {

    private DateRange dateRange;
    /**
     * Presets shown in the popup, in order; a null entry becomes a separator. The list is kept by
     * reference and read again each time the popup opens.
     */
    private List<DateRange> ranges;
    public boolean navigationVisible;

    private JLabel previousButton;
    private JLabel nextButton;
    private JXLinkLabel label;

    public DateRangeSelector() {
        // initComponents must run first, because setDateRange calls refresh and
        // setNavigationVisible touches the buttons, and both would fail on null components.
        initComponents();
        setDateRange(DateRange.ALL_DATES);
        setRanges(new ArrayList<DateRange>());
        setNavigationVisible(true);
        setOpaque(false);
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dr) {
        DateRange oldDateRange = dateRange;
        dateRange = dr;
        // Fired before refresh. PropertyChangeSupport skips the event when the old and new ranges
        // are equal and non-null, but refresh still runs.
        firePropertyChange("dateRange", oldDateRange, dr);
        refresh();
    }

    public void setRanges(List<DateRange> ranges) {
        this.ranges = ranges;
    }

    public List<DateRange> getRanges() {
        return ranges;
    }

    public void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
        previousButton.setVisible(visible);
        nextButton.setVisible(visible);
    }

    public boolean isNavigationVisible() {
        return navigationVisible;
    }

    private void initComponents() {
        label = new JXLinkLabel();
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A new menu is built on every press, so edits to ranges show up the next time; it
                // opens just below the label's left edge.
                JPopupMenu menu = createPresetMenu();
                menu.show(label, 0, label.getHeight());
            }
        });

        previousButton = new JLabel();
        previousButton.setIcon(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-left-20dp.svg", 20));
        previousButton.setDisabledIcon(IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-chevron-left-20dp.svg", 20, 0.4f));
        previousButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A null from getPrevious means there is no earlier range, so the selection is
                // left unchanged.
                DateRange range = dateRange.getPrevious();
                if (range != null) {
                    setDateRange(range);
                }
            }
        });

        nextButton = new JLabel();
        nextButton.setIcon(IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-chevron-right-20dp.svg", 20));
        nextButton.setDisabledIcon(IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-chevron-right-20dp.svg", 20, 0.4f));
        nextButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                DateRange range = dateRange.getNext();
                if (range != null) {
                    setDateRange(range);
                }
            }
        });

        setLayout(new GridBagLayout());
        add(previousButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        // Only the label has horizontal weight, so it takes all extra width while the chevrons
        // keep their size at either end, 5 pixels from the label.
        add(label, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(nextButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    }

    private void refresh() {
        label.setText(formatRange(dateRange));
        // Ranges with an UNDEFINED period cannot be stepped, so both chevrons are disabled and
        // show their 40% opacity icons.
        previousButton.setEnabled(!dateRange.getPeriod().equals(DateRange.Period.UNDEFINED));
        nextButton.setEnabled(!dateRange.getPeriod().equals(DateRange.Period.UNDEFINED));
    }

    /**
     * Builds the display text in three tiers: known presets matched by equality, then open-ended
     * ranges found by their LocalDate.MIN or MAX bounds, then bounded ranges by period. For
     * example, a range that starts at LocalDate.MIN and has a real stop reads as the "date.to"
     * text, a space and the formatted stop date.
     */
    public static String formatRange(DateRange dateRange) {
        if (dateRange.equals(DateRange.TODAY)) {
            return I18nSupport.getString("date.today");

        } else if (dateRange.equals(DateRange.YESTERDAY)) {
            return I18nSupport.getString("date.yesterday");

        } else if (dateRange.equals(DateRange.THIS_WEEK)) {
            return I18nSupport.getString("date.this_week");

        } else if(dateRange.equals(DateRange.LAST_WEEK)) {
            return I18nSupport.getString("date.last_week");

        } else if (dateRange.equals(DateRange.THIS_MONTH)) {
            return I18nSupport.getString("date.this_month");

        } else if (dateRange.equals(DateRange.LAST_MONTH)) {
            return I18nSupport.getString("date.last_month");

        } else if (dateRange.equals(DateRange.THIS_YEAR)) {
            return I18nSupport.getString("date.this_year");

        } else if (dateRange.equals(DateRange.LAST_YEAR)) {
            return I18nSupport.getString("date.last_year");

        } else if (dateRange.equals(DateRange.THIS_FINANCIAL_YEAR)) {
            return I18nSupport.getString("date.this_financial_year");

        } else if (dateRange.equals(DateRange.LAST_FINANCIAL_YEAR)) {
            return I18nSupport.getString("date.last_financial_year");

        } else if (dateRange.equals(DateRange.LAST_TWO_WEEKS)) {
            return I18nSupport.getString("date.last_two_weeks");

        } else if (dateRange.equals(DateRange.LAST_HALF_MONTH)) {
            return I18nSupport.getString("date.last_half_month");

        } else {
            // The user's configured date format, used by every branch below that prints an exact
            // day.
            DateTimeFormatter formatter = AppSettings.getInstance().getDateTimeFormatter(com.branolio.config.AppSettings.dateFormat);
            if (dateRange.getStart().equals(LocalDate.MIN) && dateRange.getStop().equals(LocalDate.MAX)) {
                return I18nSupport.getString("date.all_dates");

            } else if (dateRange.getStart().equals(LocalDate.MIN)) {
                return I18nSupport.getString("date.to") + " " + formatter.format(dateRange.getStop());

            } else if (dateRange.getStop().equals(LocalDate.MAX)) {
                return I18nSupport.getString("date.from") + " " + formatter.format(dateRange.getStart());

            } else {
                Locale locale = AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language);
                if (dateRange.getPeriod().equals(DateRange.Period.DAY)) {
                    return formatter.format(dateRange.getStart());

                } else if (dateRange.getPeriod().equals(DateRange.Period.WEEK)) {
                    // Week ranges print the localized week number taken from the start date, then
                    // a colon, then the start and stop dates joined by a dash.
                    return I18nSupport.getStringWithFormat("date.weeknumber", new Object[]{WeekCalendar.forDate(dateRange.getStart()).getWeekNumber()}) + ": " + formatter.format(dateRange.getStart()) + " - " + formatter.format(dateRange.getStop());

                } else if (dateRange.getPeriod().equals(DateRange.Period.MONTH)) {
                    // Month and year periods use fixed patterns in the configured locale rather
                    // than the date format: here the abbreviated month name and the four-digit
                    // year.
                    return DateTimeFormatter.ofPattern("MMM yyyy", locale).format(dateRange.getStart());

                } else if (dateRange.getPeriod().equals(DateRange.Period.YEAR)) {
                    return DateTimeFormatter.ofPattern("yyyy", locale).format(dateRange.getStart());

                } else {
                    // Any other period prints both ends joined by a dash.
                    return formatter.format(dateRange.getStart()) + " - " + formatter.format(dateRange.getStop());
                }
            }
        }
    }

    /**
     * Lists the presets, then always appends a separator and the day, month, week and period
     * picker items, each given this selector. With an empty preset list, the menu starts with that
     * separator.
     */
    private JPopupMenu createPresetMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (DateRange range : ranges) {
            if (range != null) {
                menu.add(new DateRangeMenuItem(this, range));
            } else {
                menu.add(new JSeparator());
            }
        }
        menu.add(new JSeparator());
        menu.add(new SelectDayMenuItem(this));
        menu.add(new SelectMonthMenuItem(this));
        menu.add(new SelectWeekMenuItem(this));
        menu.add(new SelectPeriodMenuItem(this));
        return menu;
    }
}
