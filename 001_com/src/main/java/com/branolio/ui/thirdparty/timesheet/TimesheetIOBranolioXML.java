/*
 * Reads and writes time entries in an XML timesheet format. read accepts three layouts told apart
 * by the root's version attribute, and write always produces version 3.0. On read, each entry's
 * client, project and task are looked up by name through ImportRepository and created when
 * missing, and the new entry is attached to that task. Both directions go through the tag
 * constants, which set the element names of the format.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.ImportRepository;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimesheetIOBranolioXML  {

	private static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss:SSS";
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

	private static final String ROOT_TAG = "timesheet";
	private static final String ENTRY_TAG = "timeentry";
	private static final String CLIENT_TAG = "client";
	private static final String PROJECT_TAG = "project";
	private static final String SERVICE_TAG = "service"; // Deprecated since version 3.0. Use task instead
	private static final String TASK_TAG = "task";
	private static final String DESCRIPTION_TAG = "description";
	private static final String DATE_TAG = "date";
	private static final String TIME_TAG = "time";
	private static final String PAUSE_TAG = "pause";

	/**
	 * The element is found among all descendants in document order, and its first text child is
	 * returned. For example, <task>Design</task> gives "Design". An absent or empty element gives
	 * "".
	 */
	private static String getChildText(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		if (list.getLength() > 0) {
			list = list.item(0).getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node c = list.item(i);
				if (c.getNodeType() == Node.TEXT_NODE) {
					return c.getNodeValue();
				}
			}
		}
		return "";
	}
	
	public List<TimeEntry> read(InputStream stream) throws Exception {
		List<TimeEntry> timeEntries = new ArrayList<>();
		Document doc;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities of imported files
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(stream);
		// Normalizing merges adjacent text nodes, so getChildText sees an element's whole text in
		// one node.
		doc.getDocumentElement().normalize();
		// A missing attribute yields "", which falls through to the version 3.0 parsing below.
		String version = doc.getDocumentElement().getAttribute("version");
		NodeList list = doc.getElementsByTagName(ENTRY_TAG);
		for (int i = 0; i < list.getLength(); i++) {
			Element timeentryNode = (Element) list.item(i);
			String clientname = getChildText(timeentryNode, CLIENT_TAG);
			String projectname = getChildText(timeentryNode, PROJECT_TAG);
			String servicename = getChildText(timeentryNode, TASK_TAG);
			String description = getChildText(timeentryNode, DESCRIPTION_TAG);
			String date = getChildText(timeentryNode, DATE_TAG);
			String time = getChildText(timeentryNode, TIME_TAG);
			String pause = getChildText(timeentryNode, PAUSE_TAG);
			Date startTimestamp = null;
			int elapsedTime = 0;
			int pausedTime = 0;
			// Version 1.0 stores the date in DATE_PATTERN and times as plain seconds. Later
			// versions use an ISO zoned date-time and ISO-8601 durations, so PT1H30M gives 5400.
			// An absent time or pause element yields "", which both parsers reject with an
			// exception.
			if (version.equals("1.0")) {
				// In this version, time was expressed as an integer (seconds)
				// and date as date time
				startTimestamp = DATE_FORMAT.parse(date);
				elapsedTime = Integer.valueOf(time);
				pausedTime = Integer.valueOf(pause);
			} else {
				startTimestamp = Date.from(ZonedDateTime.parse(date).toInstant());
				elapsedTime = (int) java.time.Duration.parse(time).getSeconds();
				pausedTime = (int) java.time.Duration.parse(pause).getSeconds();
			}

			// Files before 3.0 named the task in the service element, so that value replaces the
			// one read from the task tag.
			if (version.equals("1.0") || version.equals("2.0")) {
				servicename = getChildText(timeentryNode, SERVICE_TAG);
			}

			TimeEntry timeEntry = new TimeEntry(startTimestamp, elapsedTime, pausedTime, description);
			timeEntry.setCreated(new Date());
			timeEntry.setCreator(Repository.getInstance().getPerson());
			// The task links the new entry into the model, and the returned list also holds each
			// entry.
			ImportRepository importRepository = new ImportRepository();
			Client client = importRepository.createClientIfMissing(clientname);
			Project project = importRepository.createProjectIfMissing(client, projectname);
			Task task = importRepository.createTaskIfMissing(project, servicename);
			task.addTimeEntry(timeEntry);
			timeEntries.add(timeEntry);
		}
		return timeEntries;
	}

	/**
	 * Produces the layout that read handles in its non-1.0 branch. The task element's billable and
	 * category attributes are written, but read uses only the element text.
	 */
	public void write(List<TimeEntry> timeEntries, OutputStream stream) throws Exception {
		Document doc;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.newDocument();

		Element rootNode = doc.createElement(ROOT_TAG);
		rootNode.setAttribute("version", "3.0");
		doc.appendChild(rootNode);

		for (TimeEntry timeEntry : timeEntries) {
			Task task = timeEntry.getTask();
			Project project = task.getProject();
			Client client = project.getClient();
			
			Node timeEntryNode = doc.createElement(ENTRY_TAG);
			rootNode.appendChild(timeEntryNode);

			Node node;

			node = doc.createElement(CLIENT_TAG);
			node.appendChild(doc.createTextNode(client.getName()));
			timeEntryNode.appendChild(node);

			node = doc.createElement(PROJECT_TAG);
			node.appendChild(doc.createTextNode(project.getName()));
			timeEntryNode.appendChild(node);

			node = doc.createElement(TASK_TAG);
			((Element)node).setAttribute("billable", Boolean.toString(task.isBillable()));
			if (task.getCategory() != null) {
				((Element)node).setAttribute("category", task.getCategory().getName());
			}
			node.appendChild(doc.createTextNode(task.getName()));
			timeEntryNode.appendChild(node);

			node = doc.createElement(DESCRIPTION_TAG);
			node.appendChild(doc.createTextNode(timeEntry.getDescription()));
			timeEntryNode.appendChild(node);

			// The date is written with its offset in the system zone, which ZonedDateTime.parse in
			// read accepts.
			node = doc.createElement(DATE_TAG);
			node.appendChild(doc.createTextNode(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
					timeEntry.getDate().toInstant().atZone(ZoneId.systemDefault()))));
			timeEntryNode.appendChild(node);

			node = doc.createElement(TIME_TAG);
			node.appendChild(doc.createTextNode(java.time.Duration.ofSeconds(timeEntry.getElapsedTime()).toString()));
			timeEntryNode.appendChild(node);

			node = doc.createElement(PAUSE_TAG);
			node.appendChild(doc.createTextNode(java.time.Duration.ofSeconds(timeEntry.getPausedTime()).toString()));
			timeEntryNode.appendChild(node);
		}

		DOMSource source = new DOMSource(doc);

		StreamResult result = new StreamResult(new OutputStreamWriter(stream, "utf-8"));

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// The 4-space indent takes effect only together with the INDENT property set below.
		transformerFactory.setAttribute("indent-number", 4);
		Transformer t = transformerFactory.newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");

		t.transform(source, result);
	}

}
