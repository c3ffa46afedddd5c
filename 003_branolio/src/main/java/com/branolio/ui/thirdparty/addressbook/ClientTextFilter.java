/*
 * A text filter that matches Client rows whose fields contain the search argument, ignoring case.
 * It takes its argument through getStringArg from StringFilter, and a table calls matches once for
 * each row value.
 */
package com.branolio.ui.thirdparty.addressbook;

import com.branolio.common.filter.StringFilter;
import com.branolio.data.Client;

class ClientTextFilter extends StringFilter {

    public ClientTextFilter() {
        super(0);
    }

    @Override
    public boolean matches(Object value) {
        if (value instanceof Client) {
            // Both the argument and every field are lowercased, so the search ignores case. For
            // example, "PAR" matches a city of "Paris". An empty argument gives indexOf 0 for any
            // field, so it matches every Client.
            String arg = getStringArg().toLowerCase();
            Client client = (Client) value;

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

            // A row matches if any one of the fourteen fields contains the argument anywhere in
            // its text. The fields are checked left to right and the check stops at the first hit.
            return name.indexOf(arg) != -1
                    || address.indexOf(arg) != -1
                    || attention.indexOf(arg) != -1
                    || city.indexOf(arg) != -1
                    || country.indexOf(arg) != -1
                    || email.indexOf(arg) != -1
                    || fax.indexOf(arg) != -1
                    || mobile.indexOf(arg) != -1
                    || notes.indexOf(arg) != -1
                    || other.indexOf(arg) != -1
                    || phone.indexOf(arg) != -1
                    || state.indexOf(arg) != -1
                    || website.indexOf(arg) != -1
                    || zip.indexOf(arg) != -1;
        }

        // Any value that is not a Client never matches.
        return false;
    }
}
