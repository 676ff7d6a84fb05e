package dlab.memyak.document.problemrecord;

import dlab.api.content.notification.INotificationObject;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.mail.IScheduledMessage;
import dlab.api.memyak.content.IBurndownContent;
import dlab.api.memyak.content.IBurndownEnabledContent;
import dlab.api.memyak.content.IClusterEnabledContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.content.IProblemRecordContent;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.notification.NotificationObject;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.burndown.BurndownConfig;
import dlab.memyak.burndown.BurndownConfigService;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Die klasse ProblemRecordContent repraesentiert den Inhalt eines Dokumenteninhaltsknotens fuer einen Problembericht.
 * 
 */
public class ProblemRecordContent extends BurndownDocumentContent implements IBurndownContent, IProblemRecordContent, IClusterEnabledContent {

	/** class id */
	private static final long serialVersionUID = 1L;
	
	/** affectedReleaseOrVersion */
	private ITagging affectedReleaseOrVersion;
	
	/** burndownConfigService */
	private transient BurndownConfigService burndownConfigService;

	/** NOTIFICATION_REPORTED_BY */
	protected static final int NOTIFICATION_REPORTED_BY = 15;
	
	/** doneInSprint */
	private String doneInSprint;
	
	/** scheduledReleaseOrVersion */
	private ITagging scheduledReleaseOrVersion;
	
	/** fixedReleaseOrVersion */
	private ITagging fixedReleaseOrVersion;
	
	/** problemDescription */
	private String problemDescription;
	
	/** raisedInSprint */
	private String raisedInSprint;
	
	/** reportedBy */
	private ITagging reportedBy;
	
	/** solutionDescription */
	private String solutionDescription;
	
	/** storyPoints */
	private Float storyPoints;
	
	/** storyPointsInitialized */
	private boolean storyPointsInitialized;
	
	/** storyPointsText */
	private String storyPointsText;
	
	/** testDescription */
	private String testDescription;
	
	/** raisedInSprintTagging */
	private ITagging raisedInSprintTagging;
	
	/** doneInSprintTagging */
	private ITagging doneInSprintTagging;
	
	/** toDoInitialized */
	private boolean toDoInitialized;
	
	/** raisedInSprintInitialized */
	private boolean raisedInSprintInitialized;
	
	/** totalStoryPoints */
	private Float totalStoryPoints;
	
	/** totalStoryPointsText */
	private String totalStoryPointsText;
	
	/** Creates a new instance of the ProblemRecordContent class. */
	public ProblemRecordContent() {
		super();
	}
	
