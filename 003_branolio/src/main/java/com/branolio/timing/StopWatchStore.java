/*
 * Persists the shared stopwatch as a JSON snapshot, using XStream with a Jettison driver. Each
 * snapshot is stamped with the current date. Task references are reduced to ids, and the logger
 * and listener list are left out. setFile must be called before saving or loading. Loading falls
 * back to a new stopwatch when the file is missing or unreadable.
 */
package com.branolio.timing;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles saving and loading a {@link StopWatchSnapshot}.
 */
public class StopWatchStore extends StopWatchStorage {

	private static Logger log = LoggerFactory.getLogger(StopWatchStore.class
			.getName());

	private File file;

	private XStream xstream;

	private StopWatch stopWatch;

	/**
	 * Creates a store for the given stopwatch and registers an autosave
	 * listener on it.
	 */
	public StopWatchStore(StopWatch stopWatch) {
		super(stopWatch);
		this.stopWatch = stopWatch;
	}

	/**
	 * Builds the XStream instance on first use and reuses it. TaskIdConverter writes Task fields
	 * as ids, and the omitted fields keep logger and listener state out of the file.
	 */
	public XStream getXStream() {
		if (xstream == null) {
			xstream = new XStream(new JettisonMappedXmlDriver());
			xstream.registerConverter(new TaskIdConverter());
			xstream.omitField(StopWatch.class, "log");
			xstream.omitField(StopWatch.class, "listenerList");
		}
		return xstream;
	}

	/**
	 * Saves the current timer status.
	 */
	public void save() {
		writeSnapshot(new StopWatchSnapshot(new Date(),
				stopWatch));
	}

	@Override
	public void saveState() {
		save();
	}

	/**
	 * Resets the stopwatch state file to a new stopwatch.
	 */
	public void reset() {
		writeSnapshot(new StopWatchSnapshot(new Date(),
				new StopWatch()));
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Writes to a temp file named after the target plus the current millis and .tmp, copies it
	 * over the target, then deletes it. Any failure is logged and not thrown, so callers such as
	 * the autosave timer carry on.
	 */
	private void writeSnapshot(StopWatchSnapshot state) {
		try {
			File temp = new File(file.getParentFile(), file.getName()
					+ System.currentTimeMillis() + ".tmp");
			FileUtils.writeStringToFile(temp, getXStream().toXML(state),
					"UTF-8");

			FileUtils.copyFile(temp, file);
			temp.delete();
		} catch (Exception se) {
			log.warn("Failed to save the timer state on disk.", se);
		}
	}

	/**
	 * A missing file is ignored silently; other read or parse errors are logged. In both cases a
	 * snapshot of a new stopwatch is returned, never null.
	 */
	public StopWatchSnapshot loadSnapshot() {
		try (FileInputStream in = new FileInputStream(file)) {
			return (StopWatchSnapshot) getXStream().fromXML(in);
		} catch (FileNotFoundException e) {
			// ignore
		} catch (Exception e) {
			log.warn("Failed to load the timer state from disk.", e);
		}

		return new StopWatchSnapshot(new Date(),
				new StopWatch());
	}
}
