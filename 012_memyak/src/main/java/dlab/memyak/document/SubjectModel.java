package dlab.memyak.document;

import dlab.api.memyak.content.IGenericContent;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Use this model as soon as you want to display the subject of a document. The
 * subject is assembled from the workspace name, document type, identifier and
 * subject of the given content.
 */
public class SubjectModel extends Model<String>
{
	/**
	 * Recomputed from the wrapped content on every read, so the subject follows changes to the
	 * content without resetting this model.
	 */
	private static final long serialVersionUID = 1L;
	private IModel<? extends IGenericContent> model;
	private boolean placeHolderForEmptySubject = true;
	private boolean includeDocType;
	private boolean includeIdentifier;
	private boolean includeWorkspace;

	/**
	 * Constructor.
	 * <p>
	 * Sets the includeDocType, includeIdentifier, includeWorkspace and
	 * placeHolderForEmptySubject to <code>false</code>.
	 * 
	 * @param content
	 */
	public SubjectModel(IGenericContent content)
	{
		// Wraps the content in a plain Model. Every include flag stays false, so only the subject
		// text itself is shown.
		this(new Model(content));
	}

	/**
	 * Constructor.
	 * <p>
	 * Sets the includeDocType, includeIdentifier, includeWorkspace and
	 * placeHolderForEmptySubject to <code>false</code>.
	 * 
	 * @param model
	 */
	public SubjectModel(IModel<? extends IGenericContent> model)
	{
		this.model = model;
		// Overrides the field default of true. The one-argument constructors never fall back to
		// the placeholder text.
		placeHolderForEmptySubject = false;
	}

	/**
	 * Allows to configure how the subject information should be assembled.
	 * 
	 * @param content
	 * @param placeHolderForEmptySubject
	 * @param includeWorkpace
	 * @param includeDocType
	 * @param includeIdentifier
	 */
	public SubjectModel(IGenericContent content,
			boolean placeHolderForEmptySubject, boolean includeWorkpace,
			boolean includeDocType, boolean includeIdentifier)
	{
		// Delegates to the model constructor first. The flags set below therefore replace the
		// placeholder setting made there.
		this(new Model(content));
		includeWorkspace = includeWorkpace;
		this.placeHolderForEmptySubject = placeHolderForEmptySubject;
		this.includeDocType = includeDocType;
		this.includeIdentifier = includeIdentifier;
	}

	/**
	 * Allows to configure how the subject information should be assembled.
	 * 
	 * @param model
	 * @param placeHolderForEmptySubject
	 * @param includeWorkspace
	 * @param includeDocType
	 * @param includeIdentifier
	 */
	public SubjectModel(IModel<? extends IGenericContent> model,
			boolean placeHolderForEmptySubject, boolean includeWorkspace,
			boolean includeDocType, boolean includeIdentifier)
	{
		this.model = model;
		this.includeWorkspace = includeWorkspace;
		this.placeHolderForEmptySubject = placeHolderForEmptySubject;
		this.includeDocType = includeDocType;
		this.includeIdentifier = includeIdentifier;
	}

	/**
	 * This methods allows to create a plain text subject line for a document.
	 * 
	 * @return
	 */
	public String getSubjectText()
	{
		// Parts are appended in a fixed order: workspace, document type, identifier, subject. With
		// workspace "W", type "T", identifier "7" and subject "S" the result is "W - T 7: S".
		// Without the workspace it is "T - 7: S".
		String _subject = "";
		// Records whether " - " has been written yet. Only the first join uses " - "; a later join
		// before the identifier uses a single space.
		boolean _workspaceDelimiter = false;

		// A null model or null content leaves the subject empty, so only the placeholder rule
		// below applies.
		if (model != null && model.getObject() != null)
		{
			if (includeWorkspace
					&& StringUtils.isNotEmpty(model.getObject().getDocumentType()))
			{
				_subject += model.getObject().getWorkspaceName();
			}

			if (includeDocType
					&& StringUtils.isNotEmpty(model.getObject().getDocumentType()))
			{
				if (StringUtils.isNotEmpty(_subject))
				{
					_subject += " - ";
					_workspaceDelimiter = true;
				}

				_subject += model.getObject().getDocumentType();
			}

			if (includeIdentifier
					&& StringUtils.isNotEmpty(model.getObject().getIdentifier()))
			{
				if (StringUtils.isNotEmpty(_subject))
				{
					if (_workspaceDelimiter)
					{
						_subject += " ";
					}
					else
					{
						_subject += " - ";
						_workspaceDelimiter = true;
					}
				}

				_subject += model.getObject().getIdentifier();
			}

			// The colon separates a non-empty prefix from a non-empty subject. A subject on its
			// own gets no leading ": ".
			if (StringUtils.isNotEmpty(_subject)
					&& StringUtils.isNotEmpty(model.getObject().getSubject()))
			{
				_subject += ": ";
			}

			if (StringUtils.isNotEmpty(model.getObject().getSubject()))
			{
				_subject += model.getObject().getSubject();
			}
		}

		// The localized placeholder is returned only when every part came out empty. The text is
		// looked up with the session locale.
		if (placeHolderForEmptySubject)
		{
			return StringUtils.isNotEmpty(_subject) ? _subject : PropertyResource
					.getString(getClass(), DatenlaborSession.get().getLocale(),
							"noSubjectAvailable");
		}

		return _subject;
	}

	/**
	 * This implementation returns the same value as that
	 * of the method {@link #getSubjectText()}.
	 */
	@Override
	public String getObject()
	{
		return getSubjectText();
	}
}
