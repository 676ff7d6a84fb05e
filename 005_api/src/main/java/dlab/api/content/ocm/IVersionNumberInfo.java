package dlab.api.content.ocm;

public interface IVersionNumberInfo
{

    /**
     * Property name under which the version number is mapped.
     */
    public static final String  VERSION_NUMBER = "versionNumber";
    
    /**
     * Set a version of content
     * @param versionNumber a new version number
     */
    public void setVersionNumber(String versionNumber);
    
    
    /**
     * Returns the version of content
     * @return the version number
     */
    @IgnoredContent
    public String getVersionNumber();

}
