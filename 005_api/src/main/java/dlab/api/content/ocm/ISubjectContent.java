/*
 * Subject text of a content object, kept under the property name subject.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface ISubjectContent extends Serializable
{

	public static final String SUBJECT_NAME = "subject";

	public String getSubject();

	public void setSubject(String subject);

}
