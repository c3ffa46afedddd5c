/*
 * XMP extension schema for the PDF/A metadata of an embedded Factur-X invoice, under the factur-x
 * namespace and fx prefix from its annotation. The annotated constants name each property and give
 * xmpbox its XMP type. The getters and setters read and write them as text properties; VALUE_TYPE
 * is declared with a type but has no accessor.
 */
package com.branolio.common.fileformat;

import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAExtensionSchema;
import org.apache.xmpbox.type.Cardinality;
import org.apache.xmpbox.type.PropertyType;
import org.apache.xmpbox.type.StructuredType;
import org.apache.xmpbox.type.TextType;
import org.apache.xmpbox.type.Types;

@StructuredType(preferedPrefix = "fx", namespace = "urn:factur-x:pdfa:CrossIndustryDocument:invoice:1p0#")
public class ZugferdSchema2p1 extends PDFAExtensionSchema {

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String CONFORMANCE_LEVEL = "ConformanceLevel";

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String DOCUMENT_FILE_NAME = "DocumentFileName";

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String DOCUMENT_TYPE = "DocumentType";

	@PropertyType(type = Types.Text, card = Cardinality.Simple)
	public static final String VERSION = "Version";

	@PropertyType(type = Types.PDFAType, card = Cardinality.Seq)
	public static final String VALUE_TYPE = "valueType";

	/**
	 * Presets the document type INVOICE, the file name factur-x.xml and version 1.0; the
	 * conformance level is left to the caller.
	 */
	public ZugferdSchema2p1(XMPMetadata metadata) {
		super(metadata);
		setDocumentType("INVOICE");
		setDocumentFileName("factur-x.xml");
		setVersion("1.0");
	}

	/**
	 * Builds the schema under the given prefix without presetting any property.
	 */
	public ZugferdSchema2p1(XMPMetadata metadata, String prefix) {
		super(metadata, prefix);
	}

	public TextType getConformanceLevelProperty() {
		return (TextType) this.getProperty(CONFORMANCE_LEVEL);
	}

	/**
	 * Returns null when no conformance level was added.
	 */
	public String getConformanceLevel() {
		TextType tt = getConformanceLevelProperty();
		return tt == null ? null : tt.getStringValue();
	}

	public void setConformanceLevel(String value) {
		addProperty(createTextType(CONFORMANCE_LEVEL, value));
	}

	public TextType getDocumentFileNameProperty() {
		return (TextType) this.getProperty(DOCUMENT_FILE_NAME);
	}

	/**
	 * Null when unset, as on a schema made with the prefix constructor.
	 */
	public String getDocumentFileName() {
		TextType tt = getDocumentFileNameProperty();
		return tt == null ? null : tt.getStringValue();
	}

	public void setDocumentFileName(String value) {
		addProperty(createTextType(DOCUMENT_FILE_NAME, value));
	}

	public TextType getDocumentTypeProperty() {
		return (TextType) this.getProperty(DOCUMENT_TYPE);
	}

	public String getDocumentType() {
		TextType tt = getDocumentTypeProperty();
		return tt == null ? null : tt.getStringValue();
	}

	public void setDocumentType(String value) {
		addProperty(createTextType(DOCUMENT_TYPE, value));
	}

	public TextType getVersionProperty() {
		return (TextType) this.getProperty(VERSION);
	}

	/**
	 * Yields 1.0 after the one-argument constructor.
	 */
	public String getVersion() {
		TextType tt = getVersionProperty();
		return tt == null ? null : tt.getStringValue();
	}

	public void setVersion(String value) {
		addProperty(createTextType(VERSION, value));
	}

}
