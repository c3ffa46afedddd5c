/*
 * Renders FreeMarker templates against a model and writes the result as UTF-8 text, HTML, XML, or
 * a rebuilt OpenDocument or Office Open XML zip package. Files ending in ".ftl" are used as is.
 * HTML and XML sources are parsed into a DOM, passed through DirectiveRewriter, serialized,
 * wrapped in an escape block that substitutes format-specific markup for characters such as
 * newlines, and compiled. For zip packages, chosen XML entries are rendered this way and the other
 * entries are copied into a new archive. Each template gets its own Configuration, and process
 * closes the output writer, and with it the caller's stream.
 */
package com.branolio.common.export;

import com.branolio.common.fileformat.DocumentPrintable;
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

public class TemplateDocumentWriter {

  private static Logger logger = LoggerFactory.getLogger(TemplateDocumentWriter.class.getName());

  private TemplateDocumentWriter() {
  }

  /**
   * Settings come from freemarker.properties on the system class path. Any failure while reading
   * or applying them falls back to UTF-8 and the pattern "#,##0.00", which prints 1234.5 as
   * "1,234.50" in an English locale. Tag syntax and object wrapper are set afterwards, so they
   * override the file, and a file that sets no output encoding still gets UTF-8.
   */
  private static Configuration createConfiguration() {
    Configuration cfg = new Configuration();

    try {
      ClassLoader cl = ClassLoader.getSystemClassLoader();
      InputStream in = cl.getResourceAsStream("freemarker.properties");
      try {
        cfg.setSettings(in);
      } finally {
        if (in != null) {
          in.close();
        }
      }
    } catch (Exception e) {
      logger.warn("Cannot load the freemarker disk settings", e);
      cfg.setOutputEncoding("UTF-8");
      cfg.setNumberFormat("#,##0.00");
    }
    // Let FreeMarker detect the tag syntax from the template
    cfg.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
    cfg.setObjectWrapper(new MoneyObjectWrapper());

    if (cfg.getOutputEncoding() == null) {
      cfg.setOutputEncoding("UTF-8");
    }

    return cfg;
  }

  private static Template loadTemplate(File file) throws Exception {
    Configuration cfg = createConfiguration();
    // Using the file's folder as the template root lets includes and imports resolve relative to
    // it.
    cfg.setDirectoryForTemplateLoading(file.getParentFile());
    return cfg.getTemplate(file.getName());
  }
  
  public static Template loadTemplateFromUrl(final URL url) throws Exception {
    Configuration cfg = createConfiguration();
    // The loader answers every template name with the same URL, so the empty name below loads it.
    cfg.setTemplateLoader(new URLTemplateLoader() {
      protected URL getURL(String name) {
        return url;
      }
    });
    return cfg.getTemplate("");
  }  

  private static Template parseTemplate(final Reader reader) throws Exception {
    Configuration cfg = createConfiguration();
    return new Template("", reader, cfg);
  }

  /**
   * Rewrites doc in place, then wraps it in an escape block applied to every interpolation: the
   * format builtin runs first, then each replacement, so inserted markup is not escaped itself. In
   * html mode "a<b\nc" prints "a&lt;b<br/>c". Opening with a square-bracket directive also fixes
   * that syntax under auto-detection.
   */
  private static Template buildEscapedTemplate(Document doc, Map<String, String> escapes,
          final String format) throws Exception {
    
    // Must run before serializing, since it moves the directives in the DOM; with true the element
    // that carried each one is removed.
    DirectiveRewriter.processDirectives(doc, true);
    StringBuffer sb = new StringBuffer();
    sb.append("[#escape any as any?" + format);

    for (String k : escapes.keySet()) {
      String v = escapes.get(k);
      // Keys and values are pasted verbatim between double quotes, so they must not contain
      // characters that end or alter a FreeMarker string literal. Replacements follow HashMap
      // order; no replacement built in this class contains another key, so the order does not
      // change the output.
      sb.append("?replace(\"" + k + "\",\"" + v + "\")");
    }

    sb.append("]\n");
    sb.append(serializeXml(doc));
    sb.append("[/#escape]");
    return parseTemplate(new StringReader(sb.toString()));
  }

