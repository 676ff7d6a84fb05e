package dlab.memyak.view;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Label model of the document type link in the list views: the document type and, while the
 * status and responsibility columns are not shown, the chosen elements of the task state (status
 * with completion, responsible persons as initials). The label is markup; the link showing it
 * must not escape it.
 */
public class DocumentTypeLabel extends Model<String> {

	/**
	 * The elements of the task state that can be added to the document type.
	 */
	public enum Elements {
		STATUS, RESPONSIBLE
	}

	private static final long serialVersionUID = 1L;

	private IGenericContent content;

	private boolean columnsVisible;

	private Set<Elements> elements;

	/**
	 * @param content the listed content
	 * @param columnsVisible <code>true</code> while the status and responsibility columns are
	 *            shown, so the label holds the document type only
	 */
	public DocumentTypeLabel(IGenericContent content, boolean columnsVisible) {
		this(content, columnsVisible, EnumSet.allOf(Elements.class));
	}

	/**
	 * @param content the listed content
	 * @param columnsVisible <code>true</code> while the status and responsibility columns are
	 *            shown, so the label holds the document type only
	 * @param elements the elements added to the document type otherwise
	 */
	public DocumentTypeLabel(IGenericContent content, boolean columnsVisible, Set<Elements> elements) {
		this.content = content;
		this.columnsVisible = columnsVisible;
		this.elements = elements;
	}

	/**
	 * @return the markup marking something as new
	 */
	public static String getNewIndicator() {
		// Markup, so it must be shown without escaping.
		return "<div class=\"messageIndicator\">*</div>";
	}

	/**
	 * @return the escaped status followed by the completion percentage, classed "done" for a final
	 *         status and "progress" otherwise; empty if the content has neither
	 */
	public static String getStatusAndCompletionIndicator(IGenericContent content) {
		StringBuilder _label = new StringBuilder();
		String _status = content.getStatus();
		if (StringUtils.isNotEmpty(_status)) {
			// Escaped, since the whole label is rendered as markup; only the tags added here stay
			// unescaped.
			_label.append(Strings.escapeMarkup(_status));
		}
		Float _completion = content.getCompletionPercent();
		if (_completion != null) {
			IWorkspaceConfig _config = content.getWorkspaceConfig();
			// Without a workspace config or status control, the completion is classed "progress".
			boolean _final = _config != null && _config.getStatusControl() != null && _config.getStatusControl().isFinalStatus(_status);
			if (_label.length() > 0) {
				// The separator comes only after a status.
				_label.append("&nbsp;");
			}
			_label.append("<span class=\"").append(_final ? "done" : "progress").append("\">");
			// No fraction digits, in the locale of the current session.
			_label.append(StringUtils.toString(_completion, 0, 0, false, DatenlaborSession.get().getLocale()));
			_label.append("%</span>");
		}
		return _label.toString();
	}

	@Override
	public String getObject() {
		StringBuilder _label = new StringBuilder();
		// Built anew on each call, so the label follows changes of the content.
		if (StringUtils.isNotEmpty(content.getDocumentType())) {
			_label.append(Strings.escapeMarkup(content.getDocumentType()));
		}
		if (!columnsVisible) {
			if (elements.contains(Elements.STATUS)) {
				String _indicator = getStatusAndCompletionIndicator(content);
				if (_indicator.length() > 0) {
					// Two non-breaking spaces separate the parts; nothing is added for an empty
					// indicator.
					_label.append("&nbsp;&nbsp;").append(_indicator);
				}
			}
			// No span at all for a missing or empty responsibility.
			if (elements.contains(Elements.RESPONSIBLE) && content.getResponsibility() != null && !content.getResponsibility().isEmpty()) {
				_label.append("&nbsp;&nbsp;<span class=\"responsible\">");
				Iterator<String> _names = content.getResponsibility().getTags().iterator();
				while (_names.hasNext()) {
					// Each name is condensed to initials, then escaped.
					_label.append(Strings.escapeMarkup(StringUtils.condenseNameToInitials(_names.next())));
					if (_names.hasNext()) {
						// A plain space after the non-breaking one lets the line wrap between
						// persons.
						_label.append("&nbsp; ");
					}
				}
				_label.append("</span>");
			}
		}
		return _label.toString();
	}
}
