package dlab.web.label;

import dlab.web.behaviors.PlaceholderText;
import dlab.web.session.DatenlaborSession;
import dlab.web.timedate.ConverterPatterns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.wicket.markup.html.form.AbstractTextComponent;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.convert.ConversionException;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.DateConverter;

/**
 * This component handles date editing in the date pattern of the session locale.
 *
 */

public class AjaxCalendarField extends AjaxField<Date> implements AbstractTextComponent.ITextFormatProvider {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** converter object supporting the AjaxCalendarField object */
	private IConverter<Date> converter;

	/**
	 * @see AbstractTextComponent#AbstractTextComponent(String)
	 */
	public AjaxCalendarField(String id) {
		super(id);
		setType(Date.class);
		init();
	}

	/**
	 * @see AbstractTextComponent#AbstractTextComponent(String, IModel)
	 */
	public AjaxCalendarField(String id, IModel<Date> model) {
		super(id, model);
		setType(Date.class);
		init();
	}

	private void init() {
		converter = new DateConverter() {

			/** The default serialization ID. */
			private static final long serialVersionUID = 1L;

			// The pattern is read from the session locale on each call, so a locale switch takes
			// effect without rebuilding the converter.
			public DateFormat getDateFormat(Locale locale) {
				if (locale == null) {
					locale = Locale.getDefault();
				}
				return new SimpleDateFormat(getTextFormat(), locale);
			}

			@Override
			public Date convertToObject(String value, Locale locale) {
				try {
					return super.convertToObject(value, locale);
				} catch (ConversionException ex) {
					// During an ajax edit unparsable text reverts to the value captured on focus
					// instead of failing validation; outside ajax the error propagates.
					if (isAjaxUpdate())
						return getOnFocusModelObject();
					else
						throw ex;
				}
			}
		};

		// The placeholder is fixed at construction, so it keeps the pattern of the locale active
		// then.
		add(new PlaceholderText(getTextFormat().toLowerCase()));
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.Component#getConverter(java.lang.Class)
	 */
	@Override
	public <C> IConverter<C> getConverter(Class<C> type) {
		// Any Date subtype gets the session-pattern converter; other types fall back to the
		// defaults.
		if (Date.class.isAssignableFrom(type)) {
			return (IConverter<C>) converter;
		} else
			return super.getConverter(type);
	}

	/**
	 * Gets the date pattern for the locale of the current session.
	 *
	 * @return the date pattern
	 */
	@Override
	public String getTextFormat() {
		return ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale());
	}
}
