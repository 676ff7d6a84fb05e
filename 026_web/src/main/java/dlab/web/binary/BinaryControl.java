/*
 * Renders one binary as a download link holding an icon, the name, the size, the upload date and a
 * hint, with a confirm-before-remove action and a PDF viewer nested in that link. The nested Model
 * subclasses compute their text each time they are read, from the current model object and the
 * visibility flags. onConfigure calls calculateVisibility on every request, so a setter takes
 * effect at the next render. A confirmed removal clears the binary itself and then calls the
 * overridable onRemove hook, which an enclosing panel can use to refresh its own list.
 */
package dlab.web.binary;

import dlab.api.util.binary.IBinary;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.IntervalFormatter;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.img.FileIcon;
import dlab.web.link.NonCachingResourceLink;
import dlab.web.link.fancybox.Fancybox;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class BinaryControl extends Panel implements IVisibilityCalculator {

	private static final long			serialVersionUID		= 1L;

	/**
	 * Dynamic binary download hint depending on the name.
	 */
	private class BinaryDownloadHintModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		@Override
		public String getObject() {
			if (StringUtils.isNotEmpty(getBinaryName())) {
				// The control is passed as the substitution model, so the resource string can read
				// this control's properties, such as the binary name.
				return new StringResourceModel("downloadBinaryHintAndName", BinaryControl.this, new Model<BinaryControl>(BinaryControl.this)).getString();
			} else {
				return new StringResourceModel("downloadBinaryHint", BinaryControl.this, new Model<BinaryControl>(BinaryControl.this)).getString();
			}
		}
	}

	/**
	 * Dynamic binary name depending on the name.
	 */
	private class BinaryNameModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		@Override
		public String getObject() {
			// A null or empty name falls back to the localized "binaryNoName" text.
			return StringUtils.isEmpty(getBinaryName()) ? getString("binaryNoName") : getBinaryName();
		}
	}

	/**
	 * Dynamic binary remove hint depending on the name.
	 */
	private class BinaryRemoveHintModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		@Override
		public String getObject() {
			if (StringUtils.isNotEmpty(getBinaryName())) {
				return new StringResourceModel("removeBinaryHintAndName", BinaryControl.this, new Model<BinaryControl>(BinaryControl.this)).getString();
			} else {
				return new StringResourceModel("removeBinaryHint", BinaryControl.this, new Model<BinaryControl>(BinaryControl.this)).getString();
			}
		}
	}

	/**
	 * Dynamic binary size string.
	 */
	private class BinarySizeModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		@Override
		public String getObject() {
			// isSizeVisible already requires a binary, so the 0 that getBinarySize returns for a
			// null binary is never formatted here.
			if (isSizeVisible()) {
				return StringUtils.sizeStringAdaptUnit(getBinarySize(), StringUtils.SizeUnit.BYTE, getLocale());
			} else {
				return "";
			}
		}
	}

	/**
	 * Dynamic upload date string.
	 */
	private class UploadDateModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		@Override
		public String getObject() {
			// Uses the same formatting arguments as getUploadDateString, except that no prefix is
			// put before the date.
			if (isUploadDateVisible()) {
				Date _d = getUploadDate();
				if (_d != null) {
					TimeZone _timezone = DatenlaborSession.get().getTimeZone();
					Locale _locale = DatenlaborSession.get().getLocale();
					Calendar _c = CalendarNormalizer.createCalendar(_d, _timezone, _locale);
					return CalendarFormatter.format(_c, _timezone, _locale, IntervalFormatter.TimeAndDatePrefix.NO_PREFIX, true, true, true, false, true, false, 3, 3);
				}
			}
			// An empty string, rather than null, is returned when the date is hidden or missing.
			return "";
		}
	}

	/**
	 * Built from this panel's model, so the download link and the PDF viewer serve the same
	 * binary.
	 */
	private BinaryResource			binaryResource;

	private NonCachingResourceLink<?>	downloadAction;

	private AjaxModalYesNoActionLink	removeAction;

	private Fancybox				pdfAction;

	private Label					sizeLabel;

	private Label					uploadDateLabel;

	/**
	 * The four flags are options set by the caller. calculateVisibility reads them on each
	 * configure, and each is combined there with a check on the binary itself.
	 */
	private boolean					allowRemoval			= true;

	private boolean					sizeVisible				= true;

	private boolean					uploadDateVisible		= true;

	private boolean					detectPDF				= true;

	/**
	 * 
	 * @param id
	 *            The Wicket id.
	 * @param binary
	 *            The binary.
	 */
	public BinaryControl(final String id, final IBinary binary) {
		// Wraps the plain binary in a static Model, so the control keeps showing this instance.
		this(id, new Model<IBinary>(binary));
	}

	/**
	 * 
	 * @param id
	 *            The Wicket id.
	 * @param binary
	 *            The binary model.
	 */
	public BinaryControl(final String id, final IModel<IBinary> binary) {
		super(id, binary);
		init();
	}

	@Override
	public boolean calculateVisibility() {
		// Set the visibility of the inner components.
		sizeLabel.setVisibilityAllowed(isSizeVisible());
		uploadDateLabel.setVisibilityAllowed(isUploadDateVisible());
		downloadAction.setVisibilityAllowed(isDownloadVisible());
		// The remove link is shown only if removal is allowed, a binary exists and some ancestor
		// of this control is a Form.
		removeAction.setVisibilityAllowed(isAllowRemoval() && findParent(Form.class) != null);
		pdfAction.setVisibilityAllowed(isDetectPDF() && isPDF());
		// The control's own visibility is not changed here; this only reports it after the
		// children have been updated.
		return isVisibilityAllowed();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the binary name.
	 * 
	 * @return The binary name. Is null, if the binary is null.
	 */
	public String getBinaryName() {
		if (getModelObject() != null) {
			return getModelObject().getName();
		} else {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the binary size.
	 * 
	 * @return The binary size in bytes. Returns 0, if the binary is null.
	 */
	public int getBinarySize() {
		if (getModelObject() != null) {
			return getModelObject().getSize();
		} else {
			return 0;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public IModel<IBinary> getModel() {
		// Unchecked cast, which holds because both constructors pass an IModel<IBinary> to the
		// superclass.
		return (IModel<IBinary>) getDefaultModel();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public IBinary getModelObject() {
		return (IBinary) getDefaultModelObject();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the upload date.
	 * 
	 * @return The upload date or null, if the binary is null.
	 */
	public Date getUploadDate() {
		if (getModelObject() != null) {
			return getModelObject().getUploadDate();
		} else {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the upload date, formated as string.
	 * 
	 * @return The upload date formated as string or null, if the binary is null.
	 */
	public String getUploadDateString() {
		Date _d = getUploadDate();
		if (_d != null) {
			TimeZone _timezone = DatenlaborSession.get().getTimeZone();
			Locale _locale = DatenlaborSession.get().getLocale();
			Calendar _c = CalendarNormalizer.createCalendar(_d, _timezone, _locale);
			return CalendarFormatter.format(_c, _timezone, _locale, IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX, true, true, true, false, true, false, 3, 3);
		} else {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	private void init() {
		setOutputMarkupPlaceholderTag(true);
		// Must be created before the download and PDF actions, because both take it as their
		// resource.
		binaryResource = new BinaryResource(getModel());
		// Create download action.
		downloadAction = new NonCachingResourceLink<BinaryResource>("downloadAction", binaryResource);
		add(downloadAction);
		downloadAction.add(new FileIcon("binaryIcon"));
		downloadAction.add(new Label("binaryName", new BinaryNameModel()));
		downloadAction.add(sizeLabel = new Label("binarySize", new BinarySizeModel()));
		downloadAction.add(uploadDateLabel = new Label("uploadDate", new UploadDateModel()));
		uploadDateLabel.add(new Hint(new StringResourceModel("uploadDateHint", this, new Model<BinaryControl>(this))));
		downloadAction.add(new Hint(new BinaryDownloadHintModel()));
		// Create remove action.
		removeAction = new AjaxModalYesNoActionLink("removeAction") {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void onYes(final AjaxRequestTarget target) {
				// Removing clears the binary object in place instead of detaching it from the
				// model. The null check covers a model that already holds no binary.
				if (BinaryControl.this.getModelObject() != null) {
					BinaryControl.this.getModelObject().clear();
				}
				if (target != null) {
					// Re-renders this control, which works for Ajax because init enables a
					// placeholder tag, so the control can be replaced even when it is hidden.
					target.add(BinaryControl.this);
				}
				// The hook runs last, after the data has been cleared and the repaint queued, so
				// an override sees the cleared binary.
				BinaryControl.this.onRemove(target);
			}
		};
		removeAction.setLabel(new StringResourceModel("removeActionLabel", this, new Model<BinaryControl>(this)));
		// No substitution model is given, so this resource string is used without property
		// substitution.
		removeAction.setExplanation(new StringResourceModel("remove", this, null));
		removeAction.add(new Hint(new BinaryRemoveHintModel()));
		downloadAction.add(removeAction);
		// Create PDF viewer action.
		pdfAction = new Fancybox("pdfAction", binaryResource);
		pdfAction.add(new Label("pdfActionLabel", new StringResourceModel("pdfActionLabel", this, null)));
		pdfAction.getOptions().setArrows(false);
		pdfAction.getOptions().setButtons(false);
		pdfAction.getOptions().setCloseBtn(true);
		// The viewer title is read once, at construction, so a later change to the binary's name
		// does not reach it.
		pdfAction.getOptions().setTitle(binaryResource.getBinary().getName());
		downloadAction.add(pdfAction);
	}

	public boolean isAllowRemoval() {
		// Returns false when no binary is present, even if removal is allowed.
		if (allowRemoval && getModelObject() != null) {
			return true;
		} else {
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isDetectPDF() {
		return detectPDF;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns true, if the download action is visible.
	 * 
	 * @return True, if the download action is visible, otherwise false.
	 */
	public boolean isDownloadVisible() {
		// Download is offered only for a binary that is present and holds data.
		if (getModelObject() != null && getModelObject().hasData()) {
			return true;
		} else {
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns true, if the mime type is a PDF document.
	 * 
	 * @return True, if the binary is a PDF document.
	 */
	private boolean isPDF() {
		// Checks the binary held by the resource, ignoring case: "application/pdf" or
		// "APPLICATION/PDF" gives true, and a null MIME type gives false.
		String _mimeType = binaryResource.getBinary().getMimeType();
		if (_mimeType != null && _mimeType.toLowerCase().contains("pdf")) {
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isSizeVisible() {
		if (sizeVisible && getModelObject() != null) {
			return true;
		} else {
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isUploadDateVisible() {
		// The date is shown only when the flag is set, a binary exists and that binary has an
		// upload date.
		if (uploadDateVisible && getModelObject() != null && getModelObject().getUploadDate() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onConfigure() {
		// Runs before super.onConfigure, so the visibility of the child components is settled
		// before Wicket configures the children.
		calculateVisibility();
		super.onConfigure();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onRemove(final AjaxRequestTarget target) {
		// Override this method for own sync data actions.
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setAllowRemoval(final boolean allowRemoval) {
		// Read at the next configure through isAllowRemoval, which also requires a binary.
		this.allowRemoval = allowRemoval;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setDetectPDF(final boolean detectPDF) {
		this.detectPDF = detectPDF;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setSizeVisible(final boolean sizeVisible) {
		this.sizeVisible = sizeVisible;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setUploadDateVisible(final boolean uploadDateVisible) {
		this.uploadDateVisible = uploadDateVisible;
	}
}
