package com.branolio.data;

import com.branolio.common.I18nSupport;

/**
 * Project record tax group representation.
 */
public class ProjectRecordTaxGroup {

    /**
     * Is a default tax group enabled.
     */
    private boolean defaultTaxGroupEnabled;

    /**
     * Tax group to apply.
     */
    private TaxGroup taxGroup;

    /**
     * Constructor.
     * <p>
     * Client code is responsible to decide if a default tax group should be used or the given one
     * should be used instead.
     *
     * @param defaultTaxGroupEnabled use default tax group
     * @param taxGroup tax group to use
     */
    public ProjectRecordTaxGroup(boolean defaultTaxGroupEnabled, TaxGroup taxGroup) {
        this.defaultTaxGroupEnabled = defaultTaxGroupEnabled;
        this.taxGroup = taxGroup;
    }

    /**
     * Is a default tax group enabled.
     *
     * @return true if default tax group enabled
     */
    public boolean isDefaultTaxGroupEnabled() {
        return defaultTaxGroupEnabled;
    }

    /**
     * Get a tax group instance.
     *
     * @return TaxGroup instance or null if no specific tax group is selected
     */
    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    @Override
    public String toString() {
        // The default flag takes precedence: any taxGroup held is ignored when it is set.
        if (defaultTaxGroupEnabled) {
            return I18nSupport.getString("taxes.default");
        } else {
            // Specific tax group selected.
            if (taxGroup == null) {
                // No default group and no specific group means the record is untaxed.
                return I18nSupport.getString("taxes.none");
            } else {
                // Use a space symbol as a separator between taxes in a tax group.
                StringBuilder b = new StringBuilder();
                // Each tax rule is followed by a space and trim removes the last one, so two rules
                // A and B give "A B". A group with no taxes gives an empty string.
                for (Tax tax : taxGroup.getTaxes()) {
                    b.append(taxGroup.getTaxRule(tax));
                    b.append(" ");
                }
                return b.toString().trim();
            }
        }
    }
}
