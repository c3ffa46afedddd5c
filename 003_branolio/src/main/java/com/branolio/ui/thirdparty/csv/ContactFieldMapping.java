/*
 * Holds the user's choice of which CSV column feeds each contact field, and turns a parsed CSV
 * record into a Client. The fifteen static options stand for the contact fields, and the mapping
 * table uses their position in FIELDS as its row number. The values in columnByField are column
 * options built from the CSV header, whose index is a position within each record. setColumn keeps
 * each CSV column on at most one field, and createClient reads every field through getMappedValue,
 * so unmapped fields and short records give empty strings.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;

import java.util.HashMap;
import java.util.Map;

class ContactFieldMapping
{
	public static final ColumnOption NAME = new ColumnOption(new Integer(0),
			I18nSupport.getString("contact.name"));
	public static final ColumnOption CODE = new ColumnOption(new Integer(1),
			I18nSupport.getString("contact.code"));
	public static final ColumnOption ATTENTION = new ColumnOption(new Integer(2),
			I18nSupport.getString("contact.attention"));
	public static final ColumnOption ADDRESS = new ColumnOption(new Integer(3),
			I18nSupport.getString("contact.address"));
	public static final ColumnOption CITY = new ColumnOption(new Integer(4),
			I18nSupport.getString("contact.city"));
	public static final ColumnOption ZIP = new ColumnOption(new Integer(5),
			I18nSupport.getString("contact.zip"));
	public static final ColumnOption STATE = new ColumnOption(new Integer(6),
			I18nSupport.getString("contact.state"));
	public static final ColumnOption COUNTRY = new ColumnOption(new Integer(7),
			I18nSupport.getString("contact.country"));
	public static final ColumnOption PHONE = new ColumnOption(new Integer(8),
			I18nSupport.getString("contact.phone"));
	public static final ColumnOption FAX = new ColumnOption(new Integer(9),
			I18nSupport.getString("contact.fax"));
	public static final ColumnOption MOBILE = new ColumnOption(new Integer(10),
			I18nSupport.getString("contact.mobile"));
	public static final ColumnOption OTHER = new ColumnOption(new Integer(11),
			I18nSupport.getString("contact.other"));
	public static final ColumnOption EMAIL = new ColumnOption(new Integer(12),
			I18nSupport.getString("contact.email"));
	public static final ColumnOption WEBSITE = new ColumnOption(new Integer(13),
			I18nSupport.getString("contact.website"));
	public static final ColumnOption NOTES = new ColumnOption(new Integer(14),
			I18nSupport.getString("contact.notes"));

	/**
	 * Each option's index equals its position here, so getField(row) returns the field for that
	 * mapping-table row; the order also sets the row order on screen.
	 */
	private static final ColumnOption[] FIELDS = new ColumnOption[] { NAME,
		CODE,
		ATTENTION,
		ADDRESS,
		CITY,
		ZIP,
		STATE,
		COUNTRY,
		PHONE,
		FAX,
		MOBILE,
		OTHER,
		EMAIL,
		WEBSITE,
		NOTES };

	/**
	 * Maps fields to the columns they occupy.
	 */
	private Map<ColumnOption, ColumnOption> columnByField;

	public ContactFieldMapping()
	{
		// ColumnOption does not override equals or hashCode, so keys and values match by identity:
		// the static field options as keys and the exact option objects from the combo box as
		// values.
		columnByField = new HashMap<ColumnOption, ColumnOption>();
	}

	public ColumnOption[] getFields()
	{
		return FIELDS;
	}

	public ColumnOption getField(int index)
	{
		return FIELDS[index];
	}

	private String getMappedValue(ColumnOption field, String[] data)
	{
		ColumnOption column = getColumn(field);
		// A field never chosen and one reset to unmapped both give null here, and so an empty
		// value.
		if (column == null)
			return "";
		// Example: with EMAIL mapped to the option whose index is 4, a record of three values
		// fails the length check and yields an empty string.
		int index = column.getIndex().intValue();
		// Rows shorter than the header leave the missing fields empty
		if (index >= data.length)
			return "";
		return data[index];
	}

	public Client createClient(Business business, String[] data)
	{
		String name = getMappedValue(NAME, data);
		String code = getMappedValue(CODE, data);
		String attention = getMappedValue(ATTENTION, data);
		String address = getMappedValue(ADDRESS, data);
		String city = getMappedValue(CITY, data);
		String zip = getMappedValue(ZIP, data);
		String state = getMappedValue(STATE, data);
		String country = getMappedValue(COUNTRY, data);
		String phone = getMappedValue(PHONE, data);
		String fax = getMappedValue(FAX, data);
		String mobile = getMappedValue(MOBILE, data);
		String other = getMappedValue(OTHER, data);
		String email = getMappedValue(EMAIL, data);
		String website = getMappedValue(WEBSITE, data);
		String notes = getMappedValue(NOTES, data);

		// Every field, code included, is then set from the mapped values, so unmapped ones end up
		// as empty strings.
		Client client = Client.createDefaultClient(business);
		client.setName(name);
		client.setCode(code);
		client.setAttention(attention);
		client.setAddress(address);
		client.setCity(city);
		client.setZip(zip);
		client.setState(state);
		client.setCountry(country);
		client.setPhone(phone);
		client.setFax(fax);
		client.setMobile(mobile);
		client.setOther(other);
		client.setEmail(email);
		client.setWebsite(website);
		client.setNotes(notes);
		return client;
	}

	public ColumnOption getColumn(ColumnOption field)
	{
		return columnByField.get(field);
	}

	public void setColumn(ColumnOption field, ColumnOption column)
	{
		// Check for having selected the same column in another field
		if (columnByField.containsValue(column)) // Apart from "unmapped" that
		// can be repeated
		{
			// Reset the field where this column is selected to "unmapped"
			for (int i = 0; i < FIELDS.length; i++)
			{
				// Example: if EMAIL holds the option for CSV column 3 and the user picks that same
				// option for NOTES, EMAIL is reset to null and NOTES takes it. Choosing unmapped
				// (null) only rewrites fields that already read as null, so any number of fields
				// can stay unmapped.
				ColumnOption otherField = FIELDS[i];
				// Identity comparison works because all column options for one loaded file come
				// from a single array built in CsvMappingTable.
				if (getColumn(otherField) == column)
					columnByField.put(otherField, null);
			}
		}
		// Now we can select it in the current field
		columnByField.put(field, column);
	}
}
