/*
 * Holds a journal entry's customer and partner taggings and its entry date on top of the generic
 * tagging and attachment content, and appends that date to the document type. The customer and
 * partner getters create an empty Tagging when none is set. On every call they also reset its
 * locale to the workspace locale and give it a new decorator, whose prefix is read from a
 * localized resource. The entry date is filled in lazily from the session time zone and locale, so
 * its first read needs a current session.
 */
package dlab.memyak.document.crm.journal;

import dlab.api.content.tagging.ITagging;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.resources.PropertyResource;
import dlab.web.session.DatenlaborSession;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class JournalContent extends GenericTaggingAttachmentContent {

	private static final long serialVersionUID = 1L;
	private ITagging customer;
	private Calendar journalEntryDate;
	private ITagging partner;
	
	/**
	 * Because the decorator is replaced on each read, a tagging passed in through setCustomer
	 * still gets the workspace locale and the customer prefix once read back; its postfix is
	 * always null.
	 */
	public ITagging getCustomer() {
		if (customer == null) customer = new Tagging();
		customer.setLocale(getWorkspaceLocale());
		customer.setTaggingDecorator(new TaggingDecorator() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public String getTaggingPostfix(Locale locale) {
				return null;
			}
			
			@Override
			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(JournalContent.class, locale, "customerTaggingPrefix");
			}
		});
		return customer;
	}
	
	// Document type is the stored type followed by the entry date as year-month-day
	@Override
	public String getDocumentType() {
		StringBuilder _documentType = new StringBuilder();
		_documentType.append(loadDocumentType());
		if(getJournalEntryDate() != null){
			// Month and day are padded to at least two digits, and month is zero-based in
			// Calendar, so month index 2 gives 3, written as 03; the year is appended unpadded.
			NumberFormat _format = NumberFormat.getInstance();
			_format.setMinimumIntegerDigits(2);
			_documentType.append(" ");
			_documentType.append(getJournalEntryDate().get(Calendar.YEAR));
			_documentType.append("-");
			_documentType.append(_format.format(getJournalEntryDate().get(Calendar.MONTH)+1));
			_documentType.append("-");
			_documentType.append(_format.format(getJournalEntryDate().get(Calendar.DAY_OF_MONTH)));
		}
		// The composed string is written back through setDocumentType before returning, so the
		// superclass getter yields the dated value.
		setDocumentType(_documentType.toString());
		return super.getDocumentType();
	}
	
	public Calendar getJournalEntryDate() {
		// With no stored date, the created date converted to the session time zone is used, or the
		// current time if the content has no created date yet; the result is cached in the field.
		if (journalEntryDate == null) {
            if (getCreatedDate() == null) {
                this.journalEntryDate = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
            } else {
                this.journalEntryDate = CalendarNormalizer.toLocalTime(getCreatedDate(), DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
            }
		}
		return journalEntryDate;
	}

	public ITagging getPartner() {
		// Same lazy creation and per-call locale and decorator reset as getCustomer, with the
		// partner prefix key.
		if (partner == null) partner = new Tagging();
		partner.setLocale(getWorkspaceLocale());
		partner.setTaggingDecorator(new TaggingDecorator() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public String getTaggingPostfix(Locale locale) {
				return null;
			}
			
			@Override
			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(JournalContent.class, locale, "partnerTaggingPrefix");
			}
		});
		return partner;
	}

	public void setCustomer(ITagging customer) {
		this.customer = customer;
	}

	public void setJournalEntryDate(Calendar journalEntryDate) {
		this.journalEntryDate = journalEntryDate;
	}

	public void setPartner(ITagging partner) {
		this.partner = partner;
	}

}
