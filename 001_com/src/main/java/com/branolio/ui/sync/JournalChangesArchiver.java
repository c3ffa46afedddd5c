/*
 * Packs journal changes into a zip file: journalchanges.xml always holds the changes as XML, and
 * timeentries.xml is added only when there are time entries.
 */
package com.branolio.ui.sync;

import com.branolio.data.JournalChanges;
import com.branolio.data.converter.XStreamFactory;
import com.branolio.ui.thirdparty.timesheet.TimesheetIOBranolioXML;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JournalChangesArchiver {

	public static void writeArchive(File file, JournalChanges changes) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		// written becomes true only after the final close succeeds; any earlier exception leaves
		// it false, so the finally block closes the stream quietly and deletes the partial file
		// while the exception still propagates.
		boolean written = false;
		try {
			ZipEntry ze = new ZipEntry("journalchanges.xml");
			zos.putNextEntry(ze);
			XStreamFactory.getInstance().toXML(changes, zos);
			zos.closeEntry();
			if (!changes.getTimeEntries().isEmpty()) {
				ze = new ZipEntry("timeentries.xml");
				zos.putNextEntry(ze);
				TimesheetIOBranolioXML exporter2 = new TimesheetIOBranolioXML();
				exporter2.write(changes.getTimeEntries(), zos);
				zos.closeEntry();
			}
			zos.close();
			written = true;
		} finally {
			if (!written) {
				try {
					zos.close();
				} catch (Exception ignored) {
				}
				file.delete();
			}
		}

	}

}
