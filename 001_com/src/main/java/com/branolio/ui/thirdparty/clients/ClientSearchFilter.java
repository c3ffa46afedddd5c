/*
 * Filters clients by a case-insensitive substring search over fourteen text fields, from name and
 * address through the contact fields to notes; values that are not clients never match.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.filter.AbstractSearchFilter;
import com.branolio.data.Client;

class ClientSearchFilter extends AbstractSearchFilter {

    public ClientSearchFilter() {
        super(0);
    }

    @Override
    public boolean matches(Object value) {
        if (value instanceof Client) {

            // Both sides are lower-cased, so search text "OSL" matches a city "Oslo"; an empty
            // search text matches every client, since indexOf("") is 0.
            String text = getSearchText().toLowerCase();

            Client client = (Client) value;

            // Each getter must return a non-null string, or toLowerCase throws before any field is
            // compared.
            String name = client.getName().toLowerCase();
            String address = client.getAddress().toLowerCase();
            String attention = client.getAttention().toLowerCase();
            String city = client.getCity().toLowerCase();
            String country = client.getCountry().toLowerCase();
            String email = client.getEmail().toLowerCase();
            String fax = client.getFax().toLowerCase();
            String mobile = client.getMobile().toLowerCase();
            String notes = client.getNotes().toLowerCase();
            String other = client.getOther().toLowerCase();
            String phone = client.getPhone().toLowerCase();
            String state = client.getState().toLowerCase();
            String website = client.getWebsite().toLowerCase();
            String zip = client.getZip().toLowerCase();

            // Short-circuits at the first field that contains the text; legal name, code and the
            // registration numbers are not searched.
            return name.indexOf(text) != -1
                || address.indexOf(text) != -1
                || attention.indexOf(text) != -1
                || city.indexOf(text) != -1
                || country.indexOf(text) != -1
                || email.indexOf(text) != -1
                || fax.indexOf(text) != -1
                || mobile.indexOf(text) != -1
                || notes.indexOf(text) != -1
                || other.indexOf(text) != -1
                || phone.indexOf(text) != -1
                || state.indexOf(text) != -1
                || website.indexOf(text) != -1
                || zip.indexOf(text) != -1;

        }
        return false;
    }
}
