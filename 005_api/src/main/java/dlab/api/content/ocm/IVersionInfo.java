package dlab.api.content.ocm;

import java.io.Serializable;
import java.util.Calendar;

public interface IVersionInfo extends Serializable
{
	/**
	 * Mapping of the version flag
	 */
    public static final String  VERSION_NAME = "version";
    
    /**
     * Every version accessor is marked transient, so the version state these methods carry is set
     * apart from ordinary stored content properties.
     */
    @TransientContent
    public boolean isVersion();   
    @TransientContent
    public String  getVersionComment();  
    /**
     * The count is a long, so it does not overflow at the int limit.
     */
    @TransientContent
    public long 	 getVersionCount();   
    @TransientContent
    public String  getVersionName();   
    @TransientContent
    public Calendar getVersionCreated();
    @TransientContent
    public String getVersionUserId();
    @TransientContent
    public String getVersionUserName();
 
    
    /**
     * The setters carry the same transient mark as the getters, so a type manager that checks
     * either side of a property sees it as transient.
     */
    @TransientContent
    public void setVersion(boolean isVersion);
    
    @TransientContent
    public void setVersionComment(String comment);
    
    @TransientContent
    public void setVersionCount(long version);
    
    @TransientContent
    public void setVersionName(String versionName);
    
    @TransientContent
    public void setVersionCreated(Calendar date);
    
    @TransientContent
    public void setVersionUserId(String versionUserId);
    
    @TransientContent
    public void setVersionUserName(String versionUserName);
    
    /**
     * @return Returns true if this version of content is checked in and false otherwise.
     * 
     */
    @TransientContent
    public boolean isCheckedIn();
    
    /**
     * @param checkedIn True if this version of content should be considered checked in and false otherwise.
     * 
     */
    @TransientContent
    public void setCheckedIn(boolean checkedIn);

}