	/**
	 * Die Methode addReportedByNotification erzeugt die Nachricht fuer den Reported-By-Aktualitaetsbenachrichtigung
	 * 
	 * @param notificationObjects Nachricht
	 */
	protected void addReportedByNotification(Map<String, INotificationObject> notificationObjects) {
		// sollen benachrichtigt werden?
		IMailNotificationConfig _mailNotification = getWorkspaceConfig().getMailNotificationObject();
		// Without a mail notification config, or without the "notifyResponsiblePersons" entry, no
		// reporter message is created and the map is returned as passed in.
		if (_mailNotification == null || (!_mailNotification.contains("notifyResponsiblePersons") && !_mailNotification.contains("notifyResponsiblePersons"))) {
			return;
		}
		// nach allen Meldern iterieren
		Set<String> _extractedIdentifiers = extractUserIdentifiersAndEMailAddresses(getReportedBy().getTagString());
		String _senderMailAddress = null;
		Iterator<String> _it = _extractedIdentifiers.iterator();
		// The sender address is looked up only when at least one identifier exists, so an empty
		// reported-by field costs no user lookup.
		if (_it.hasNext()) {
			// Absenderadresse laden
			_senderMailAddress = loadMailAddressForCurrentUser();
		}
		// A reporter is skipped when the identifier is empty, when it equals the uid of the last
		// modifier (so nobody is told about their own change), or when the map already holds an
		// entry for it. Messages added by the superclass for the same key are therefore kept, not
		// replaced.
		while (_it.hasNext()) {
			// einzelnen Melder laden
			String _identifier = _it.next();
			// gibt es den Melder?
			if (StringUtils.isNotEmpty(_identifier) && !_identifier.equals(getModifiedUid()) && !notificationObjects.containsKey(_identifier)) {
				// Nachricht an Melder erzeugen
				INotificationObject _notificationObject = new NotificationObject();
				_notificationObject.setFrom(_senderMailAddress);
				_notificationObject.setMessageId(getContentId());
				// The schedule is computed from the notification object itself, so the cast relies
				// on NotificationObject also implementing IScheduledMessage.
				_notificationObject.setScheduleDate(getResponsibleSchedule((IScheduledMessage) _notificationObject));
				// gibt es eine Mail-Adresse?
				if (_identifier.indexOf('@') > 0) {
					_notificationObject.setTo(_identifier);
				}
				else {
					_notificationObject.setRecipient(loadUser(_identifier));
				}
				// Subject and body both use the reported-by type, which getNotificationTypeText
				// maps to its own text.
				_notificationObject.setSubject(produceNotificationSubject(NOTIFICATION_REPORTED_BY));
				_notificationObject.setBody(produceNotificationBody(NOTIFICATION_REPORTED_BY));
				// Nachricht an Melder merken
				notificationObjects.put(_identifier, _notificationObject);
			}
		}
	}
	
