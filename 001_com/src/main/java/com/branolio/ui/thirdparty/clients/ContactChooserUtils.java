package com.branolio.ui.thirdparty.clients;

import com.branolio.common.system.addressbook.AddressBookService;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExternalIdUtils;

import java.util.Date;

import org.apache.commons.lang.SystemUtils;

/**
 * Utilities helper class to create Clients based on the
 * contact chosen on the Address Book.
 */
public class ContactChooserUtils {

    /**
     * Returns a new client object filling its properties with
     * the properties of the given contact.
     */
    public static Client create(Business business, String contactAddressBookId) {
        // Every client starts from the business defaults, so fields not set below keep their
        // default values.
        Client client = Client.createDefaultClient(business);
        // The external id must be built the same way as the lookup in the contact loaders; that
        // match is the only thing that stops a contact from being offered for import twice.
        client.setExternalId(ExternalIdUtils.createAddressBookExternalId(contactAddressBookId));
        // Set creation / modification dates
        Date creationDate = AddressBookService.getInstance().getPropertyAsDate(contactAddressBookId, "kABCreationDateProperty");
        // A contact without a creation date is stamped with the current time, so created is never
        // left unset.
        if (creationDate != null) {
            client.setCreated(creationDate);
        } else {
            client.setCreated(new Date());
        }
        Date modificationDate = AddressBookService.getInstance().getPropertyAsDate(contactAddressBookId, "kABModificationDateProperty");
        // Unlike created, updated is left as the default when the contact has no modification
        // date.
        if (modificationDate != null) {
            client.setUpdated(modificationDate);
        }
        // Set name / attention
        client.setName(ContactChooserUtils.getCompany(contactAddressBookId));
        client.setAttention(ContactChooserUtils.getAttention(contactAddressBookId));
        // Set address
        client.setAddress(getWorkHomeAddressField(contactAddressBookId, "kABAddressStreetKey"));
        client.setCity(getWorkHomeAddressField(contactAddressBookId, "kABAddressCityKey"));
        client.setState(getWorkHomeAddressField(contactAddressBookId, "kABAddressStateKey"));
        client.setZip(getWorkHomeAddressField(contactAddressBookId, "kABAddressZIPKey"));
        client.setCountry(getWorkHomeAddressField(contactAddressBookId, "kABAddressCountryKey"));
        // Set phones (by default, contact work phone if any or contact home phone)
        client.setPhone(getPhone(contactAddressBookId));
        client.setMobile(getMobile(contactAddressBookId));
        client.setFax(getFax(contactAddressBookId));
        client.setOther(getOther(contactAddressBookId));
        // Set e-mail and website
        client.setEmail(getEmail(contactAddressBookId));
        client.setWebsite(getWebsite(contactAddressBookId));
        
        return client;
    }

    /**
     * Returns the organization, or the person's name when there is none. For a contact with
     * neither, the result is the empty string.
     */
    public static String getCompany(String contactAddressBookId) {
        String company = AddressBookService.getInstance().getPropertyAsString(contactAddressBookId, "kABOrganizationProperty");
        if (company != null) {
            return company;
        } else {
            return getAttention(contactAddressBookId);
        }
    }

    /**
     * Builds "first last" or "last first", or whichever single part exists. When both names are
     * missing it returns the empty string, never null.
     */
    public static String getAttention(String contactAddressBookId) {
        String firstName = AddressBookService.getInstance().getPropertyAsString(contactAddressBookId, "kABFirstNameProperty");
        String lastName = AddressBookService.getInstance().getPropertyAsString(contactAddressBookId, "kABLastNameProperty");
        // Get name ordering (masked out of the person flags)
        int nameOrdering = AddressBookService.getInstance().getPropertyAsInt(contactAddressBookId, "kABPersonFlags") & 0x38;
        // The mask 0x38 keeps only bits 3 to 5 of the flags. For example, flags 0x13 give 0x10,
        // which is 16 (last name first). Zero means the contact sets no ordering, so the address
        // book default is used.
        if (nameOrdering == 0) {
            // Apply default
            nameOrdering = AddressBookService.getInstance().getDefaultNameOrdering();
        }
        String attention = "";
        // When the ordering is anything other than 16, including an unknown value, the result is
        // first name then last name.
        if (firstName != null && lastName != null) {
            // Both (16 means last name first)
            if (nameOrdering == 16) {
                attention = lastName + " " + firstName;
            } else {
                attention = firstName + " " + lastName;
            }
        } else if (firstName != null && lastName == null) {
            // First name only
            attention = firstName;
        } else if (firstName == null && lastName != null) {
            // Last name only
            attention = lastName;
        }
        return attention;
    }

