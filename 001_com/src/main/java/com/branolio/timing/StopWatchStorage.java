/*
 * Saves and loads the stopwatch as a StopWatchSnapshot through XStream with the JSON driver from
 * XStreamFactory. A file must be set before saving or loading. Saving writes a temporary file
 * beside the target and copies it over. Loading falls back to a snapshot of a new empty StopWatch
 * on any failure.
 */
package com.branolio.timing;

import com.branolio.data.converter.XStreamFactory;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopWatchStorage
{
  private static Logger logger = LoggerFactory.getLogger(StopWatchStorage.class.getName());
  private File file;
  private XStream xstream;
  private StopWatch stopWatch;

  public StopWatchStorage(StopWatch stopWatch)
  {
    this.stopWatch = stopWatch;
    // Registers a PersistenceListener bound to this storage on the watch.
    stopWatch.addStopWatchListener(new PersistenceListener(this));
  }

  public XStream getXStream()
  {
    if (this.xstream == null)
    {
      this.xstream = new XStream(XStreamFactory.createJsonDriver());
      // Only these types are allowed when reading; Task is written through TaskConverter, and the
      // logger and listener list of StopWatch are left out.
      this.xstream.allowTypes(new Class[] { StopWatchSnapshot.class,
        Interval.class, Session.class });
      this.xstream.registerConverter(new TaskConverter());
      this.xstream.omitField(StopWatch.class, "log");
      this.xstream.omitField(StopWatch.class, "listenerList");
    }
    return this.xstream;
  }

  public void saveState()
  {
    writeSnapshot(new StopWatchSnapshot(new Date(), this.stopWatch));
  }

  public void reset()
  {
    writeSnapshot(new StopWatchSnapshot(new Date(), new StopWatch()));
  }

  public void setFile(File file)
  {
    this.file = file;
  }

  public File getFile()
  {
    return this.file;
  }

  private void writeSnapshot(StopWatchSnapshot snapshot)
  {
    try
    {
      // write to a temporary file first, then copy it over the target file
      File tempSaveFile = new File(this.file.getParentFile(), this.file.getName() + 
        System.currentTimeMillis() + ".tmp");
      FileUtils.writeStringToFile(tempSaveFile, getXStream().toXML(snapshot), "UTF-8");

      // An exception before this copy leaves the target file as it was; failures are logged, not
      // thrown.
      FileUtils.copyFile(tempSaveFile, this.file);
      tempSaveFile.delete();
    }
    catch (Exception e)
    {
      logger.warn("Failed to save the timer state on disk.", e);
    }
  }

  public StopWatchSnapshot loadState()
  {
    try (FileInputStream in = new FileInputStream(this.file))
    {
      StopWatchSnapshot snapshot = (StopWatchSnapshot)getXStream().fromXML(in);

      return snapshot;
    }
    catch (FileNotFoundException e)
    {
    }
    catch (Exception e)
    {
      logger.warn("Failed to load the timer state from disk.", e);
    }
    // A missing file falls through silently, and other failures after a warning, to a snapshot of
    // a new empty StopWatch.
    return new StopWatchSnapshot(new Date(), new StopWatch());
  }
}
