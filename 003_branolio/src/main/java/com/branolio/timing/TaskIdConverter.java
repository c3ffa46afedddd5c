/*
 * Serializes a Task as a nested "task" node holding its UUID string. Deserializing looks the task
 * up again in the repository, so saved state points to live repository tasks and not to copies.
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

/**
 * XStream converter that stores a task by its id.
 */
public class TaskIdConverter implements Converter {

	public boolean canConvert(Class type) {
		return Task.class == type;
	}

	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		Task task = (Task) source;
		writer.startNode("task");
		writer.setValue(task.getUuid().toString());
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		reader.moveDown();
		UUID id = UUID.fromString(reader.getValue());
		reader.moveUp();
		// The result depends on the repository's current data; a UUID with no matching task there
		// yields whatever getTask returns.
		return Repository.getInstance().getData()
				.getTask(id);
	}
}
