package com.branolio.common.fileformat;

import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAExtensionSchema;
import org.apache.xmpbox.type.Cardinality;
import org.apache.xmpbox.type.PropertyType;
import org.apache.xmpbox.type.StructuredType;
import org.apache.xmpbox.type.Types;

/**
 * XMP extension schema for the ZUGFeRD 1.0 invoice attachment, beside the 2.0 and 2.1 schemas.
 */
@StructuredType(preferedPrefix = "zf", namespace = "urn:ferd:pdfa:CrossIndustryDocument:invoice:1p0#")
public class ZugferdSchema1p0 extends PDFAExtensionSchema {

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String CONFORMANCE_LEVEL = "ConformanceLevel";

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String DOCUMENT_FILE_NAME = "DocumentFileName";

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String DOCUMENT_TYPE = "DocumentType";

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String VERSION = "Version";

	/**
	 * Fills in the fixed document type, attached file name and version; the conformance level
	 * comes from the template's properties.
	 */
	public ZugferdSchema1p0(XMPMetadata metadata) {
		super(metadata);
		addProperty(createTextType(DOCUMENT_TYPE, "INVOICE"));
		addProperty(createTextType(DOCUMENT_FILE_NAME, "ZUGFeRD-invoice.xml"));
		addProperty(createTextType(VERSION, "1.0"));
	}
}
