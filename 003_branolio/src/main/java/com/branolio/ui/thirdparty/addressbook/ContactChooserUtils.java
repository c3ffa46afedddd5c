/*
 * Builds an unsaved Client from an address-book contact and provides the per-field lookups that do
 * it. Each lookup reads one labelled property through AddressBookUtils and falls back in a fixed
 * order, mostly work, then home, then an empty string. The external id is built from the contact's
 * UID, and callers compare it to find contacts that are already stored.
 */
package com.branolio.ui.thirdparty.addressbook;

import com.branolio.common.system.addressbook.ABPerson;
import com.branolio.common.system.addressbook.AddressBookUtils;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;

import java.util.Date;

public class ContactChooserUtils {

    public static Client create(Business business, ABPerson contact) {
        // The client starts from the business defaults, and each field below overwrites a default.
        final Client client = Client.createDefaultClient(business);

        // External Id
        client.setExternalId(ExternalIdUtils.createAddressBookExternalId(AddressBookUtils.getString(contact, "kABUIDProperty")));

        // Creation date
        Date creationDate = AddressBookUtils.getDate(contact, "kABCreationDateProperty");

        // When the contact has no creation date, the current time is used, so created is set in
        // every case. The updated date is set only when the contact has one; otherwise it keeps
        // its default.
        if (creationDate != null) {
            client.setCreated(creationDate);
        } else {
            client.setCreated(new Date());
        }

        // Modification date
        Date modificationDate = AddressBookUtils.getDate(contact, "kABModificationDateProperty");
        if (modificationDate != null) {
            client.setUpdated(modificationDate);
        }

        // Personal info
        client.setName(getCompany(contact));
        client.setAttention(getAttention(contact));
        client.setAddress(getWorkHomeAddressField(contact, "kABAddressStreetKey"));
        client.setCity(getWorkHomeAddressField(contact, "kABAddressCityKey"));
        client.setState(getWorkHomeAddressField(contact, "kABAddressStateKey"));
        client.setZip(getWorkHomeAddressField(contact, "kABAddressZIPKey"));
        client.setCountry(getWorkHomeAddressField(contact, "kABAddressCountryKey"));
        client.setPhone(getPhone(contact));
        client.setMobile(getMobile(contact));
        client.setFax(getFax(contact));
        client.setOther(getOther(contact));
        client.setEmail(getEmail(contact));
        client.setWebsite(getWebsite(contact));

        return client;
    }

    /**
     * This returns whatever the full-name lookup returns when there is no organization. It adds no
     * empty-string fallback of its own.
     */
    public static String getCompany(ABPerson contact) {
        // If the organization name is not available use the contact's full name
        String company = AddressBookUtils.getString(contact, "kABOrganizationProperty");
        if (company != null) {
            return company;
        }

        return AddressBookUtils.getFullName(contact);
    }

    public static String getAttention(ABPerson contact) {
        String attn = AddressBookUtils.getFullName(contact);

        return attn;
    }

    /**
     * Both labels are read first, and the work value wins. For example, with work "a@x" and home
     * "b@y" the result is "a@x". With only a home value, that value is used, and with neither the
     * result is "".
     */
    public static String getEmail(ABPerson contact) {
        String workEmail = AddressBookUtils.getString(contact, "kABEmailProperty", "kABEmailWorkLabel");
        String homeEmail = AddressBookUtils.getString(contact, "kABEmailProperty", "kABEmailHomeLabel");

        if (workEmail != null) {
            return workEmail;
        }

        if (homeEmail != null) {
            return homeEmail;
        }

        return "";
    }

    /**
     * Only the home-page URL label is read. Any other URL on the contact is ignored.
     */
    public static String getWebsite(ABPerson contact) {
        String webpage = AddressBookUtils.getString(contact, "kABURLsProperty", "kABHomePageLabel");

        if (webpage != null) {
            return webpage;
        }

        return "";
    }

    /**
     * The key picks one part of an address, such as the street or the city. Each part is chosen
     * separately, so the street can come from the work address while the city comes from the home
     * address if the work one has no city.
     */
    public static String getWorkHomeAddressField(ABPerson contact, String key) {
        String workAddress = AddressBookUtils.getString(contact, "kABAddressProperty", "kABAddressWorkLabel", key);
        String homeAddress = AddressBookUtils.getString(contact, "kABAddressProperty", "kABAddressHomeLabel", key);

        if (workAddress != null) {
            return workAddress;
        }

        if (homeAddress != null) {
            return homeAddress;
        }

        return "";
    }

    public static String getPhone(ABPerson contact) {
        String workPhone = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneWorkLabel");
        String homePhone = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneHomeLabel");

        if (workPhone != null) {
            return workPhone;
        }

        if (homePhone != null) {
            return homePhone;
        }

        return "";
    }

    /**
     * A mobile-labelled number is preferred, and the iPhone-labelled number is used only when
     * there is none.
     */
    public static String getMobile(ABPerson contact) {
        String mobilePhone = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneMobileLabel");
        String iPhone = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneiPhoneLabel");

        if (mobilePhone != null) {
            return mobilePhone;
        }

        if (iPhone != null) {
            return iPhone;
        }

        return "";
    }

    /**
     * The "other" field holds the number labelled as the main phone, or "" when there is none.
     */
    public static String getOther(ABPerson contact) {
        String mainPhone = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneMainLabel");

        if (mainPhone != null) {
            return mainPhone;
        }

        return "";
    }

    /**
     * Same order as the phone: the work fax first, then the home fax, then "".
     */
    public static String getFax(ABPerson contact) {
        String workFax = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneWorkFAXLabel");
        String homeFax = AddressBookUtils.getString(contact, "kABPhoneProperty", "kABPhoneHomeFAXLabel");

        if (workFax != null) {
            return workFax;
        }

        if (homeFax != null) {
            return homeFax;
        }

        return "";
    }
}