  /**
   * TagSoup turns loose HTML into SAX events, and an identity transform fills a fresh DOM; with
   * namespace features off, elements keep plain names. The reader is closed after a successful
   * transform.
   */
  private static Document parseHtml(final Reader in) throws Exception {
    XMLReader p = new Parser();
    p.setFeature(Parser.namespacesFeature, false);
    p.setFeature(Parser.namespacePrefixesFeature, false);

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(false);
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document doc = db.newDocument();

    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer t = tf.newTransformer();
    t.transform(new SAXSource(p, new InputSource(in)), new DOMResult(doc));

    in.close();

    return doc;
  }

  private static Document parseXml(final Reader in) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // External general and parameter entities are turned off, so the parser does not fetch content
    // they reference.
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document doc;
    try {
      doc = db.parse(new InputSource(in));
    } finally {
      in.close();
    }
    return doc;
  }

  private static String serializeXml(Document document) throws Exception {
    TransformerFactory tFactory = TransformerFactory.newInstance();
    Transformer transformer = tFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

    StringWriter w = new StringWriter();
    DOMSource src = new DOMSource(document);
    StreamResult dest = new StreamResult(w);

    transformer.transform(src, dest);

    return w.toString();
  }

  private static Template loadHtmlTemplate(File file) throws Exception {

    InputStream in = new FileInputStream(file);
    Reader reader = new InputStreamReader(in, "UTF-8");
    return buildHtmlTemplate(reader);
  }

  public static Template buildHtmlTemplate(Reader in) throws Exception {

    Document doc = parseHtml(in);

    Map<String, String> escapes = new HashMap<String, String>();
    escapes.put("\n", "<br/>");
    return buildEscapedTemplate(doc, escapes, "html");
  }

  public static void process(Object model, Template tpl, Locale locale, Writer writer)
          throws Exception {

    // Setting the locale changes the passed Template object itself, so the last locale set stays
    // on it.
    tpl.setLocale(locale);
    Environment env = tpl.createProcessingEnvironment(model, writer);
    env.setVariable("currentTime", new CurrentDateMethod());

    env.process();

    writer.flush();
    // Closing the writer also closes the stream it wraps, so callers of processTo and the
    // file-based methods lose their OutputStream here.
    writer.close();
  }

  private static void processTo(Object model, Template tpl, Locale locale, OutputStream out)
          throws Exception {
    // UTF-8 here matches the decoding in processAndConvert.
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    process(model, tpl, locale, writer);
  }

  //
  // File based API
  //
  public static void processFile(Object model, File tplFile, Locale locale, OutputStream out)
          throws Exception {
    processTo(model, loadTemplate(tplFile), locale, out);
  }

  public static void processTemplateFile(Object model, File tplFile, Locale locale,
          OutputStream out)
          throws Exception {

    Template tpl = null;

    // The suffix test is case-sensitive by default, so "report.FTL" or "report.html" both go
    // through the HTML route.
    SuffixFileFilter ftl = new SuffixFileFilter(".ftl");
    if (ftl.accept(tplFile)) {
      tpl = loadTemplate(tplFile);
    } else {
      tpl = loadHtmlTemplate(tplFile);
    }

    processTo(model, tpl, locale, out);
  }
  
  public static void processAndConvert(Object model, File tplFile, Locale locale, 
          OutputStream out, String format) throws Exception {
    
    // Closing a ByteArrayOutputStream has no effect, so the buffer can still be read after process
    // closes its writer.
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    processTemplateFile(model, tplFile, locale, bout);
    
    DocumentPrintable.print(format, 
            new StringReader(bout.toString("UTF-8")), 
            tplFile.getParentFile().toURI().toURL(), 
            out);
  }

  public static void processXmlFile(Object model, File tplFile, Locale locale, OutputStream out)
          throws Exception {
    
    Document doc = parseXml(new InputStreamReader(
            new FileInputStream(tplFile), "UTF-8"));

    // With an empty map, only the xml builtin is applied to interpolations.
    Map<String, String> escapes = new HashMap<String, String>();

    processTo(model, buildEscapedTemplate(doc, escapes, "xml"),
            locale, out);
  }
  
  /**
   * Scans every entry and keeps the UTF-8 text of the last one whose name matches, or an empty
   * string when none does. Both the zip stream and the given stream are closed before returning.
   */
  private static String readZipEntry(InputStream in, String name) throws Exception {
    String text = "";
    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
    ZipEntry zen;
    while ((zen = zin.getNextEntry()) != null) {
      if (zen.getName().equals(name)) {
        byte data[] = new byte[2048];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        BufferedOutputStream dest = new BufferedOutputStream(bout, data.length);
        int count;
        while ((count = zin.read(data, 0, data.length)) != -1) {
          dest.write(data, 0, count);
        }
        dest.flush();
        dest.close();
        text = bout.toString("UTF-8");
      }
    }
    zin.close();
    in.close();
    return text;
  }

  private static byte[] processZipEntry(Object model, File zipFile, Locale locale, String entry, 
          Map<String, String> escapes) throws Exception {
    // Each call reopens the zip file and scans it from the start.
    String text = readZipEntry(new FileInputStream(zipFile), entry);
    Template tpl = buildEscapedTemplate(parseXml(new StringReader(text)), escapes, "xml");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    processTo(model, tpl, locale, out);
    return out.toByteArray();
  }

  /**
   * Writes every input entry in its original order, using the bytes from entries where the name is
   * present and copying the rest. Closing zout at the end also closes the caller's stream.
   */
  private static void rewriteZip(InputStream in, Map<String, byte[]> entries, 
          ZipOutputStream zout) throws Exception {
    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
    ZipEntry zen;
    while ((zen = zin.getNextEntry()) != null) {
      byte data[] = new byte[2048];
      String name = zen.getName();
      byte[] buff = null;
      if (entries.containsKey(name)) {
        buff = entries.get(name);
      } else {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        BufferedOutputStream dest = new BufferedOutputStream(bout, data.length);
        int count;
        while ((count = zin.read(data, 0, data.length)) != -1) {
          dest.write(data, 0, count);
        }
        dest.flush();
        dest.close();
        buff = bout.toByteArray();
      }

      ZipEntry ze = new ZipEntry(name);
      // OpenDocument packages expect the mimetype entry uncompressed, and ZipOutputStream needs
      // the CRC and both sizes set before a STORED entry is written.
      if (name.equals("mimetype")) {
        ze.setMethod(ZipEntry.STORED);
        CRC32 crc = new CRC32();
        crc.update(buff);
        ze.setCrc(crc.getValue());
        ze.setSize(buff.length);
        ze.setCompressedSize(buff.length);
      } else {
        ze.setMethod(ZipEntry.DEFLATED);
      }
      zout.putNextEntry(ze);
      zout.write(buff);
      zout.closeEntry();
    }
    
    zin.close();
    in.close();
    zout.close();
  }

  public static void processOpenDocument(Object model, File tplFile, Locale locale, OutputStream out)
          throws Exception {

    // Spaces, tabs and newlines in values become OpenDocument text elements, so they survive in
    // the rendered text.
    Map<String, String> escapes = new HashMap<String, String>();
    escapes.put(" ", "<text:s/>");
    escapes.put("\t", "<text:tab/>");
    escapes.put("\n", "<text:line-break/>");

    Map<String, byte[]> entries = new HashMap<String, byte[]>();
    // Only these two entries are rendered; a package lacking one hands parseXml an empty string.
    entries.put("content.xml", processZipEntry(model, tplFile, locale, "content.xml", escapes));
    entries.put("styles.xml", processZipEntry(model, tplFile, locale, "styles.xml", escapes));

    rewriteZip(new FileInputStream(tplFile), entries, new ZipOutputStream(out));
  }

  public static void processOfficeOpenXml(Object model, File tplFile, Locale locale,
          OutputStream out) throws Exception {

    String zdesc = readZipEntry(new FileInputStream(tplFile), "[Content_Types].xml");
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = dbf.newDocumentBuilder().parse(new InputSource(
            new StringReader(zdesc)));

    List<String> entryNames = new ArrayList<String>();
    NodeList overrides = doc.getElementsByTagName("Override");
    for (int i = 0; i < overrides.getLength(); i++) {
      Element e = (Element) overrides.item(i);
      // Part names start with a slash while zip entry names do not, so "/word/document.xml"
      // becomes "word/document.xml".
      String entry = e.getAttribute("PartName").substring(1);
      entryNames.add(entry);
    }

    Map<String, String> escapes = new HashMap<String, String>();
    escapes.put("\n", "<w:br/>");

    // Every part listed as an Override is rendered as a template, not only the main document.
    Map<String, byte[]> entries = new HashMap<String, byte[]>();
    for (String entry : entryNames) {
      entries.put(entry, 
              processZipEntry(model, tplFile, locale, entry, escapes));
    }

    rewriteZip(new FileInputStream(tplFile), entries, new ZipOutputStream(out));
  }
}
