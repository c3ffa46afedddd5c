/*
 * Groups static helpers that prepare a PDFBox document for archival and e-invoice output: mark
 * info, an ICC output intent, XMP metadata built from a flat property map, and embedded files
 * linked through the catalog's AF array. writeXmpMetadata copies dates, title, creator tool and
 * producer from the document information, so those must be set before it runs. Metadata problems
 * are logged and skipped, while stream and attachment problems are thrown.
 */
package com.branolio.common.fileformat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.xmpbox.DateConverter;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.AdobePDFSchema;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAExtensionSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.apache.xmpbox.schema.XMPSchema;
import org.apache.xmpbox.type.PropertyType;
import org.apache.xmpbox.type.Types;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfDocumentUtils {

    private static Logger LOGGER = LoggerFactory.getLogger(PdfDocumentUtils.class.getName());

	
	/**
	 * Replaces any existing mark info with a new one holding only the given flag.
	 */
	public static void markDocument(PDDocument document, boolean marked) {
        PDMarkInfo markInfo = new PDMarkInfo();
        markInfo.setMarked(marked);
        document.getDocumentCatalog().setMarkInfo(markInfo);
	}
	
	
	public static void addOutputIntent(PDDocument doc, String info, String outputCondition,
    		String outputConditionIdentifier, String registryName, URL url) throws Exception {
        // The profile stream is closed right after the intent has read it, even when construction
        // fails.
        InputStream profile = url != null ? url.openStream() : null;
        PDOutputIntent oi;
        try {
            oi = new PDOutputIntent(doc, profile);
        } finally {
            if (profile != null) profile.close();
        }
        oi.setInfo(info);
        oi.setOutputCondition(outputCondition);
        oi.setOutputConditionIdentifier(outputConditionIdentifier);
        oi.setRegistryName(registryName);
        doc.getDocumentCatalog().addOutputIntent(oi);
	}
	
	
	/**
	 * @param document the PDF document for which to write XMP meta data
	 * @param xmpProperties with property-name as key and property-value as value
	 * @throws Exception
	 */
	public static void writeXmpMetadata(PDDocument document, Map<String, String> xmpProperties) throws Exception {
		
        PDDocumentInformation pdd = document.getDocumentInformation();
        
        // Determine schemas to be created
        Set<String> schemas = new HashSet<String>();
        // Each key has the form prefix.name, e.g. pdfaid.part, and the prefix picks the schema; a
        // key without a dot makes substring throw. A pdfaid key also brings in xmp, dc and pdf, so
        // pdfaid.part plus pdfaid.conformance creates four schemas.
        for (String p : xmpProperties.keySet()) {
        	String schema = p.substring(0, p.indexOf("."));
        	schemas.add(schema);
        	// Add implicitly available schemas
        	if (schema.equals("pdfaid")) schemas.addAll(Arrays.asList(new String[] {"xmp", "dc", "pdf"}));
        }
        
        // Create schemas, add them to the metadata and set the values
        XMPMetadata metadata = XMPMetadata.createXMPMetadata();
        // Only xmp, dc, pdf and pdfaid are created here, with xmp, dc and pdf filled from the
        // document information. Other prefixes get a schema only through the version checks below,
        // or not at all.
        for (String schema : schemas) {

        	if (schema.equals("xmp")) {
	        	XMPBasicSchema basicMetadata = metadata.createAndAddXMPBasicSchema();
		        basicMetadata.setCreateDate(pdd.getCreationDate());
		        basicMetadata.setModifyDate(pdd.getModificationDate());
		        basicMetadata.setCreatorTool(pdd.getCreator());
	        	continue;
        	}

        	if (schema.equals("dc")) {
        		DublinCoreSchema dcSchema = metadata.createAndAddDublinCoreSchema();
	        	dcSchema.setTitle(pdd.getTitle());
	        	continue;
        	}
        	
        	if (schema.equals("pdf")) {
        		AdobePDFSchema pdfSchema = metadata.createAndAddAdobePDFSchema();
        		pdfSchema.setProducer(pdd.getProducer());
        		continue;
        	}
        	
        	if (schema.equals("pdfaid")) {
        		metadata.createAndAddPFAIdentificationSchema();
        		continue;
        	}
        	
        }
        
        // Add custom Zugferd schemas
    	if (xmpProperties.get("zf.Version") != null && xmpProperties.get("zf.Version").equals("1.0")) {
    		// zf.Version 1.0 loads the Zugferd1p0 description, fx.Version 2p0 loads the Zugferd2p0
    		// one and fx.Version 1.0 loads the Zugferd2p1 one; the two fx cases exclude each
    		// other.
    		addZugferdSchema(metadata, "Zugferd1p0.xmp", new ZugferdSchema1p0(metadata));
    	}
    	if (xmpProperties.get("fx.Version") != null && xmpProperties.get("fx.Version").equals("2p0")) {
    		addZugferdSchema(metadata, "Zugferd2p0.xmp", new ZugferdSchema2p0(metadata));
    	}
    	if (xmpProperties.get("fx.Version") != null && xmpProperties.get("fx.Version").equals("1.0")) {
    		addZugferdSchema(metadata, "Zugferd2p1.xmp", new ZugferdSchema2p1(metadata));
    	}

		// Set properties after adding Zugferd schemas
        for (Entry<String, String> property : xmpProperties.entrySet()) {
            // This runs only after all schemas exist because setXmpProperty finds the schema by
            // prefix; a property whose prefix has no schema is logged and skipped.
            setXmpProperty(metadata, property.getKey(), property.getValue());
        }
    
        PDMetadata metadataStream = new PDMetadata(document);
        OutputStream os = metadataStream.createOutputStream();
        // The packet is written with the xpacket wrapper, and the output is closed before the
        // stream replaces the catalog's XMP metadata.
        new XmpSerializer().serialize(metadata, os, true);
        os.close();
        document.getDocumentCatalog().setMetadata(metadataStream);
	}

	
	/**
	 * Reads a PDF/A extension-schema description from a class-path resource beside this class with
	 * strict parsing. It registers the pdfaSchema and pdfaProperty namespace prefixes on that
	 * description, then adds both the description and the given schema object to the metadata.
	 */
	private static void addZugferdSchema(XMPMetadata meta, String standard, PDFAExtensionSchema ext) throws Exception {
		DomXmpParser parser = new DomXmpParser();
		parser.setStrictParsing(true);
        // load the extension schema definition from the given resource
        XMPMetadata std = parser.parse(PdfDocumentUtils.class.getResourceAsStream(standard));
		
        // set correct prefixes
        XMPSchema zugferd1_0 = std.getSchema(PDFAExtensionSchema.class);
        zugferd1_0.addNamespace("http://www.aiim.org/pdfa/ns/schema#", "pdfaSchema");
        zugferd1_0.addNamespace("http://www.aiim.org/pdfa/ns/property#", "pdfaProperty");

		meta.addSchema(zugferd1_0);
		meta.addSchema(ext);
	}
	
	
    /**
     * @param metadata the metadata to write to
     * @param property the property to set
     * @param value the value to set the property to
     * @throws Exception
     */
    private static void setXmpProperty(XMPMetadata metadata, String property, String value) throws Exception {
    	
    	// extract prefix and name
    	int p = property.indexOf(".");
    	// Splitting at the first dot, pdfaid.part gives prefix pdfaid and name part, and the
    	// setter is then looked up as setPart.
    	String prefix = property.substring(0, p);
    	String name = property.substring(p + 1);
    	
        XMPSchema schema = null;
        // The loop has no break, so the last schema with a matching prefix wins.
        for (XMPSchema s : metadata.getAllSchemas())
        	if (s.getPrefix().equals(prefix)) schema = s;
        
        if (schema == null) {
        	LOGGER.error("Couldn't find a schema for property '" + property + "'.");
        	return;
        }
        
    	Field fieldToBeSet = null;
    	// The property is found by matching the value of a PropertyType-annotated constant of the
    	// schema class against the name; that annotation then supplies the value type and
    	// cardinality.
    	for (Field f : schema.getClass().getDeclaredFields())
    		if (f.isAnnotationPresent(PropertyType.class) && f.get(schema).equals(name)) fieldToBeSet = f;
    	
    	if (fieldToBeSet == null) {
    		LOGGER.error("Couldn't find property '" + property + "'.");
    		return;
    	}

    	PropertyType pt = fieldToBeSet.getAnnotation(PropertyType.class);
    	String methodName = "set" + StringUtils.capitalize(name);
    	// Properties with array cardinality are appended through an add method instead of set
    	// through a set method.
    	if (pt.card().isArray()) methodName = "add" + StringUtils.capitalize(name);
    	
    	Class<?> type = String.class;
    	Object finalValue = value;
    	
    	try {
    		// Integer and Date property types are converted from the string, e.g. 3 to Integer 3
    		// or a date string to a Calendar, and all other types are passed as String. A
    		// conversion failure is logged and the property is skipped.
    		if (pt.type().equals(Types.Integer)) {
    			type = Integer.class;
    			finalValue = Integer.parseInt(value);
    		}
    		else if (pt.type().equals(Types.Date)) {
    			type = Calendar.class;
    			finalValue = DateConverter.toCalendar(value);
    		}
    	} catch (Exception e) {
    		LOGGER.error("Failed to convert '" + value + "' to type '" + pt.type() + "' for property '" + property + "'.");
    		return;
    	}
    	
    	try {
			// getDeclaredMethod finds only a method declared on the schema's own class with
			// exactly that parameter type, not an inherited one.
			schema.getClass().getDeclaredMethod(methodName, type).invoke(schema, finalValue);
		} catch (Exception e) {
    		LOGGER.error("Failed to set the value '" + value + "' for property '" + property + "'.", e);
    		return;
		}
    }
    

    public static void attachFile(PDDocument doc, String filename, String desc,
    		String subtype, String afRelationship, byte[] data) throws IOException {

        // One calendar instance serves as both the creation and the modification date.
        Calendar cal = Calendar.getInstance();
        
        PDEmbeddedFile ef = new PDEmbeddedFile(doc, new ByteArrayInputStream(data));
        // set the MIME Type and other attributes
        ef.setSubtype(subtype);
        ef.setSize(data.length);
        ef.setCreationDate(cal);
        ef.setModDate(cal);
        
        PDComplexFileSpecification fs = new PDComplexFileSpecification();
        fs.setFile(filename);
        fs.setEmbeddedFile(ef);
        fs.setFileDescription(desc);
        
        // Also set the embedded file in a unicode-compatible way
        fs.setEmbeddedFileUnicode(ef);
        
        // set the AFRelationship for the attachment
        fs.getCOSObject().setName("AFRelationship", afRelationship);
        // The UF entry repeats the file name as a text string.
        fs.getCOSObject().setString("UF", filename);
    
        // Add the embedded file to the document catalog
        PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
        // A fresh name dictionary is built over the catalog, and the embedded-files tree already
        // in the catalog is read through it.
        PDEmbeddedFilesNameTreeNode efTree = names.getEmbeddedFiles();
        if (efTree == null) {
            efTree = new PDEmbeddedFilesNameTreeNode();
            efTree.setNames(Collections.singletonMap(filename, fs));
        }
        else { 
            // The new entry is put first and existing entries after it, so an existing attachment
            // with the same file name keeps its old specification.
            Map<String, PDComplexFileSpecification> embeddedFileNames = new HashMap<String, PDComplexFileSpecification>();
            embeddedFileNames.put(filename, fs);
            Map<String, PDComplexFileSpecification> renamedEmbeddedFileNames = efTree.getNames();
            if (renamedEmbeddedFileNames != null) embeddedFileNames.putAll(renamedEmbeddedFileNames);
            efTree.setNames(embeddedFileNames);
        }
        // The tree and the name dictionary are set back on the catalog, so a newly created tree
        // gets attached.
        names.setEmbeddedFiles(efTree);
        doc.getDocumentCatalog().setNames(names);
        
        // Add the AF object
        COSBase o = doc.getDocumentCatalog().getCOSObject().getItem("AF");
        
        // There was no AF object, set it to a new array
        if (o == null) {
            COSArray array = new COSArray();
            array.add(fs);
            doc.getDocumentCatalog().getCOSObject().setItem("AF", array);
        }
          
        // an AF object existed and it was an array, add the new fs to it
        else if (o instanceof COSArray) {
            COSArray array = (COSArray) o;
            array.add(fs);
            doc.getDocumentCatalog().getCOSObject().setItem("AF", array);
        }  
        
        // suppose there was an AF object which was not an array, but it had a reference to the indirect array; use it
        else if (o instanceof COSObject && ((COSObject) o).getObject() instanceof COSArray) {
            COSArray array = (COSArray) ((COSObject) o).getObject();
            array.add(fs);
        }
          
        // Anything else throw an exception
        else {
            // Any other AF value stops with an IOException after the file has already been added
            // to the name tree.
            throw new IOException("Unexpected object type for PDFDocument/Catalog/COSDictionary/Item(AF)");
        }

    }

}
