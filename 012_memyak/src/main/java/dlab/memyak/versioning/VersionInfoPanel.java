/*
 * Displays, on a version document page, a localized info text, a padding style and a link to
 * restore the version. All data come from the enclosing page cast to IDocument. The page's model
 * object supplies the version name and creation time, and the page's base document decides whether
 * the restore link is shown. calculateVisibility only reports the current visibility flag, and the
 * padding style follows that same flag.
 */
package dlab.memyak.versioning;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.IntervalFormatter;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class VersionInfoPanel extends Panel implements IVisibilityCalculator {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the panel's style attribute; it returns null while the panel is hidden, so no
	 * padding is given then.
	 */
	private class PaddingModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		public String getStyle() {
			if (VersionInfoPanel.this.isVisibilityAllowed()) {
				return "padding-top:5px;padding-bottom:5px;";
			}
			else {
				return null;
			}
		}

		@Override
		public String getObject() {
			return getStyle();
		}
	}

	public VersionInfoPanel (String id) {
		super(id);
	}

	private VersionRestoreActionLink createRestoreLink() {
		VersionRestoreActionLink restoreLink =
				new VersionRestoreActionLink(
						"versionRestoreAction",
						getBaseDocument(),
						getModel()) {

					private static final long serialVersionUID = 1L;

					/* (non-Javadoc)
					 * @see dlab.memyak.versioning.VersionRestoreActionLink#getEntryTopic()
					 */
					@Override
					public String getEntryTopic() {
						// The restore link labels its entry with the formatted creation time of
						// this version.
						return VersionInfoPanel.this.getVersionCreated();
					}

					@Override
					public boolean calculateVisibility() {
						// Restoring is offered only when a base document exists, may be edited, is
						// not locked and is not marked for soft removal.
						setVisibilityAllowed(
								VersionInfoPanel.this.getBaseDocument() != null
								&& VersionInfoPanel.this.getBaseDocument().isAllowedToEdit()
								&& !VersionInfoPanel.this.getBaseDocument().isLocked()
								&& !VersionInfoPanel.this.getBaseDocument().hasSoftRemovalMarker());
						return isVisibilityAllowed();
					}
				}; 
		return restoreLink;
	}

	private IDocument<? extends IGenericContent> getBaseDocument() {
		return getDocument() != null ? getDocument().getBaseDocument() : null;
	}

	@SuppressWarnings("unchecked")
	private IDocument<? extends IGenericContent> getDocument() {
		// The enclosing page must implement IDocument, otherwise this cast throws a
		// ClassCastException.
		return (IDocument<? extends IGenericContent>) getPage();
	}

	private IModel<? extends IGenericContent> getModel() {
		return getDocument() != null ? getDocument().getModel() : null;
	}

	private IGenericContent getModelObject() {
		return getDocument() != null && getDocument().getModel() != null ? 
				getDocument().getModel().getObject() : null;
	}

	/**
	 * Formats the version's creation time in the session's time zone and locale, without a prefix.
	 */
	public String getVersionCreated() {
		return CalendarFormatter.format(
				getModelObject().getVersionCreated(),
				DatenlaborSession.get().getTimeZone(),
				DatenlaborSession.get().getLocale(),
				IntervalFormatter.TimeAndDatePrefix.NO_PREFIX,
				true,
				true,
				false,
				false,
				true,
				true,
				3,
				3);
	}

	public String getVersionName() {
		return getModelObject().getVersionName();
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.Component#onInitialize()
	 */
	@Override
	protected void onInitialize() {
		add(
				new Label(
						"versionInfoText", 
						new StringResourceModel(
								"versionInfoText", this, new Model<VersionInfoPanel>(this))));
		add(new AttributeModifier("style", new PaddingModel()));
		// The restore link is built here rather than in the constructor because it reads the base
		// document and model from the page, which is only reachable once the panel is attached.
		add(createRestoreLink());

		super.onInitialize();
	}

	/*
	 * (non-Javadoc)
	 * @see dlab.api.web.page.IVisibilityCalculator#calculateVisibility()
	 */
	public boolean calculateVisibility() {
		return isVisibilityAllowed();
	}
}
