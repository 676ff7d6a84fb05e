/*
 * Problem record content: burndown and clusterable content plus an identifier, a reporter tagging
 * and an enabled flag; the abstract accessors repeat those of IGenericContent.
 */
package dlab.api.memyak.content;

import dlab.api.content.tagging.ITagging;

public interface IProblemRecordContent extends IBurndownContent, IClusterableContent {
	
	public static final String REPORTED_BY_NAME = "reportedBy";

	public String getAbstract();
	
	public String getIdentifier();
	
	public ITagging getReportedBy();
	
	public String getSubject();
	
	public boolean isProblemRecordEnabled();
	
	public void setAbstract(String abstractText);
	
	public void setIdentifier(String id);
	
	public void setReportedBy(ITagging reporter);
	
	public void setSubject(String subject);
	
}
