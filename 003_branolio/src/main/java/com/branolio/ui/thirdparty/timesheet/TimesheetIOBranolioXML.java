/*
 * Reads and writes time entries as XML. read parses the stream into a DOM and takes each timeentry
 * element's child texts. It reads the date and durations according to the root version attribute
 * and rebuilds a client, project and task hierarchy in a fresh Business, reusing objects whose
 * names match. Entries come back in document order. write always emits version 3.0 with ISO-8601
 * date and period texts, so its output is read back through the ISO branch. Elapsed and paused
 * times are in seconds on both sides.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.ISOPeriodFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimesheetIOBranolioXML {

    private static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss:SSS";
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

    private static final String TIMESHEET_TAG = "timesheet";
    private static final String TIMEENTRY_TAG = "timeentry";
    private static final String CLIENT_TAG = "client";
    private static final String PROJECT_TAG = "project";
    private static final String SERVICE_TAG = "service";
    private static final String TASK_TAG = "task";
    private static final String DESCRIPTION_TAG = "description";
    private static final String DATE_TAG = "date";
    private static final String TIME_TAG = "time";
    private static final String PAUSE_TAG = "pause";

    /**
     * Searches all descendants, not just direct children, takes the first matching element and
     * returns its first text child. It returns an empty string when the element is absent or has
     * no text child.
     */
    private static String getElementText(Element element, String tagName) {
        NodeList list = element.getElementsByTagName(tagName);
        if (list.getLength() > 0) {
            NodeList childs = list.item(0).getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node child = childs.item(i);
                if (child.getNodeType() == Node.TEXT_NODE) {
                    return child.getNodeValue();
                }
            }
        }
        return "";
    }

    public List<TimeEntry> read(InputStream is) throws Exception {

        Business business = new Business();
        List<TimeEntry> timeentries = new ArrayList<TimeEntry>();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // external entities and DTDs are not resolved in imported files
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(is);
        // Normalizing merges adjacent text nodes, so the first text child found by getElementText
        // holds the whole value.
        doc.getDocumentElement().normalize();

        // getAttribute returns an empty string when the attribute is absent, so a file without a
        // version goes through the ISO branch below.
        String version = doc.getDocumentElement().getAttribute("version");

        NodeList objects = doc.getElementsByTagName(TIMEENTRY_TAG);
        for (int i = 0; i < objects.getLength(); i++) {

            Element node = (Element) objects.item(i);
            String cname = getElementText(node, CLIENT_TAG);
            String pname = getElementText(node, PROJECT_TAG);
            String tname = getElementText(node, TASK_TAG);
            String description = getElementText(node, DESCRIPTION_TAG);
            String date = getElementText(node, DATE_TAG);
            String time = getElementText(node, TIME_TAG);
            String pause = getElementText(node, PAUSE_TAG);

            Date teDate = null;
            long teTime = 0, teP = 0;
            // In version 1.0 the date follows DATE_PATTERN and durations are plain second counts,
            // so a time text of 5400 gives 5400 seconds. A missing time or pause element yields an
            // empty string, and Integer.valueOf then throws NumberFormatException.
            if (version.equals("1.0")) {
                teDate = DATE_FORMAT.parse(date);
                teTime = Integer.valueOf(time);
                teP = Integer.valueOf(pause);
            } else {
                // Other versions use ISO-8601 texts, so a time of PT1H30M becomes 5400 standard
                // seconds. An empty or malformed text makes the Joda parser throw
                // IllegalArgumentException.
                DateTime dt = ISODateTimeFormat.dateTime().parseDateTime(date);
                teDate = dt.toDate();
                teTime = ISOPeriodFormat.standard().parsePeriod(time).toStandardSeconds().getSeconds();
                teP = ISOPeriodFormat.standard().parsePeriod(pause).toStandardSeconds().getSeconds();
            }
            // Versions 1.0 and 2.0 keep the task name under the service element, so it overrides
            // any task text. A file of those versions without a service element gets an empty task
            // name.
            if (version.equals("1.0") || version.equals("2.0")) {
                tname = getElementText(node, SERVICE_TAG);
            }

            TimeEntry te = new TimeEntry(teDate, Long.valueOf(teTime), Long.valueOf(teP), description);

            // Lookups use exact name equality within this call's own Business. A new client,
            // project or task is added only when none matches, so names stay unique at each level.
            // Entries sharing all three names share one Task, while separate read calls never
            // share objects.
            Client client = null;
            for (Client c : business.getClients())
                if (c.getName().equals(cname))
                    client = c;
            if (client == null) {
                client = new Client();
                client.setName(cname);
                business.addClient(client);
            }

            Project project = null;
            for (Project p : client.getProjects())
                if (p.getName().equals(pname))
                    project = p;
            if (project == null) {
                project = new Project();
                project.setName(pname);
                client.addProject(project);
            }

            Task	task	= null;
            for (Task t : project.getTasks())
                if (t.getName().equals(tname))
                    task = t;
            if (task == null) {
                task = new Task();
                task.setName(tname);
                project.addTask(task);
            }

            task.addTimeEntry(te);
            timeentries.add(te);
        }

        return timeentries;
    }

    /**
     * Every entry must have a task, a project and a client, since all three are dereferenced
     * without checks.
     */
    public void write(List<TimeEntry> timeentries, OutputStream os) throws Exception {

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element docElement = doc.createElement(TIMESHEET_TAG);
        docElement.setAttribute("version", "3.0");
        doc.appendChild(docElement);

        for (TimeEntry te : timeentries) {

            Task task = te.getTask();
            Project project = task.getProject();
            Client client = project.getClient();

            Element timeentry = doc.createElement(TIMEENTRY_TAG);
            docElement.appendChild(timeentry);

            Element el = doc.createElement(CLIENT_TAG);
            el.appendChild(doc.createTextNode(client.getName()));
            timeentry.appendChild(el);

            el = doc.createElement(PROJECT_TAG);
            el.appendChild(doc.createTextNode(project.getName()));
            timeentry.appendChild(el);

            el = doc.createElement(TASK_TAG);
            // isBillable returns an object that toString is called on, so it must be non-null. The
            // category attribute is written only when a category is set.
            el.setAttribute("billable", task.isBillable().toString());
            if (task.getCategory() != null)
                el.setAttribute("category", task.getCategory().getName());
            el.appendChild(doc.createTextNode(task.getName()));
            timeentry.appendChild(el);

            el = doc.createElement(DESCRIPTION_TAG);
            el.appendChild(doc.createTextNode(te.getDescription()));
            timeentry.appendChild(el);

            el = doc.createElement(DATE_TAG);
            // The date is printed in ISO-8601 with the offset of the default time zone, which the
            // ISO branch of read parses back.
            el.appendChild(doc.createTextNode(ISODateTimeFormat.dateTime().print(new DateTime(te.getDate()))));
            timeentry.appendChild(el);

            el = doc.createElement(TIME_TAG);
            // Seconds are turned into milliseconds for the Joda period. Only precise fields are
            // used, so 5400 seconds prints as PT1H30M, and read turns that back into 5400.
            el.appendChild(doc.createTextNode(new Period(te.getElapsedTime()*1000).toString()));
            timeentry.appendChild(el);

            el = doc.createElement(PAUSE_TAG);
            el.appendChild(doc.createTextNode(new Period(te.getPausedTime()*1000).toString()));
            timeentry.appendChild(el);

        }

        DOMSource source = new DOMSource(doc);
        // Output is encoded as UTF-8 whatever the platform default is.
        StreamResult result = new StreamResult(new OutputStreamWriter(os,"utf-8"));
        TransformerFactory factory = TransformerFactory.newInstance();
        // TransformerFactory.setAttribute throws IllegalArgumentException if the factory
        // implementation does not recognize this attribute.
        factory.setAttribute("indent-number", new Integer(4));
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(source, result);

    }

}
