/*
 * Writes a Task as a single uuid node and reads it back by looking that UUID up in the repository,
 * so saved sessions refer to tasks rather than copy them; repository data must be loaded before
 * reading.
 */
package com.branolio.timing;

import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.UUID;

public class TaskConverter
  implements Converter
{
  public boolean canConvert(Class type)
  {
    // Exact class match only, so subclasses of Task are not handled here.
    return type == Task.class;
  }

  public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    Task task = (Task)value;
    writer.startNode("uuid");
    writer.setValue(task.getUuid().toString());
    writer.endNode();
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    reader.moveDown();
    // A malformed value makes UUID.fromString throw IllegalArgumentException.
    UUID uuid = UUID.fromString(reader.getValue());
    reader.moveUp();
    return Repository.getInstance().getData().getTask(uuid);
  }
}
