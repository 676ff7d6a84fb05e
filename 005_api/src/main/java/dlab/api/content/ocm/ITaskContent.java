/*
 * Holds the to-do and task-control enabled flags with their property names. The setters take
 * Boolean objects, while the getters return primitive boolean.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface ITaskContent extends Serializable
{

	public static final String TODO_ENABLED_NAME = "toDoEnabled";
	public static final String TASK_CONTROL_ENABLED_NAME = "taskControlEnabled";

	public boolean isToDoEnabled();

	public void setToDoEnabled(Boolean toDoEnabled);

	public boolean isTaskControlEnabled();

	public void setTaskControlEnabled(Boolean taskControlEnabled);

}
