/*
 * Defines an abstract link that fills the repository with test documents. Subclasses supply the
 * content object, the workspace name and the content path. Each click stores
 * getNumberOfDocuments() freshly generated objects through the content manager, using the
 * session's user, locale and time zone. Random comma-separated tag strings are available to help
 * subclasses fill their content.
 */
package dlab.memyak.actions;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.document.data.GenericContent;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.math.BigInteger;
import java.security.SecureRandom;

abstract public class CreateDocuments extends ActionLink
{
	private static final long serialVersionUID = 1L;
	private SecureRandom random = new SecureRandom();

	public CreateDocuments()
	{
		// init runs inside the constructor, so an override of getNumberOfDocuments is called
		// before subclass fields are set and must not depend on them.
		init();
	}

	abstract public GenericContent generateContentObject();

	public IContentManager<?, ?> getContentManager()
	{
		return DatenlaborApplication.get().getContentManager();
	}

	abstract public String getContentPath();

	public int getNumberOfDocuments()
	{
		return 1;
	}

	public String getRandomString()
	{
		return getRandomTagString(1);
	}

	public String getRandomTagString(int numberOfTags)
	{
		StringBuilder _result = new StringBuilder();
		for (int _i = 0; _i < numberOfTags; _i++)
		{
			// Each tag is a random non-negative 130-bit number written in base 32, so it has at
			// most 26 characters (32^26 = 2^130); for example, 3 tags give "a,b,c" with no
			// trailing comma, and 0 tags give "".
			_result.append(new BigInteger(130, random).toString(32));
			if (_i + 1 < numberOfTags)
			{
				_result.append(",");

			}
		}
		return _result.toString();
	}

	abstract public String getWorkspaceName();

	private void init()
	{
		setLabel(getNumberOfDocuments() + " Testdokumente erzeugen");
	}

	public void onClick()
	{
		storeDocuments();
	}

	public void storeDocuments()
	{
		// The count is read again on each pass, so a value of 1 stores a single document and 0
		// stores none.
		for (int _i = 1; _i <= getNumberOfDocuments(); _i++)
		{
			GenericContent _data = generateContentObject();
			IContentNodeRequest<GenericContent> _request = (IContentNodeRequest) new ContentNodeRequest();
			_request.setWorkspaceName(getWorkspaceName());
			_request.setContentPath(getContentPath());
			_request.setContent(_data);
			_request.setContentClass(_data.getClass());
			_request.setUser(DatenlaborSession.get().getUser());

			_request.setUserLocale(DatenlaborSession.get().getLocale());
			_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

			try
			{
				// Each stored document prints one dot; a failure prints its stack trace, and the
				// loop goes on with the next document.
				getContentManager().storeContent(_request);
				System.out.print(".");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
