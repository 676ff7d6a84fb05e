/*
 * Reads and writes per-user profile settings through the application's profile service, for the
 * user of the current session. Loading and storing both do nothing for an unauthenticated user: a
 * load yields null and a store drops the value. The typed load overload also filters by runtime
 * class, so a caller gets null both when nothing is stored and when the stored object has another
 * type.
 */
package dlab.memyak.profile;

import dlab.api.profile.IProfileService;
import dlab.api.user.IPerson;
import dlab.util.arg.Arg;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

public class ProfileSettings
{
	// members
	
	public static final String ADMIN_ACTIONS_VISIBLE_KEY = "adminActionsVisible";
	
	public static final String VIEW_ENHANCED_KEY = "viewEnhanced";
	
	public static final String VIEW_SORT_KEY = "viewSorting";
	
	public static final String VIEW_AGGREGATION_KEY = "viewAggregation";
	
	public static final String DOCUMENT_CONDENSED_KEY = "documentCondensed";
	
	public static final String FAVORITE_WORKSPACE_NAMES_KEY = "favoriteWorkspaceNames";
	
	public static final String STARTUP_WORKSPACE_NAME_KEY = "startUpWorkspace";
	
	public static final String STARTUP_VIEW_NAME_KEY = "startUpView";
	
	// properties

	public static IProfileService getProfileService()
	{
		return DatenlaborApplication.get().getProfileService();
	}
	
	public static Object loadSetting(String name) throws Exception
	{
		IPerson _user = DatenlaborSession.get().getUser();
		if (_user.isAuthenticated())
			return getProfileService().loadSetting(_user.getUserId(), name, _user);
		return null;
	}
	
	public static <T> T loadSetting(String name, Class<T> type) throws Exception
	{
		Arg.notNull(type, "type");
		Object _o = loadSetting(name);
		// isAssignableFrom accepts subclasses and implementations. For example, a stored ArrayList
		// is returned for List.class, while a stored String requested as Integer.class yields null
		// instead of a ClassCastException.
		if ((_o != null) && (type.isAssignableFrom(_o.getClass())))
			return (T)_o;
		return null;
	}
	
	public static void storeSetting(String name, Object value) throws Exception
	{
		IPerson _user = DatenlaborSession.get().getUser();
		if (_user.isAuthenticated())
			getProfileService().storeSetting(_user.getUserId(), name, value, _user);
	}
}
