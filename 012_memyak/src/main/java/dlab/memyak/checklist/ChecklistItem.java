/*
 * Holds one checklist entry's data (text, notes, done flag, sort order, creator and modifier
 * details, responsibility tagging and three hour figures) and derives remaining and total hours
 * from it. The static helpers add, max, getHoursRemaining and getHoursTotal work on any
 * IHourTracking and treat null as unknown. The instance getters delegate to these helpers, and
 * getHoursRemaining writes the derived value back into its field. The workspace configuration and
 * locale are loaded lazily from the application's workspace service, using the current session's
 * user, locale and time zone, and the locale decides how the responsibility tagging is shown.
 */
package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.checklist.IHourTracking;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.MemyakApplication;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessageMap;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecklistItem implements IChecklistItem	{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null-tolerant sum: a null operand counts as absent rather than as zero, so add(2f,null) is 2
	 * and only two nulls give null.
	 */
	public static Float add(Float left,Float right){
		if (left!=null&&right!=null){
			return left+right;} 		
		else if (left!=null){
			return left;}		
		else if (right!=null){
			return right;}		
		return null;		
	}
	
	/**
	 * A non-null stored value wins. Otherwise remaining is hours minus hoursSpent: 8 and 3 give 5,
	 * while 8 and 10 give -2 and so null. With hours set and hoursSpent null the full hours are
	 * returned, and without hours the result is null.
	 */
	public static Float getHoursRemaining(IHourTracking content, Float hoursRemaining){
		if (hoursRemaining!=null){return hoursRemaining;}
		Float remaining;
		if (content!=null){
			Float total=content.getHours();
			Float spent=content.getHoursSpent();
			if (total!=null&&spent!=null){
				remaining=total-spent;
				if (remaining>=0) return remaining;
			} else if (total!=null) return total;
		}
		return null;
	}
	
	/**
	 * When remaining is known, the total is spent plus remaining; when it is not, the larger of
	 * the estimate and spent is used. For a ChecklistItem with hours 8, spent 3 and remaining
	 * unset, getHoursRemaining derives and stores 5, so the result is 8. With spent 10, remaining
	 * stays null and the result is max(8,10)=10.
	 */
	public static Float getHoursTotal(IHourTracking content){
		if (content!=null){
			// Estimated = 'hours'
			Float estimated=content.getHours();
			// Actual = 'hoursSpent' + 'hoursRemaining', exactly
			Float actual=add(content.getHoursSpent(),content.getHoursRemaining());
			// Maximum of estimated and actual
			Float max=max(estimated,actual);
			if (content.getHoursRemaining()==null){
				//Actual value is unknown
				return max;
			}		
			//Actual value is known
			return actual;
		} return null;
	}
	
	/**
	 * Like add, a null operand is skipped, so max(null,4f) is 4 and only two nulls give null.
	 */
	public static Float max(Float left,Float right){
		if (left!=null&&right!=null){
			return Math.max(left,right);}
		else if (left!=null){
			return left;}
		else if (right!=null){
			return right;}
		return null;		
	}

	private static final Logger logger=LoggerFactory.getLogger(ChecklistItem.class);
	
	private String notes;
	private IWorkspaceConfig workspaceConfig;
	private boolean done;
	private Float order;
	private String createdUid;
	private String createdName;
	private Calendar createdDate;
	private String modifiedUid;
	private String modifiedName;
	private Calendar modifiedDate;
	private String contentPath;
	private String contentId;
	private String workspaceName;
	private ITagging responsibility;
	private String what;
	private Float hours;
	private Float hoursSpent;
	private Float hoursRemaining;
	private Locale workspaceLocale;
	
	@Override
	public String getContentId(){
		return contentId;
	}
	
	@Override
	public String getContentPath(){
		return contentPath;
	}
	
	@Override
	public Calendar getCreatedDate(){
		return createdDate;
	}
	
	public String getCreatedName(){
		return createdName;
	}
	
	@Override
	public String getCreatedUid(){
		return createdUid;
	}
	
	@Override
	public Float getHours(){
		return hours;
	}

	/**
	 * Reads through the static helper and writes the result back. After the first call, a value
	 * derived from hours and hoursSpent becomes the stored remaining hours, and later changes to
	 * those two no longer affect it until setHoursRemaining replaces it.
	 */
	@Override
	public Float getHoursRemaining() {
		return hoursRemaining=getHoursRemaining(this,hoursRemaining);
	}
	
	@Override
	public Float getHoursSpent(){
		return hoursSpent;
	}
	
	@Override
	public Float getHoursTotal(){
		return getHoursTotal(this);
	}
	
	public Calendar getModifiedDate(){
		return modifiedDate;
	}
	
	public String getModifiedName(){
		return modifiedName;
	}
	
	public String getModifiedUid(){
		return modifiedUid;
	}
	
	public String getNotes() {
		return notes;
	}

	@Override
	public Float getOrder(){
		return order;
	}

	/**
	 * Creates an empty Tagging when none is set. On every call it reapplies the workspace locale
	 * and a fresh decorator whose prefix comes from GenericContent's resources under
	 * responsibilityTaggingPrefix and which has no postfix, so a tagging passed to
	 * setResponsibility is reconfigured the same way.
	 */
	@Override
	public ITagging getResponsibility() {
		if (responsibility == null) {
			responsibility = new Tagging();

		}

		responsibility.setLocale(getWorkspaceLocale());

		responsibility.setTaggingDecorator(new TaggingDecorator() {
			private static final long serialVersionUID = 1L;

			public String getTaggingPostfix(Locale locale) {
				return null;
			}

			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(GenericContent.class, locale, "responsibilityTaggingPrefix");

			}

		});

		return responsibility;
	}
	

	@Override
	public String getWhat(){
		return what;
	}

	/**
	 * Loads once and caches the result. Any Throwable from loading is logged and swallowed,
	 * leaving the field null, so the next call tries again and callers must accept null.
	 */
	public IWorkspaceConfig getWorkspaceConfig(){
		if (workspaceConfig==null){
			try{
				workspaceConfig=loadWorkspaceConfig();
			}catch(Throwable _t){
				logger.error("Failure loading the workspace configuration",_t);
			}
		}
		return workspaceConfig;

	}

	/**
	 * A set or cached locale wins. Otherwise the workspace configuration's locale is cached. If no
	 * configuration can be had, the session locale is returned without being cached, so later
	 * calls try the configuration again.
	 */
	@IgnoredContent
	public Locale getWorkspaceLocale(){
		if (workspaceLocale!=null){return workspaceLocale;}
		if (getWorkspaceConfig()!=null){
			workspaceLocale=getWorkspaceConfig().getWorkspaceLocale();
			return workspaceLocale;
		} else {
			return DatenlaborSession.get().getLocale();
		}
	}
	
	public String getWorkspaceName(){
		return workspaceName;
	}

	@IgnoredContent
	protected IWorkspaceService<?,?> getWorkspaceService(){
		return MemyakApplication.get().getWorkspaceService();
	}

	/**
	 * Creator and modifier are never reported as anonymous.
	 */
	public boolean isCreatedAnonymous(){
		return false;
	}

	@Override
	public boolean isDone(){
		return done;
	}

	public boolean isModifiedAnonymous(){
		return false;
	}
	
	/**
	 * Needs a current DatenlaborSession. The service fills the request in place, and the
	 * configuration is read back from it and cached in the field. Exceptions propagate from here,
	 * unlike in getWorkspaceConfig.
	 */
	@IgnoredContent
	public IWorkspaceConfig loadWorkspaceConfig() throws Exception{
		IWorkspaceConfigRequest _configRequest = new WorkspaceConfigRequest();
		_configRequest.setUser(DatenlaborSession.get().getUser());
		_configRequest.setUserLocale(DatenlaborSession.get().getLocale());
		_configRequest.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		_configRequest.setWorkspaceName(getWorkspaceName());
		getWorkspaceService().getWorkspaceConfig(_configRequest);
		workspaceConfig=_configRequest.getWorkspaceConfig();
		return workspaceConfig;
	}

	public void setContentId(String id){
		contentId=id;
	}
	
	public void setContentPath(String path){
		contentPath=path;
	}
	
	public void setCreatedDate(Calendar date){
		createdDate=date;
	}
	
	public void setCreatedName(String name){
		createdName=name;
	}
	
	public void setCreatedUid(String uid){
		createdUid=uid;
	}
	
	/**
	 * A null Boolean is stored as false, so the done flag is never unknown.
	 */
	public void setDone(Boolean done){
		this.done=(done!=null)?done:false;
	}
	
	@Override
	public void setHours(Float hours){
		this.hours=hours;
	}
	
	@Override
	public void setHoursRemaining(Float hours){
		hoursRemaining=hours;
	}
	
	@Override
	public void setHoursSpent(Float hours){
		hoursSpent=hours;
	}

	public void setModifiedDate(Calendar date){
		modifiedDate=date;
	}
	
	public void setModifiedName(String name){
		modifiedName=name;
	}
	
	public void setModifiedUid(String uid){
		modifiedUid=uid;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	@Override
	public void setOrder(Float order){
		this.order=order;
	}

	public void setResponsibility(ITagging responsible) {
		this.responsibility = responsible;
	}
	
	@Override
	public void setWhat(String what){
		this.what=what;
	}
	
	@IgnoredContent
	public void setWorkspaceLocale(Locale workspaceLocale){
		this.workspaceLocale=workspaceLocale;
	}

	public void setWorkspaceName(String workspaceName){
		this.workspaceName=workspaceName;
	}
	
	/**
	 * Builds space-separated key/value text holding done plus only the non-null numbers and
	 * non-empty strings. Reading hoursRemaining can store a derived value, and reading
	 * responsibility creates an empty tagging if none is set.
	 */
	@Override
	public String toString(){
		TextMessageMap map=new TextMessageMap(" ");
		map.add("done",isDone());
		if (getOrder()!=null){
			map.add("order",getOrder());
		}
		if (StringUtils.isNotEmpty(getWhat())){
			map.add("what",getWhat());
		}
		if (StringUtils.isNotEmpty(getNotes())){
			map.add("notes",getNotes());
		}
		if (StringUtils.isNotEmpty(getResponsibility().getTagString())){
			map.add("responsibility",getResponsibility().getTagString());
		}
		if (getHours()!=null){
			map.add("hours",getHours());
		}
		if (getHoursSpent()!=null){
			map.add("hoursSpent",getHoursSpent());
		}
		if (getHoursRemaining()!=null){
			map.add("hoursRemaining",getHoursRemaining());
		}
		if (getHoursTotal()!=null){
			map.add("hoursTotal",getHoursTotal());
		}
		return map.toString();
	}
	
}
