package dlab.memyak.document.data;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.util.text.StringUtils;

import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IDetachable;

/**
 * Ein Model, das für wicket grundsätzlich wie ein {@link CompoundPropertyModel}
 * funktioniert. Zusätzlich kümmert es sich aber um die Verwaltung von Inhalten
 * aus dem Content-Manager.<br>
 * Das heißt, das Model wird mit dem Speicherort initialisiert und lädt den
 * entsprechenden Inhalt selbständig. Auch der Speicherort (
 * {@link IWorkspaceName} {@link IContentId} {@link IContentPath}) ist und
 * bleibt bis zum {@link #detach()} sichtbar und modifizierbar.
 * 
 */
public class DocumentCompoundPropertyModel<T> extends CompoundPropertyModel<T> implements
		IDocumentModel<T>
{
	private static final long serialVersionUID = 1L;

	/** We need a own field for the model object. */
	private T object;

	/**
	 * Legt ein neues Model an. Dieses lädt selbständig den entsprechenden
	 * Inhalt aus dem Content-Manager.
	 * <p>
	 * <b>Alternativ kann der Speicherort verwendet werden:</b><br>
	 * {@link DocumentCompoundPropertyModel}(workspaceName, contentId,
	 * contentPath)
	 * </p>
	 * @param contentLocator
	 *            Information zum Speicherort des Inhalts im Repository
	 */
	public DocumentCompoundPropertyModel(IDirectAccessInfo contentLocator)
	{
		super(new DocumentLoadableDetachableModel<T>(contentLocator));
	}

	/**
	 * Legt ein neues Model an. Dieses lädt selbständig den entsprechenden
	 * Inhalt aus dem Content-Manager.
	 * <p>
	 * <b>Alternativ kann eine {@link IDirectAccessInfo}-Klasse verwendet
	 * werden:</b><br>
	 * {@link DocumentCompoundPropertyModel}(IDirectAccessInfo)
	 */
	public DocumentCompoundPropertyModel(IWorkspaceName workspaceName,
			IContentId contentId,
			IContentPath contentPath)
	{
		super(new DocumentLoadableDetachableModel<T>(workspaceName, contentId, contentPath));
	}

	public DocumentLoadableDetachableModel<T> getDocumentModel()
	{
		// The cast relies on both constructors chaining a DocumentLoadableDetachableModel.
		return (DocumentLoadableDetachableModel<T>) getChainedModel();
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#getContentId()
	 */
	@Override
	public String getContentId()
	{
		return getDocumentModel().getContentId();
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#getContentPath()
	 */
	@Override
	public String getContentPath()
	{
		return getDocumentModel().getContentPath();
	}

	@Override
	public T getObject()
	{
		// Wenn es im Model-Feld nicht gefunden wurde,
		// wird es von super geladen und im Model-Feld gespeichert.
		if (object == null)
		{
			// The loaded object is cached in this field; a null result is not cached, so every
			// call then loads again.
			object = super.getObject();
		}
		return object;
	}

	/**
	 * Detaches the chained model and also detaches the held object, if that
	 * object is {@link IDetachable}.
	 * @see org.apache.wicket.model.CompoundPropertyModel#detach()
	 * 
	 */
	@Override
	public void detach()
	{
		// The cached field is not cleared here, so after detaching the same object is still
		// returned on the next read.
		super.detach();
		if (object != null && object instanceof IDetachable)
			((IDetachable) object).detach();
	}

	public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass()
	{
		return getDocumentModel().getDocumentTemplateClass();
	}

	public String getDocumentTemplateClassName()
	{
		return getDocumentModel().getDocumentTemplateClassName();
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#getWorkspaceName()
	 */
	@Override
	public String getWorkspaceName()
	{
		return getDocumentModel().getWorkspaceName();
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setContentId(dlab.api.content.location.IContentId)
	 */
	@Override
	public void setContentId(IContentId contentId)
	{
		// The location is only passed on when it really changes, e.g. setting the same id again
		// leaves the inner model as it is; a null argument is compared as a null id.
		if (StringUtils.isDifferent(contentId == null ? null : contentId.getContentId(),
				getDocumentModel().getContentId()))
			getDocumentModel().setContentId(contentId);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setContentId(java.lang.String)
	 */
	@Override
	public void setContentId(String contentId)
	{
		// Equal values are skipped so the chained model is not changed without need.
		if (StringUtils.isDifferent(contentId, getDocumentModel().getContentId()))
			getDocumentModel().setContentId(contentId);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setContentPath(dlab.api.content.location.IContentPath)
	 */
	@Override
	public void setContentPath(IContentPath contentPath)
	{
		// A null path object is compared as a null path string.
		if (StringUtils.isDifferent(contentPath == null ? null : contentPath.getContentPath(),
				getDocumentModel().getContentPath()))
			getDocumentModel().setContentPath(contentPath);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setContentPath(java.lang.String)
	 */
	@Override
	public void setContentPath(String contentPath)
	{
		if (StringUtils.isDifferent(contentPath, getDocumentModel().getContentPath()))
			getDocumentModel().setContentPath(contentPath);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setDefaultContent(java.lang.Object)
	 */
	@Override
	public void setDefaultContent(T object)
	{
		getDocumentModel().setDefaultContent(object);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setDocumentTemplateClass(java.lang.Class)
	 */
	@Override
	public void setDocumentTemplateClass(Class<? extends IDocumentTemplate<?>> documentTemplateClass)
	{
		getDocumentModel().setDocumentTemplateClass(documentTemplateClass);
	}

	public void setDocumentTemplateClassName(String documentTemplateClassName)
	{
		getDocumentModel().setDocumentTemplateClassName(documentTemplateClassName);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setWorkspaceName(dlab.api.content.location.IWorkspaceName)
	 */
	@Override
	public void setWorkspaceName(IWorkspaceName workspaceName)
	{
		// A null workspace object is compared as a null name.
		if (StringUtils.isDifferent(workspaceName == null ? null : workspaceName.getWorkspaceName(),
				getDocumentModel().getWorkspaceName()))
			getDocumentModel().setWorkspaceName(workspaceName);
	}

	/**
	 * @see dlab.memyak.document.data.IDocumentModel#setWorkspaceName(java.lang.String)
	 */
	@Override
	public void setWorkspaceName(String workspaceName)
	{
		if (StringUtils.isDifferent(workspaceName, getDocumentModel().getWorkspaceName()))
			getDocumentModel().setWorkspaceName(workspaceName);
	}
}