    /**
     * Returns the given address part from the work address, falling back to the home address, then
     * to the empty string. Each part is chosen on its own, so a result can mix work and home
     * values.
     */
    public static String getWorkHomeAddressField(String personId, String key) {
        String address1Value = AddressBookService.getInstance().getKeyAsString(personId, "kABAddressProperty", "kABAddressWorkLabel", key);
        String address2Value = AddressBookService.getInstance().getKeyAsString(personId, "kABAddressProperty", "kABAddressHomeLabel", key);
        if (address1Value != null) {
            return address1Value;
        } else if (address2Value != null) {
            return address2Value;
        }
        return "";
    }

    /**
     * Returns the work email if present, else the home email, else the empty string.
     */
    public static String getEmail(String personId) {
        // Look for work email, then home email
        String email1Value = AddressBookService.getInstance().getLabelAsString(personId, "kABEmailProperty", "kABEmailWorkLabel");
        String email2Value = AddressBookService.getInstance().getLabelAsString(personId, "kABEmailProperty", "kABEmailHomeLabel");
        if (email1Value != null) {
            return email1Value;
        } else if (email2Value != null) {
            return email2Value;
        }
        return "";
    }

    /**
     * Only the home page label is read; other URLs on the contact are ignored.
     */
    public static String getWebsite(String personId) {
        // Look for home page url
        String urlValue = AddressBookService.getInstance().getLabelAsString(personId, "kABURLsProperty", "kABHomePageLabel");
        if (urlValue != null) {
            return urlValue;
        }
        return "";
    }

    /**
     * Return the contact phone or empty String if none. As priorities returns the
     * phone found as work before home (if exists).
     */
    public static String getPhone(String personId) {
        String phoneWorkValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneWorkLabel");
        String phoneHomeValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneHomeLabel");
        if (phoneWorkValue != null) {
            return phoneWorkValue;
        } else if (phoneHomeValue != null) {
            return phoneHomeValue;
        }
        return "";
    }

    /**
     * Return the contact mobile or empty String if none.
     */
    public static String getMobile(String personId) {
        String mobileValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneMobileLabel");
        // The mobile label wins over the iPhone label when both are present.
        if (mobileValue != null) {
            return mobileValue;
        }
        // Look for iPhone
        if (!SystemUtils.OS_VERSION.startsWith("10.5")) {
            // The iPhone label is not queried when the OS version starts with "10.5", so there
            // only the mobile label counts.
            String iPhoneValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneiPhoneLabel");
            if (iPhoneValue != null) {
                return iPhoneValue;
            }
        }
        return "";
    }

    /**
     * Return the contact other or empty String if none.
     */
    public static String getOther(String personId) {
        // Only the main phone label fills the other field.
        String mainValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneMainLabel");
        if (mainValue != null) {
            return mainValue;
        }
        return "";
    }

    /**
     * Return the contact fax or empty String if none. As priorities returns the
     * fax found as work before home (if exists).
     */
    public static String getFax(String personId) {
        String faxWorkValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneWorkFAXLabel");
        String faxHomeValue = AddressBookService.getInstance().getLabelAsString(personId, "kABPhoneProperty", "kABPhoneHomeFAXLabel");
        if (faxWorkValue != null) {
            return faxWorkValue;
        } else if (faxHomeValue != null) {
            return faxHomeValue;
        }
        return "";
    }
}
