/*
 * Resource link that downloads text produced by the subclass's getExportText as an uncached file
 * attachment. createResource wraps that text in a ByteArrayResource whose content type comes from
 * getContentType, which is "text/csv" by default. The text is encoded with the application's
 * response encoding, which is also declared as the response text encoding, and the file name comes
 * from getFileName.
 */
package dlab.web.actions;

import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.resource.ByteArrayResource;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.request.resource.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExportActionLink extends ResourceActionLink {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ExportActionLink.class);

	public ExportActionLink() {
		// The default label is the "defaultLabel" string resource, resolved relative to this
		// component.
		setLabel(new StringResourceModel("defaultLabel", this, null));
	}

	public ExportActionLink(final String id) {
		super(id);
		setLabel(new StringResourceModel("defaultLabel", this, null));
	}

	public IResource createResource() {
		final ByteArrayResource _resource = new ByteArrayResource(getContentType()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected byte[] getData(Attributes attributes) {
				try {
					// The export text is built on each download request rather than when the link
					// is created, so it reflects the data at click time.
					return getExportText(attributes).getBytes(DatenlaborApplication.get().getRequestCycleSettings().getResponseRequestEncoding());
				} catch (final Throwable _t) {
					// Any failure, including an unsupported encoding name, is logged and rethrown
					// as IllegalStateException, so the download request fails.
					logger.error("Failure producing export stream", _t);
					throw new IllegalStateException("Failure producing export stream", _t);
				}
			}

			@Override
			protected ResourceResponse newResourceResponse(Attributes attributes) {
				final ResourceResponse _response = super.newResourceResponse(attributes);
				// Caching is disabled so every click fetches freshly generated data, and
				// ATTACHMENT makes the browser save the file rather than display it.
				_response.disableCaching();
				_response.setContentDisposition(ContentDisposition.ATTACHMENT);
				_response.setFileName(getFileName());
				_response.setTextEncoding(DatenlaborApplication.get().getRequestCycleSettings().getResponseRequestEncoding());
				return _response;
			}
		};
		return _resource;
	}

	/**
	 * Liefert den content type zurück, der zum Ausliefern der exportierten Daten
	 * verwendet werden soll.
	 *
	 * @see #createResource()
	 * @return content type
	 */
	public String getContentType() {
		return "text/csv";
	}

	public abstract String getExportText(IResource.Attributes attributes);

	/**
	 * Liefert den Dateinamen für die exportierten Daten.
	 *
	 * @see #createResource()
	 * @return Dateiname
	 */
	public String getFileName() {
		// The name is the current time in the session's time zone, formatted as
		// yyyy_MM_dd_HH_mm_ss and followed by "_export.csv". Exports made in different seconds
		// therefore get distinct names.
		return new StringBuilder().append(CalendarFormatter.format(CalendarNormalizer.getNow(DatenlaborSession.get().getTimeZone(), getLocale()), "yyyy_MM_dd_HH_mm_ss")).append("_export.csv").toString();
	}
}