	/**
	 * Die Methode getAffectedReleaseOrVersion behandelt das Holen des Betroffene Freigabe oder Version-Attributs.
	 * 
	 * @return Betroffene Freigabe oder Version-Attribut
	 */
	public ITagging getAffectedReleaseOrVersion() {
		// Attribut aktualisieren
		if (affectedReleaseOrVersion == null) {
			affectedReleaseOrVersion = new Tagging();
		}
		// Locale and decorator are reset on every read because the decorator is not stored with
		// the tagging value and the workspace locale may change.
		affectedReleaseOrVersion.setLocale(getWorkspaceLocale());
		affectedReleaseOrVersion.setTaggingDecorator(new TaggingDecorator() {
	
			/** class id */
			private static final long serialVersionUID = 1L;

			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "releaseTaggingPrefix");
			}
			
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(ProblemRecordContent.class, locale, "affectedReleaseTaggingPostfix");
			}
		});
		return affectedReleaseOrVersion;
	}
	
	/**
	 * Die Methode getBody behandelt das Holen des Inhaltsfeldes.
	 *
	 * @return Inhaltsfeld
	 */
	@Override
	public String getBody() {
		// The body of a problem record is its problem description.
		return getProblemDescription();
	}

	/**
	 * Die Methode getBurndownConfigService behandelt das Holen des Burndown-Konfigurationsservices.
	 *
	 * @return Service
	 */
	@IgnoredContent
	private BurndownConfigService getBurndownConfigService() {
		// Dienst erzeugen
		if (burndownConfigService == null) {
			// The service field is transient, so after deserialisation it is null and is created
			// lazily here again.
			burndownConfigService = new BurndownConfigService();
		}
		return burndownConfigService;
	}

	/**
	 * Die Methode getCurrentSprint behandelt das Holen des aktuellen Sprints fuer den Arbeitsbereich.
	 *
	 * @return Aktueller Sprint
	 */
	@IgnoredContent
	private String getCurrentSprint() {
		// The raw cast is needed because ContentNodeRequest is created without a type argument.
		// The request carries the session user, locale and time zone, so this lookup depends on an
		// active DatenlaborSession.
		IContentNodeRequest<BurndownConfig> _request = (IContentNodeRequest) new ContentNodeRequest(); 
		_request.setContentClass(BurndownConfig.class);
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		_request.setWorkspaceName(getWorkspaceName());
		BurndownConfig _burndownConfig = getBurndownConfigService().loadDecorationContent(_request);
		// Returns null when the workspace has no burndown config, which leaves the sprint fields
		// null.
		return _burndownConfig != null ? _burndownConfig.getCurrentSprint() : null;
	}
	
	/**
	 * Die Methode getDoneInSprint behandelt das Holen des Fertig Im Sprint-Attributs.
	 * 
	 * @return Fertig Im Sprint-Attribut
	 */
	@Override
	public String getDoneInSprint() {
		return doneInSprint;
	}
	
	/**
	 * Die Methode getDoneInSprintNumber behandelt das Holen der Sprintnummer des Fertig Im Sprint-Attributs.
	 *
	 * @return Sprintnummer des Fertig Im Sprint-Attributs
	 */
	@Override
	public Integer getDoneInSprintNumber() {
		return SprintNumber.extractSprintNumberSilent(getDoneInSprint());
	}
	
	/**
	 * Die Methode getDoneInSprintTagging behandelt das Holen des Fertig Im Sprint-Attributs.
	 * 
	 * @return Fertig Im Sprint-Attribut
	 */
	@IgnoreForHistory
	public ITagging getDoneInSprintTagging() {
		// Attribut aktualisieren
		if (doneInSprintTagging == null) {
			doneInSprintTagging = new Tagging();
		}
		doneInSprintTagging.setLocale(getWorkspaceLocale());
		doneInSprintTagging.setTaggingDecorator(new TaggingDecorator() {
	
			/** class id */
			private static final long serialVersionUID = 1L;

			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "sprintTaggingPrefix");
			}
			
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "doneInSprintTaggingPostfix");
			}
		});
		
		// The tag string is rebuilt from doneInSprint on every read, so edits made to the
		// tagging's text are not kept. A sprint value that yields no number clears the tag.
		Integer _number = getDoneInSprintNumber();
		if (_number != null) {
			doneInSprintTagging.setTagString(SprintNumber.formatSprintNumber(_number));
		}
		else {
			doneInSprintTagging.setTagString(null);
		}
		return doneInSprintTagging;
	}
	
	
	/**
	 * Die Methode getFixedReleaseOrVersion behandelt das Holen des Behobene Freigabe oder Version-Attributs.
	 * 
	 * @return Behobene Freigabe oder Version-Attribut
	 */
	public ITagging getFixedReleaseOrVersion() {
		// Attribut aktualisieren
		if (fixedReleaseOrVersion == null) {
			fixedReleaseOrVersion = new Tagging();
		}
		fixedReleaseOrVersion.setLocale(getWorkspaceLocale());
		fixedReleaseOrVersion.setTaggingDecorator(new TaggingDecorator() {
	
			/** class id */
			private static final long serialVersionUID = 1L;

			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "releaseTaggingPrefix");
			}
			
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(ProblemRecordContent.class, locale, "fixedReleaseTaggingPostfix");
			}
		});
		return fixedReleaseOrVersion;
	}
	
	/**
	 * Die Methode getNotificationObjects behandelt die Erzeugung und das Holen der aktivierten Nachrichtenobjekte.
	 *
	 * @return Nachrichtenobjekte fuer Empfaenger auf Basis einer Mail-Adresse/eines Usernamens
	 */
	@Override
	public Map<String, INotificationObject> getNotificationObjects() {
		// Nachrichten erzeugen
		Map<String, INotificationObject> _map = super.getNotificationObjects();
		// Reported-By benachrichtigen
		addReportedByNotification(_map);
		// Nachrichtenobjekte holen
		return _map;
	}

	/**
	 * Die Methode getNotificationTypeText behandelt das Holen des Nachrichtentyptext-Attributs.
	 * 
	 * @param notificationType Nachrichtentyp
	 * @return Text
	 */
	@IgnoredContent
	@Override
	protected String getNotificationTypeText(int notificationType) {
		// Reported-By benachrichtigen?
		if (notificationType == NOTIFICATION_REPORTED_BY) {
			// Only the NOTIFICATION_REPORTED_BY type gets the reported-by text here. All other
			// types fall through to the superclass.
			return PropertyResource.getString(ProblemRecordContent.class, getWorkspaceLocale(), "notificationReportedByText");
		}
		return super.getNotificationTypeText(notificationType);
	}

	/**
	 * Die Methode getProblemDescription behandelt das Holen des Fehlerbeschreibung-Attributs.
	 * 
	 * @return Fehlerbeschreibung-Attribut
	 */
	public String getProblemDescription() {
		return problemDescription;
	}

	/**
	 * Die Methode getRaisedInSprint behandelt das Holen des Gemeldet Im Sprint-Attributs.
	 * 
	 * @return Gemeldet Im Sprint-Attribut
	 */
	public String getRaisedInSprint() {
		// Vorbelegungen bei neuen Dokumenten verwenden?
		if (isNew() && !raisedInSprintInitialized) {
			// aktuellen Sprint setzen
			raisedInSprint = getCurrentSprint();
			raisedInSprintInitialized = true;
		}
		return raisedInSprint;
	}
	
	/**
	 * Die Methode getRaisedInSprintNumber behandelt das Holen der Sprintnummer des Gemeldet Im Sprint-Attributs.
	 *
	 * @return Sprintnummer des Gemeldet Im Sprint-Attributs
	 */
	public Integer getRaisedInSprintNumber() {
		return SprintNumber.extractSprintNumberSilent(getRaisedInSprint());
	}
	
	/**
	 * Die Methode getRaisedInSprintTagging behandelt das Holen des Sprint-Attributs.
	 * 
	 * @return Sprint-Attribut
	 */
	@IgnoreForHistory
	public ITagging getRaisedInSprintTagging() {
		// Attribut aktualisieren
		if (raisedInSprintTagging == null) {
			raisedInSprintTagging = new Tagging();
		}
		raisedInSprintTagging.setLocale(getWorkspaceLocale());
		raisedInSprintTagging.setTaggingDecorator(new TaggingDecorator() {
	
			/** class id */
			private static final long serialVersionUID = 1L;

			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "sprintTaggingPrefix");
			}
			
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "raisedInSprintTaggingPostfix");
			}
		});
		
		// Same as for the done sprint: the tag always mirrors raisedInSprint, and it is empty when
		// no sprint number can be extracted.
		Integer _number = getRaisedInSprintNumber();
		if (_number != null) {
			raisedInSprintTagging.setTagString(SprintNumber.formatSprintNumber(_number));
		}
		else {
			raisedInSprintTagging.setTagString(null);
		}
		return raisedInSprintTagging;
	}
	
	/**
	 * Die Methode getReleaseOrVersion behandelt das Holen des Freigabe oder Version-Attributs.
	 * 
	 * @return Freigabe oder Version-Attribut
	 */
	@Override
	public ITagging getReleaseOrVersion() {
		// The generic release of this content is the fixed release. Both setReleaseOrVersion
		// overloads write to fixedReleaseOrVersion.
		return getFixedReleaseOrVersion();
	}

	/**
	 * Die Methode getReportedBy behandelt das Holen des Gemeldet Durch-Attributs.
	 * 
	 * @return Gemeldet Durch-Attribut
	 */
	public ITagging getReportedBy() {
		// Attribut aktualisieren
		if (reportedBy == null) {
			reportedBy = new Tagging();
		}
		reportedBy.setLocale(getWorkspaceLocale());
		reportedBy.setTaggingDecorator(new TaggingDecorator() {
	
			/** class id */
			private static final long serialVersionUID = 1L;

			public String getTaggingPrefix(Locale locale) {
				// The prefix embeds the primary template path of the problem record for this
				// workspace and locale. It is resolved again on each call, so it follows the
				// current workspace name.
				return PropertyResource.getFormattedString(ProblemRecordContent.class, locale, "reportedByTaggingPrefix", new Object[] { DocumentTemplate.getPrimaryPath(ProblemRecordTemplate.class, ProblemRecordContent.this.getWorkspaceName(), locale) });
			};
			
			public String getTaggingPostfix(Locale locale) {
				return null;
			}
		});
		
		// Sofern vorhanden, wird der Name des Erstellers (mit seiner uid, falls vorhanden) verwendet,
		// andernfalls der Name und die uid des eingeloggten Benutzers.
		if(reportedBy.isEmpty()){
			StringBuilder reporter = new StringBuilder();
			if(StringUtils.isNotEmpty(getCreatedName())){
				reporter.append(getCreatedName());
				if(StringUtils.isNotEmpty(getCreatedUid())){
					reporter.append(" ("+getCreatedUid()+")");
				}
			} else {
				reporter.append(DatenlaborSession.get().getUserDisplayName()+" ("+DatenlaborSession.get().getUserId()+")");
			}
			reportedBy.setTagString(reporter.toString());
		} 		
		return reportedBy;
	}
	
	/**
	 * Die Methode getScheduledReleaseOrVersion behandelt das Holen des Geplant Fuer Freigabe oder Version-Attributs.
	 * 
	 * @return Geplant Fuer Freigabe oder Version-Attribut
	 */
	@Override
	public ITagging getScheduledReleaseOrVersion() {
		// Attribut aktualisieren
		if (scheduledReleaseOrVersion == null) {
			scheduledReleaseOrVersion = new Tagging();
		}
		scheduledReleaseOrVersion.setLocale(getWorkspaceLocale());
		scheduledReleaseOrVersion.setTaggingDecorator(new TaggingDecorator() {
	
			/** class id */
			private static final long serialVersionUID = 1L;

			public String getTaggingPrefix(Locale locale) {
				return PropertyResource.getString(IBurndownEnabledContent.class, locale, "releaseTaggingPrefix");
			}
			
			public String getTaggingPostfix(Locale locale) {
				return PropertyResource.getString(ProblemRecordContent.class, locale, "scheduledReleaseTaggingPostfix");
			}
		});
		return scheduledReleaseOrVersion;
	}
	
	/**
	 * Die Methode getSolutionDescription behandelt das Holen des Loesungsbeschreibung-Attributs.
	 * 
	 * @return Loesungsbeschreibung-Attribut
	 */
	public String getSolutionDescription() {
		return solutionDescription;
	}

	/**
	 * Die Methode getStoryPoints behandelt das Holen des Story Points-Attributs.
	 * 
	 * @return Story Points-Attribut
	 */
	public Float getStoryPoints() {
		// storyPoints bei Neuanlage mit 1 initialisieren?
		if (isNew() && storyPoints == null && !storyPointsInitialized) {
			storyPoints = 1.0f;
			storyPointsInitialized = true;
		}
		return storyPoints;
	}
	
	/**
	 * Die Methode getStoryPointsText behandelt das Holen des Story Points-Attributs als Text.
	 * 
	 * @return Story Points-Attribut als Text
	 */
	@Override
	public String getStoryPointsText() {
		// The stored text is passed along with the number, so the helper can keep the user's
		// formatting when it still matches the value.
		storyPointsText = BurndownContent.getStoryPointsText(getStoryPoints(), storyPointsText);
		return storyPointsText;
	}
	
	/**
	 * Die Methode getStoryPointsTotal behandelt das Holen des Story Points-Attributs der Summe.
	 *
	 * @return Story Points-Attribut der Summe
	 */
	public Float getStoryPointsTotal() {
		return totalStoryPoints;
	}

	/**
	 * Die Methode getStoryPointsTotalText behandelt das Holen des Story Points-Attributs der Summe als Text.
	 *
	 * @return Story Points-Attribut der Summe als Text
	 */
	public String getStoryPointsTotalText() {
		totalStoryPointsText = BurndownContent.getStoryPointsText(getStoryPointsTotal(), totalStoryPointsText);
		return totalStoryPointsText;
	}

	/**
	 * Die Methode getTestDescription behandelt das Holen des Testbeschreibung-Attributs.
	 * 
	 * @return Testbeschreibung-Attribut
	 */
	public String getTestDescription() {
		return testDescription;
	}

	/**
	 * Die Methode isBurndownEnabled prueft, ob es sich um einen Burndown handelt.
	 *
	 * @return Burndown-Flag
	 */
	@Override
	public boolean isBurndownEnabled() {
		// Problem records are always burndown-enabled, and the matching setter ignores its
		// argument.
		return true;
	}

	/**
	 * Die Methode isBurndownSchedule prueft, ob der Ansatz beruecksichtigt werden soll.
	 *
	 * @return true, wenn der Ansatz beruecksichtigt werden soll
	 */
	@Override
	public boolean isBurndownSchedule() {
		// Always true; setBurndownSchedule ignores its argument.
		return true;
	}

	/**
	 * Die Methode isClusterEnabled prueft, ob es sich um einen Burndown mit Unterprofilen handelt.
	 *
	 * @return Flag
	 */
	@Override
	public boolean isClusterEnabled() {
		// Always true; setClusterEnabled ignores its argument.
		return true;
	}
	
	/**
	 * Die Methode isProblemRecordEnabled prueft, ob es sich um einen Problembericht handelt.
	 *
	 * @return Problembericht-Flag
	 */
	public boolean isProblemRecordEnabled() {
		return true;
	}

	/**
	 * Die Methode isToDoEnabled prueft, ob es sich um einen To Do Liste-Dokumenteninhaltsknoten handelt.
	 *
	 * @return To Do Liste-Dokumentenflag
	 */
	@Override
	public boolean isToDoEnabled() {
		// ToDo bei neuen Inhalten aktivieren
		if (isNew() && !toDoInitialized) {
			setToDoEnabled(true);
			toDoInitialized = true;
		}
		return super.isToDoEnabled();
	}

	/**
	 * Die Methode onBeforeStore behandelt das Ereignis der Erzeugung.
	 */
	@Override
	public void onBeforeStore() {
		super.onBeforeStore();
		// ist der Status final?
		if (isFinalStatus() && getDoneInSprint() == null) {
			setDoneInSprint(getCurrentSprint());
		}
		// wird der Inhalt das erste Mal geschrieben?
		if (isNew() && getRaisedInSprint() == null) {
			setRaisedInSprint(getCurrentSprint());
		}
	}
	
	/**
	 * Die Methode onClone behandelt das Ereignis des Klonens.
	 */
	@Override
	public void onClone() {
		// A clone counts as raised in the current sprint rather than in the source's sprint. The
		// value is set before the superclass handles the clone.
		setRaisedInSprint(getCurrentSprint());
		super.onClone();
	}

	/**
	 * Die Methode setAffectedReleaseOrVersion behandelt das Setzen des Betroffene Freigabe oder Version-Attributs.
	 * 
	 * @param releaseOrVersion Neuer Wert des Betroffene Freigabe oder Version-Attributs
	 */
	public void setAffectedReleaseOrVersion(ITagging releaseOrVersion) {
		this.affectedReleaseOrVersion = releaseOrVersion;
	}

	/**
	 * Die Methode setBurndownEnabled behandelt das Setzen des Burndown-Attributs.
	 * 
	 * @param burndownEnabled Neuer Wert des Burndown-Attributs
	 */
	public void setBurndownEnabled(Boolean burndownEnabled) {
		// nicht implementiert
	}
	
	/**
	 * Die Methode setBurndownSchedule behandelt das Setzen des Burndown Plan beruecksichtigen-Attributs.
	 * 
	 * @param burndownSchedule Neuer Wert des Burndown Plan beruecksichtigen-Attributs
	 */
	public void setBurndownSchedule(Boolean burndownSchedule) {
		// nicht implementiert
	}
	
	/**
	 * Die Methode setClusterEnabled behandelt das Setzen des Profil-Attributs.
	 * 
	 * @param clusterEnabled Neuer Wert des Profil-Attributs
	 */
	public void setClusterEnabled(Boolean clusterEnabled) {
		// nicht implementiert
	}

	/**
	 * Die Methode setDoneInSprint behandelt das Setzen des Fertig Im Sprint-Attributs.
	 * 
	 * @param doneInSprint Neuer Wert des Fertig Im Sprint-Attributs
	 */
	public void setDoneInSprint(String doneInSprint) {
		this.doneInSprint = doneInSprint;
	}
	
	/**
	 * Die Methode setDoneInSprintTagging behandelt das Setzen des Fertig Im Sprint-Attributs.
	 * 
	 * @param doneInSprint Neuer Wert des Fertig Im Sprint-Attributs
	 */
	public void setDoneInSprintTagging(ITagging doneInSprint) {
		this.doneInSprintTagging = doneInSprint;
	}
	
	/**
	 * Die Methode setFixedReleaseOrVersion behandelt das Setzen des Behobene Freigabe oder Version-Attributs.
	 * 
	 * @param fixedReleaseOrVersion Neuer Wert des Behobene Freigabe oder Version-Attributs
	 */
	public void setFixedReleaseOrVersion(ITagging fixedReleaseOrVersion) {
		this.fixedReleaseOrVersion = fixedReleaseOrVersion;
	}

	/**
	 * Die Methode setProblemDescription behandelt das Setzen des Fehlerbeschreibung-Attributs.
	 * 
	 * @param problemDescription Neuer Wert des Fehlerbeschreibung-Attributs
	 */
	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}
	
	/**
	 * Die Methode setRaisedInSprint behandelt das Setzen des Gemeldet Im Sprint-Attributs.
	 * 
	 * @param raisedInSprint Neuer Wert des Gemeldet Im Sprint-Attributs
	 */
	public void setRaisedInSprint(String raisedInSprint) {
		this.raisedInSprint = raisedInSprint;
	}
	
	/**
	 * Die Methode setRaisedInSprintTagging behandelt das Setzen des Gemeldet Im Sprint-Attributs.
	 * 
	 * @param raisedInSprint Neuer Wert des Gemeldet Im Sprint-Attributs
	 */
	public void setRaisedInSprintTagging(ITagging raisedInSprint) {
		this.raisedInSprintTagging = raisedInSprint;
	}
	
	/**
	 * Die Methode setReleaseOrVersion behandelt das Setzen des Freigabe oder Version-Attributs.
	 * 
	 * @param releaseOrVersion Neuer Wert des Freigabe oder Version-Attributs
	 */
	@Override
	@IgnoredContent
	public void setReleaseOrVersion(ITagging releaseOrVersion) {
		this.fixedReleaseOrVersion = releaseOrVersion;
	}

	/**
	 * Die Methode setReleaseOrVersion behandelt das Setzen des Freigabe oder Version-Attributs.
	 * 
	 * @param releaseOrVersion Neuer Wert des Freigabe oder Version-Attributs
	 */
	public void setReleaseOrVersion(String releaseOrVersion) {
		// This goes through the getter so a missing tagging is created and decorated before the
		// text is set.
		getReleaseOrVersion().setTagString(releaseOrVersion);
	}
	
	/**
	 * Die Methode setReportedBy behandelt das Setzen des Gemeldet Durch-Attributs.
	 * 
	 * @param reportedBy Neuer Wert des Gemeldet Durch-Attributs
	 */
	public void setReportedBy(ITagging reportedBy) {
		this.reportedBy = reportedBy;
	}
	
	/**
	 * Die Methode setScheduledReleaseOrVersion behandelt das Setzen des Geplant Fuer Freigabe oder Version-Attributs.
	 * 
	 * @param releaseOrVersion Neuer Wert des Geplant Fuer Freigabe oder Version-Attributs
	 */
	@Override
	public void setScheduledReleaseOrVersion(ITagging releaseOrVersion) {
		this.scheduledReleaseOrVersion = releaseOrVersion;
	}
	
	/**
	 * Die Methode setScheduledReleaseOrVersion behandelt das Setzen des Freigabe oder Version-Attributs.
	 * 
	 * @param releaseOrVersion Neuer Wert des Freigabe oder Version-Attributs
	 */
	public void setScheduledReleaseOrVersion(String releaseOrVersion) {
		// This goes through the getter so the tagging exists before its text is set.
		getScheduledReleaseOrVersion().setTagString(releaseOrVersion);
	}
	
	/**
	 * Die Methode setSolutionDescription behandelt das Setzen des Loesungsbeschreibung-Attributs.
	 * 
	 * @param solutionDescription Neuer Wert des Loesungsbeschreibung-Attributs
	 */
	public void setSolutionDescription(String solutionDescription) {
		this.solutionDescription = solutionDescription;
	}

	/**
	 * Die Methode setStoryPoints behandelt das Setzen des Story Points-Attributs.
	 * 
	 * @param storyPoints Neuer Wert des Story Points-Attributs
	 */
	public void setStoryPoints(Float storyPoints) {
		this.storyPoints = storyPoints;
	}
	
	/**
	 * Die Methode setStoryPointsText behandelt das Setzen des Story Points-Attributs als Text.
	 * 
	 * @param storyPoints Neuer Wert des Story Points-Attributs als Text
	 */
	@Override
	public void setStoryPointsText(String storyPoints) {
		// Text and number are kept together. Whatever parseStoryPoints returns for text it cannot
		// parse becomes the story point value.
		this.storyPointsText = storyPoints;
		this.storyPoints = BurndownContent.parseStoryPoints(storyPoints);
	}
	
	/**
	 * Die Methode setStoryPointsTotal behandelt das Setzen des Story Points-Attributs der Summe.
	 * 
	 * @param storyPoints Neuer Wert des Story Points-Attributs der Summe
	 */
	public void setStoryPointsTotal(Float storyPoints) {
		this.totalStoryPoints = storyPoints;
	}
	
	/**
	 * Die Methode setStoryPointsTotalText behandelt das Setzen des Story Points-Attributs der Summe als Text.
	 * 
	 * @param storyPoints Neuer Wert des Story Points-Attributs der Summe als Text
	 */
	public void setStoryPointsTotalText(String storyPoints) {
		// The same pairing of text and number is used here for the total.
		this.totalStoryPointsText = storyPoints;
		this.totalStoryPoints = BurndownContent.parseStoryPoints(storyPoints);
	}

	/**
	 * Die Methode setTestDescription behandelt das Setzen des Testbeschreibung-Attributs.
	 * 
	 * @param testDescription Neuer Wert des Testbeschreibung-Attributs
	 */
	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}

	/**
	 * Die Methode trackStatusChange behandelt das Nachvollziehen von Statusaenderungen.
	 * 
	 * @param content Dokumentinhaltsknotenattribute
	 * @param newStatus neue Phase
	 */
	@Override
	public void trackStatusChange(IDirectAccessInfo content, String newStatus) {
		// bereits gespeichert?
		if (!isNew()) {
			// alten Inhalt laden
			IGenericContent oldContent = loadContentObject(content);
			// hat sich die Phase geaendert und war die alte Phase final?
			if (StringUtils.isDifferent(oldContent.getStatus(), newStatus) && getStatusControl().isFinalStatus(oldContent.getStatus())) {
				// Sprint zuruecksetzen
				setDoneInSprint(null);
			}
		}
		// The superclass runs after the sprint reset, so it sees doneInSprint already cleared.
		super.trackStatusChange(content, newStatus);
	}
	
}
