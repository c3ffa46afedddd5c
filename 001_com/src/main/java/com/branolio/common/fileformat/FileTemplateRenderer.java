/*
 * Builds FreeMarker templates from .ftl files, URLs, readers, HTML or XML files and XML parts of
 * zip containers, and renders them with a data model and locale as UTF-8. Each template gets its
 * own Configuration from createConfiguration. HTML and XML sources are parsed to a DOM, passed
 * through TemplateDirectiveProcessor, serialized and prefixed with an ftl header naming the output
 * format. For OpenDocument and DOCX files, the chosen parts are rendered one by one into memory;
 * rewriteZip then copies the original archive and swaps in the rendered bytes. PDF output first
 * renders HTML to memory and then hands it to DocumentPrintable.
 */
package com.branolio.common.fileformat;

import freemarker.cache.URLTemplateLoader;
import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.ccil.cowan.tagsoup.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FileTemplateRenderer {
	private static Logger logger = LoggerFactory.getLogger(FileTemplateRenderer.class.getName());

	private FileTemplateRenderer() {
	}

	/**
	 * Returns a new Configuration on each call, so a setting changed for one template, such as its
	 * loading directory, never reaches another.
	 */
	private static Configuration createConfiguration() {
		Configuration s = new Configuration();

		try {
			// If reading or applying the properties throws, the fallback sets UTF-8 output and the
			// number format #,##0.00, under which 1234.5 prints as 1,234.50 in an English locale.
			try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream("freemarker.properties")) {
				s.setSettings(in);
			}
		} catch (Exception ex) {
			logger.warn("Cannot load the freemarker disk settings", ex);
			s.setOutputEncoding("UTF-8");
			s.setNumberFormat("#,##0.00");
		}

		// Registering these formats lets output_format names in template headers resolve to them.
		s.setRegisteredCustomOutputFormats(Arrays.asList(HtmlBreakOutputFormat.INSTANCE, OdsOutputFormat.INSTANCE, OdtOutputFormat.INSTANCE, XmlOutputFormat.INSTANCE, DocumentOutputFormat.INSTANCE));
		// With auto-detection, the first tag of a template decides between angle-bracket and
		// square-bracket syntax. The headers written by createMarkupTemplate start with [#ftl, so
		// those templates use square brackets.
		s.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
		s.setObjectWrapper(new MoneyObjectWrapper());

		// -- Custom methods --
		s.setSharedVariable("jfreechart", new ChartDirective());
		s.setSharedVariable("i18n", new I18nTemplateMethod());
		s.setSharedVariable("interval", new DateRangeTemplateMethod());
		s.setSharedVariable("qrbill", new QrBillModel());
		s.setSharedVariable("qrcode", new QrCodeDirective());
		s.setSharedVariable("einvoice", new EInvoiceDirective());

		// Covers a properties file that loads but sets no output encoding.
		if (s.getOutputEncoding() == null) {
			s.setOutputEncoding("UTF-8");
		}

		return s;
	}

	/**
	 * Loading from the parent directory lets includes and imports resolve next to the template
	 * file.
	 */
	private static Template getFileTemplate(File ftlFile) throws Exception {
		Configuration s = createConfiguration();
		s.setDirectoryForTemplateLoading(ftlFile.getParentFile());
		return s.getTemplate(ftlFile.getName());
	}

	public static Template getUrlTemplate(final URL templateUrl) throws Exception {
		Configuration s = createConfiguration();
		// The loader ignores the requested name and always answers with templateUrl, so the empty
		// name below fetches the URL's content.
		s.setTemplateLoader(new URLTemplateLoader() {
			protected URL getURL(String ftlFile) {
				return templateUrl;
			}
		});

		return s.getTemplate("");
	}

	public static Template createTemplate(Reader reader) throws Exception {
		Configuration s = createConfiguration();
		return new Template("", reader, s);
	}

	/**
	 * interpolationSyntax takes one of Configuration's interpolation syntax constants and is set
	 * before the template is parsed.
	 */
	public static Template createTemplateWithSyntax(Reader reader, int interpolationSyntax) throws Exception {
		Configuration s = createConfiguration();
		s.setInterpolationSyntax(interpolationSyntax);
		return new Template("", reader, s);
	}

	// Turn a XML Document into a template with the given output format
	private static Template createMarkupTemplate(Document dom, String outputFormat) throws Exception {

		// The DOM is changed in place before serialization, so the template source reflects the
		// processed tree.
		TemplateDirectiveProcessor.processDirectives(dom, true);

		StringBuffer templateString = new StringBuffer();
		// For example, "html" puts [#ftl output_format="HTML"] in front of the serialized markup.
		templateString.append("[#ftl output_format=\"" + outputFormat.toUpperCase() + "\"]");
		templateString.append(serializeDocument(dom));

		return createTemplate(new StringReader(templateString.toString()));
	}

	// Builder factory that does not resolve external entities
	private static DocumentBuilderFactory createDocumentBuilderFactory() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return dbf;
	}

	// From a file read html broken code and return it as a XML Document
	private static Document parseHtmlDocument(Reader reader) throws Exception {
		// TagSoup turns malformed HTML into well-formed SAX events; with namespace processing off,
		// elements come out under their plain names.
		XMLReader re = new Parser();
		re.setFeature("http://xml.org/sax/features/namespaces", false);
		re.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		// An identity transformer copies the SAX events into the empty DOM.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		Source src = new SAXSource(re, new InputSource(reader));
		Result dest = new DOMResult(doc);
		transformer.transform(src, dest);
		reader.close();

		return doc;
	}

	private static Document parseXmlDocument(Reader reader) throws Exception {
		// Uses the factory with external entities switched off.
		DocumentBuilder builder = createDocumentBuilderFactory().newDocumentBuilder();
		Document doc = builder.parse(new InputSource(reader));
		reader.close();

		return doc;
	}

	public static String serializeDocument(Document dom) throws Exception {
		Transformer documentTransformer = TransformerFactory.newInstance().newTransformer();
		// Always XML, so an html root is written as XHTML, which the PDF renderer parses.
		documentTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
		documentTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// indent by two spaces per level
		documentTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

		StringWriter writer = new StringWriter();
		DOMSource domSource = new DOMSource(dom);
		StreamResult result = new StreamResult(writer);
		documentTransformer.transform(domSource, result);

		return writer.toString();
	}

	// From a file, read html broken code and return it turned into html ftl
	// template
	private static Template loadHtmlTemplate(File htmlFile) throws Exception {
		// The file bytes are decoded as UTF-8 whatever the platform default.
		Reader reader = new InputStreamReader(new FileInputStream(htmlFile), "UTF-8");
		Template template;
		try {
			template = createHtmlTemplate(reader);
		} finally {
			reader.close();
		}
		// The directory is set on the template's own configuration after parsing, so includes
		// resolve against the HTML file's folder at render time.
		template.getConfiguration().setDirectoryForTemplateLoading(htmlFile.getParentFile());
		return template;
	}

	public static Template createHtmlTemplate(Reader reader) throws Exception {
		Document dom = parseHtmlDocument(reader);
		return createMarkupTemplate(dom, "html");
	}

	public static void processToWriter(Object data, Template ftl, Locale locale, Writer writer) throws Exception {
		// The locale drives number and date formatting during processing.
		ftl.setLocale(locale);
		Environment env = ftl.createProcessingEnvironment(data, writer);
		env.process();

		// Closing the writer also closes the stream under it, so a caller's OutputStream comes
		// back closed.
		writer.flush();
		writer.close();
	}

	private static void processToStream(Object data, Template ftl, Locale locale, OutputStream os) throws Exception {
		// Output is always UTF-8, and renderToPdf decodes with the same charset.
		processToWriter(data, ftl, locale, new OutputStreamWriter(os, "UTF-8"));
	}

	public static void renderTemplateFile(Object data, File ftlFile, Locale locale, OutputStream os) throws Exception {
		Template ftl = getFileTemplate(ftlFile);
		processToStream(data, ftl, locale, os);
	}

	public static void renderFile(Object data, File htmlFile, Locale locale, OutputStream os) throws Exception {
		Template ftl = null;
		// Only a literal, case-sensitive .ftl suffix skips HTML parsing: invoice.ftl is loaded as
		// is, while invoice.html or invoice.FTL is tidied and converted.
		if (new SuffixFileFilter(".ftl").accept(htmlFile)) {
			ftl = getFileTemplate(htmlFile);
		} else {
			ftl = loadHtmlTemplate(htmlFile);
		}

		processToStream(data, ftl, locale, os);
	}

	public static void renderToPdf(Object data, File htmlFile, Locale locale, OutputStream os, String creator) throws Exception {
		// The HTML is rendered into memory, where the close in processToWriter has no effect. It
		// is then passed to DocumentPrintable as a string, together with the template folder's
		// URL.
		ByteArrayOutputStream htmlContent = new ByteArrayOutputStream();
		renderFile(data, htmlFile, locale, htmlContent);
		DocumentPrintable.print(creator, new StringReader(htmlContent.toString("UTF-8")), htmlFile.getParentFile().toURI().toURL(), os);
	}

	public static void renderXmlFile(Object data, File xmlFile, Locale locale, OutputStream os) throws Exception {
		Reader reader = new InputStreamReader(new FileInputStream(xmlFile), "UTF-8");
		Document dom;
		try {
			dom = parseXmlDocument(reader);
		} finally {
			reader.close();
		}

		Template ftl = createMarkupTemplate(dom, "xml");
		// Includes resolve against the XML file's folder.
		ftl.getConfiguration().setDirectoryForTemplateLoading(xmlFile.getParentFile());

		processToStream(data, ftl, locale, os);
	}

	private static String readZipEntry(InputStream ostream, String partName) throws Exception {
		// Stays empty when no entry has the requested name.
		String content = "";

		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(ostream));
		try {
			ZipEntry entry;
			// Every entry is scanned, so if a name occurs twice the last copy wins. Both the zip
			// stream and the caller's stream are closed afterwards.
			while ((entry = zipInputStream.getNextEntry()) != null) {

				if (entry.getName().equals(partName)) {
					int BUFFER = 2048;
					byte data[] = new byte[BUFFER];

					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(buffer, data.length);
					int count;
					while ((count = zipInputStream.read(data, 0, data.length)) != -1) {
						out.write(data, 0, count);
					}
					out.flush();
					out.close();

					// Part bytes are decoded as UTF-8.
					content = buffer.toString("UTF-8");
				}
			}
		} finally {
			zipInputStream.close();
			ostream.close();
		}

		return content;
	}

	private static byte[] renderZipEntry(Object data, File docFile, Locale locale, String partName, String docType) throws Exception {
		// Each call reopens and rescans the archive file for its single part.
		String content = readZipEntry(new FileInputStream(docFile), partName);
		Document dom = parseXmlDocument(new StringReader(content));

		Template ftl = createMarkupTemplate(dom, docType);
		ftl.getConfiguration().setDirectoryForTemplateLoading(docFile.getParentFile());

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The rendered part is collected as UTF-8 bytes for rewriteZip.
		processToStream(data, ftl, locale, os);

		return os.toByteArray();
	}

	public static void renderOpenDocument(Object data, File docFile, Locale locale, OutputStream os, String openDocType) throws Exception {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		// Only content.xml and styles.xml are rendered; rewriteZip copies every other entry
		// unchanged.
		parts.put("content.xml", renderZipEntry(data, docFile, locale, "content.xml", openDocType));
		parts.put("styles.xml", renderZipEntry(data, docFile, locale, "styles.xml", openDocType));

		// The ZipOutputStream wraps the caller's stream, and rewriteZip closes it, which also
		// closes os.
		rewriteZip(new FileInputStream(docFile), parts, new ZipOutputStream(os));
	}

	public static void renderDocx(Object data, File docFile, Locale locale, OutputStream os) throws Exception {
		String content = readZipEntry(new FileInputStream(docFile), "[Content_Types].xml");

		Document dom = createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(content)));
		List<String> entryNames = new ArrayList<String>();
		NodeList list = dom.getElementsByTagName("Override");
		for (int i = 0; i < list.getLength(); i++) {
			// PartName is absolute within the package, such as /word/document.xml; dropping the
			// first character gives word/document.xml, the form of the zip entry names.
			String partName = ((Element) list.item(i)).getAttribute("PartName").substring(1);
			entryNames.add(partName);
		}

		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String partName : entryNames) {
			// Each overridden part is rendered as a template with the docx output format, and each
			// pass reads the archive again.
			parts.put(partName, renderZipEntry(data, docFile, locale, partName, "docx"));
		}

		rewriteZip(new FileInputStream(docFile), parts, new ZipOutputStream(os));
	}

	/**
	 * Entries keep their original order and names; map keys with no matching entry are never
	 * written.
	 */
	private static void rewriteZip(InputStream ostream, Map<String, byte[]> entries, ZipOutputStream os) throws Exception {
		byte data[];
		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(ostream));
		try {
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				data = new byte[2048];

				String partName = entry.getName();
				byte[] rewriten = null;
				if (entries.containsKey(partName)) {
					rewriten = entries.get(partName);
				} else {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(buffer, data.length);
					int count;
					while ((count = zipInputStream.read(data, 0, data.length)) != -1) {
						out.write(data, 0, count);
					}
					out.flush();
					out.close();

					rewriten = buffer.toByteArray();
				}

				ZipEntry zipEntry = new ZipEntry(partName);
				// ZipOutputStream needs the CRC and both sizes before a STORED entry starts. The
				// mimetype entry is stored uncompressed, as OpenDocument packages require.
				if (partName.equals("mimetype")) {
					zipEntry.setMethod(ZipEntry.STORED);
					CRC32 crc32 = new CRC32();
					crc32.update(rewriten);
					zipEntry.setCrc(crc32.getValue());
					zipEntry.setSize(rewriten.length);
					zipEntry.setCompressedSize(rewriten.length);
				} else {
					// All other entries are deflated, whatever their original method.
					zipEntry.setMethod(ZipEntry.DEFLATED);
				}

				os.putNextEntry(zipEntry);
				os.write(rewriten);
				os.closeEntry();
			}
		} finally {
			// Runs even after a failure, closing the zip input, the caller's input stream and the
			// output.
			zipInputStream.close();
			ostream.close();
			os.close();
		}
	}
}
