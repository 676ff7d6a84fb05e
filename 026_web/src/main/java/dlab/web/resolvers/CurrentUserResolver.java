/*
 * Resolves the current user, locale and time zone from the Datenlabor web session when one exists.
 * Otherwise it falls back to the directory service's anonymous person or the JVM defaults.
 */
package dlab.web.resolvers;

import dlab.api.user.ICurrentUserResolver;
import dlab.api.user.IPerson;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;
import java.util.TimeZone;

public class CurrentUserResolver
    implements ICurrentUserResolver
{

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * @see dlab.api.user.ICurrentUserResolver#resolveCurrentUser()
     */
    @Override
    public IPerson resolveCurrentUser()
    {
        if(DatenlaborSession.exists()){
            return DatenlaborSession.get().getUser();
        }
        // Without a session, the anonymous person from the directory service is returned.
        return DatenlaborApplication.get().getDirectoryService().getAnonymousPerson();
    }

    public Locale resolveUserLocale(){
        if(DatenlaborSession.exists()){
            return DatenlaborSession.get().getLocale();
        }
        // This fallback follows the JVM-wide default locale, so it depends on the server's
        // configuration.
        return Locale.getDefault();
    }

    public TimeZone resolverUserTimeZone()
    {
        if(DatenlaborSession.exists()){
            return DatenlaborSession.get().getTimeZone();
        }
        return TimeZone.getDefault();
    }

}
