/*
 * Renders one document as a card on a kanban board, as a Wicket panel whose controls are chosen
 * once, in init, by an EnhancementType given at construction. Displayed values are read by
 * attribute name from a lazy content mapper. Edits are written onto the content object that mapper
 * loads. A subject edit is stored by building a content node request that copies the card's fields
 * onto a separately loaded document content object. That object is cached until the model is
 * detached. The editing actions set a page marker for this entry before their default handling
 * runs.
 */
package dlab.memyak.kanban.view;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.status.IStatusControl;
import dlab.api.user.IPerson;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.tagging.Tagging;
import dlab.memyak.actions.GenericPriorityAction;
import dlab.memyak.actions.GenericResponsibilityAction;
import dlab.memyak.actions.GenericStatusAction;
import dlab.memyak.actions.GenericTaggingAction;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.actions.ViewOpenDocumentActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.kanban.burndown.BacklogRankingAction;
import dlab.memyak.kanban.burndown.GenericClusterAction;
import dlab.memyak.kanban.burndown.GenericSprintNumberAction;
import dlab.memyak.kanban.burndown.GenericSprintNumberAction.SprintType;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.memyak.kanban.data.KanbanEntry;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.memyak.kanban.navigation.KanbanRemoveLink;
import dlab.memyak.kanban.navigation.KanbanStageLink;
import dlab.memyak.kanban.view.KanbanViewPanel.SortOption;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Hint;
import dlab.web.behaviors.OmitEnter;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.events.TopLineSignal;
import dlab.web.label.AjaxTextArea;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.string.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The list entries of the kanban panel
 * @see KanbanViewPanel
 */
public class KanbanStageEntry extends Panel {

	/**
	 * Model for the document type label
	 */
	private class DocumentTypeLabelModel extends Model<String> {
		
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Builds HTML for the type link, which renders with escaping off. Text values taken
			// from content therefore pass through Strings.escapeMarkup, while the spans and
			// separators are literal markup.
			boolean newLine = false;
			StringBuilder label = new StringBuilder();
			// When the lazy mapper yields no object, the result is an empty string.
			if (getLazyObject() != null) {
			    if (getIdentifier() != null) {
                    label.append(Strings.escapeMarkup(getIdentifier()));
			    }
                // Only minimized cards add responsible initials and completion here; they have no
                // separate responsibility editor.
                if (isMinimized()) {
                    Set<String> responsible = getResponsibility();
                    if ((responsible != null) && !responsible.isEmpty()) {
                        if (label.length() > 0) {
                            label.append("&nbsp;&nbsp; ");
                    }
                        label.append("<span class=\"responsible\">");
                        Iterator<String> names = responsible.iterator();
                        while (names.hasNext()) {
                            // Each name is condensed to initials. Initials are separated by a
                            // non-breaking space plus a space, with nothing after the last one.
                            label.append(Strings.escapeMarkup(StringUtils.condenseNameToInitials(names.next())));
                            if (names.hasNext()) {
                                label.append("&nbsp; ");
                            }
                        }
                        label.append("</span>");
                    }

                    // Completion always starts a new line and sets newLine, so story points and
                    // priority below are appended with spaces instead of a second break. The span
                    // class is done for a final status and progress otherwise.
                    Float completion = getCompletionPercent();
                    if (completion != null) {
                        newLine = true;
                        label.append("<br>");
                        label.append("<span class=\"");
                        if (isFinalStatus()) {
                            label.append("done");
                        } else {
                            label.append("progress");
                        }
                        label.append("\">");
                        label.append(StringUtils.toString(completion, 0, 0, false, getLocale()));
                        label.append("%");
                        label.append("</span>");
                    }
                }
				// Separator rule: the first of points or priority that follows non-empty text on
				// the first line breaks the line. Otherwise two spaces are appended, which also
				// happens when the label is still empty. Example: identifier T-7 on a regular card
				// with points 3 and priority high gives T-7, a break, the points span, two spaces
				// and high.
				Float points = getStoryPoints();
                if (points != null) {
                     if ((label.length() > 0) && !newLine) {
                         label.append("<br>");
                         newLine = true;
                     } else {
                         label.append("&nbsp;&nbsp; ");
                     }
                     label.append("<span class=\"storyPoints\">");
                     label.append(StringUtils.toString(points, 1, 0, false, getLocale()));
                     label.append("&nbsp;");
                     // The unit word comes from the panel's string resource points.
                     label.append(getString("points"));
                     label.append("</span>");
                }
				String prio = getPriority();
                if (StringUtils.isNotEmpty(prio)) {
                     if ((label.length() > 0) && !newLine) {
                         label.append("<br>");
                         newLine = true;
                     } else {
                         label.append("&nbsp;&nbsp; ");
                     }
                     label.append(Strings.escapeMarkup(prio));
                }
			}
			return label.toString();
		}
		
	}
	
	/**
	 * The enhancement types of the panel indicate which type of controls are needed
	 */
	public enum EnhancementType {
	    /**
	     * NANO shows only an open link, a hint on the whole panel and a next-stage link. All other
	     * markup ids get hidden placeholders.
	     */
	    NANO,
	    /**
	     * MINIMIZED keeps the subject, status and type label but has no responsibility editor or
	     * navigation. Its type label shows initials and completion instead.
	     */
	    MINIMIZED,
	    /**
	     * REGULAR and ENHANCED both get the rank or priority editor that matches the sort option.
	     * Only ENHANCED also adds clustering, tagging and the time label.
	     */
	    REGULAR,
	    ENHANCED
	}

	/**
	 * Model for the nano document hint
	 */
	private class NanoHintModel extends Model<String>{
	    
        private static final long serialVersionUID = 1L;

        @Override
	    public String getObject() {
	        // Builds plain text with newlines and no markup, in this order: status, a blank line,
	        // the identifier with responsible initials, then completion, story points text and
	        // priority on one line, then the subject. A blank line follows the metrics line only
	        // when at least one metric was written; otherwise a single newline leads to the
	        // subject.
	        StringBuilder hint = new StringBuilder();
	        if (getLazyObject() != null) {
	            hint.append(getLazyObject().getString("status"));
	            hint.append(" \n\n");
	            hint.append(getLazyObject().getString("identifier"));
	            hint.append("    ");
                Set<String> responsible = getResponsibility();
                if ((responsible != null) && !responsible.isEmpty()) {
                    Iterator<String> names = responsible.iterator();
                    while (names.hasNext()) {
                        hint.append(StringUtils.condenseNameToInitials(names.next()));
                        if (names.hasNext()) {
                            hint.append(" ");
                        }
                    }
                }
                hint.append(" \n");
                boolean hasLine = false;
                // Unlike the type label, this reads storyPointsText and appends a literal P rather
                // than the localized points word.
                Float completion = getLazyObject().getFloat("completionPercent");
                if (completion != null) {
                    hint.append(StringUtils.toString(completion, 0, 0, false, getLocale()));
                    hint.append("%    ");
                    hasLine = true;
                }
                String points = getLazyObject().getString("storyPointsText");
                if (StringUtils.isNotEmpty(points)) {
                    hint.append(points);
                    hint.append("P    ");
                    hasLine = true;
                }
                String prio = getLazyObject().getString("priority");
                if (StringUtils.isNotEmpty(prio)) {
                    hint.append(prio);
                    hasLine = true;
                }
                if (hasLine) {
                    hint.append(" \n\n");
                } else {
                    hint.append(" \n");
                }
	            hint.append(getLazyObject().getString("subject"));
	        }
	        return hint.toString();
	    }
	}
	
	/**
	 * Model for the nano document label
	 */
	private class NanoLabelModel extends Model<String> {
		
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Link text for nano cards: escaped responsible initials inside a responsible span,
			// then the subject shortened by StringUtils.firstWords with 15 and true. The text is
			// escaped because the link renders without escaping.
			StringBuilder label = new StringBuilder();
			if (getLazyObject() != null) {
			    Set<String> responsible = getResponsibility();
			    if ((responsible != null) && !responsible.isEmpty()) {
			        label.append("<span class=\"responsible\">");
			        Iterator<String> names = responsible.iterator();
			        while (names.hasNext()) {
			            label.append(Strings.escapeMarkup(StringUtils.condenseNameToInitials(names.next())));
			            if (names.hasNext()) {
			                label.append(" ");
			            }
			        }
			        label.append("</span> ");
			    }
			    label.append(Strings.escapeMarkup(StringUtils.firstWords(getLazyObject().getString("subject"), 15, true)));
			}
			return label.toString();
		}
		
	}
	
	/**
	 * Model for the navigation visibility
	 */
	private class NavigationVisibilityModel extends Model<Boolean> {

        private static final long serialVersionUID = 1L;

        @Override
        public Boolean getObject() {
            // Evaluated on each render, so the navigation hides once the user loses edit rights,
            // another user locks the document or a version is shown. The nano and minimized checks
            // repeat what init already ensures, since navigation is only built for the other
            // types.
            IPerson user = DatenlaborSession.get().getUser();
            if (!isNano() &&
                    !isMinimized() &&
                    getLazyObject().isAllowedTo(IAccessManager.Operation.EDIT, user) &&
                    !getLazyObject().isLockedByDifferentUser(user) &&
                    !getLazyObject().isVersion()) {
                return true;
            }
            return false;
        }
	    
	}

	/**
	 * Model for the time label
	 */
	private class TimeLabelModel extends Model<String> {
		
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Chooses the cycle-time text when a kanban cycle start date exists and the lead-time
			// text otherwise. The resource is resolved with a model of this panel, so the text can
			// substitute the panel's properties. getTimeString makes its own cycle-versus-lead
			// choice from the kanbanCycleStartDate attribute.
			if (KanbanEntry.getKanbanCycleStartDate(getLazyObject()) != null) {
				return getString("cycleTimeLabel", new Model<KanbanStageEntry>(KanbanStageEntry.this));
			} else {
				return getString("leadTimeLabel", new Model<KanbanStageEntry>(KanbanStageEntry.this));
			}
		}
		
	}

	/**
	 * Lazy attribute model provides the simple attributes but changing the value will set
	 * the attribute dynamically on the content object
	 * @param <T> The type of the attribute
	 */
	private class LazyAttributeModel<T extends Serializable> implements IModel<T> {
		
		private static final long serialVersionUID = 1L;
		/**
		 * Snapshot of the attribute, read once in the constructor and changed afterwards only
		 * through setObject.
		 */
		private T value;
		private String name;
		
		@SuppressWarnings("unchecked")
		public LazyAttributeModel(String name, Class<T> type) {
			this.name = name;
			value = (T)getLazyObject().getTypedAttribute(name, type);
		}
		
		@Override
		public void detach() {
			// nothing to do
		}
		
		@Override
		public T getObject() {
			return value;
		}
		
		@Override
		public void setObject(T object) {
			// The local value is updated before the reflective write. A failed write therefore
			// leaves the model showing the new value while the content object keeps the old one,
			// and the failure is only logged. For the subject, createKanbanRequest later reads the
			// content object's getSubject when storing.
			value = object;
			try {
				Reflector.set(getModelObject(), name, value);
			} catch (Exception e) {
				logger.warn("Failure setting value of kanban stage entry: " + TextMessage.message(name, value));
			}
		}
	
	}

	private static final Logger logger = LoggerFactory.getLogger(KanbanStageEntry.class);
	
	private static final long serialVersionUID = 1L;
	private Component clustering;
	
	/**
	 * Iterator handed to the open links. It may be null, in which case getContentIterator returns
	 * null.
	 */
	private IModel<IContentIterator> contentIterator;
	/**
	 * Iteration compared with the scheduled sprint to highlight the card. It may be null.
	 */
	private IModel<Integer> currentIteration;
	private ViewOpenDocumentActionLink documentType;
	
	private ViewOpenDocumentActionLink nano;
	/**
	 * Set only in the constructor and read by init and the label and visibility models.
	 */
	private EnhancementType enhancementType;
	private KanbanRemoveLink kanbanRemoveLink;
	
	private ActionPanel navigation;
	/**
	 * Target stage models passed to the stage links. Only nextStage is detached in detachModel.
	 */
	private IModel<String> nextStage;
	private KanbanStageLink nextStageLink;
	private IModel<String> prevStage;
	private KanbanStageLink prevStageLink;
	private Component priority;
	private Component rank;
	/**
	 * Decides whether the rank editor or the priority editor is created.
	 */
	private SortOption sortOption;
	private RemoveDocumentActionLink removeDocumentLink;
	private Component responsible;
	private Component scheduledForSprint;

	private Component status;
	private Component subject;
	
	private Component tagging;
	/**
	 * Defaults to true. The tagging action reads it when computing visibility, so it can be
	 * changed after construction.
	 */
	private boolean taggingAllowed = true;
	/**
	 * Source of every displayed attribute; getLazyObject casts it to the concrete content type.
	 */
	private ILazyContentMapper<? extends KanbanEntryContent> lazy;
	/**
	 * Full document content, loaded on demand for storing and cleared in detachModel.
	 */
	private GenericTaggingAttachmentContent underlyingContentObject;
	private IWorkspaceConfig workspaceConfig;
	
	public KanbanStageEntry(String id, IWorkspaceConfig workspaceConfig, ILazyContentMapper<? extends KanbanEntryContent> data, IModel<String> prevStage,
			IModel<String> nextStage, IModel<IContentIterator> contentIterator,
			IModel<Integer> currentIteration, EnhancementType enhanced, SortOption sortOption) {
		super(id);
		this.workspaceConfig = workspaceConfig;
		lazy = data;
		this.prevStage = prevStage;
		this.nextStage = nextStage;
		this.contentIterator = contentIterator;
		enhancementType = enhanced;
		this.currentIteration = currentIteration;
		this.sortOption = sortOption;
        // init runs last because it reads every field assigned above, including the enhancement
        // type, the sort option and the iteration models.
        init();
	}

	/**
	 * Creates the (transient) content node request for storing the changes
	 * @return the new node request
	 */
	private IContentNodeRequest<IGenericContent> createKanbanRequest() {
		// The request carries the content id, the workspace name, and the user with the session
		// locale and time zone.
		IContentNodeRequest<IGenericContent> request = new ContentNodeRequest();
		request.setContentId(getModelObject().getContentId());
		request.setWorkspaceName(getModelObject().getWorkspaceName());
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		// Status, priority, subject, responsibility and tagging are copied from the kanban content
		// onto the cached document content, so the stored document carries the card's edits.
		// Building the request also sets the page marker.
		getUnderlyingContentObject().setStatus(getModelObject().getStatus());
		getUnderlyingContentObject().setPriority(getModelObject().getPriority());
		getUnderlyingContentObject().setSubject(getModelObject().getSubject());
		getUnderlyingContentObject().setResponsibility(getModelObject().getResponsibility());
		getUnderlyingContentObject().setTagging(getModelObject().getTagging());
		request.setContent(getUnderlyingContentObject());
		setModifiedMarker();
		return request;
	}
	
	protected ViewOpenDocumentActionLink createOpenLink(String id) {
		ViewOpenDocumentActionLink openLink = new ViewOpenDocumentActionLink(id, getLazyObject()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// Records this entry's content id as the anchor destination before the default
				// click handling runs.
				setAnchorDestination(getLazyObject().getContentId());
				super.onClick();
			}

		};
		// Gives the link the board's content iterator, which may be null.
		openLink.setContentIterator(getContentIterator());
		return openLink;
	}

	@Override
	protected void detachModel() {
		// Dropping the cached document content at the end of each request makes the next store
		// load it afresh.
		underlyingContentObject = null;
		nextStage.detach();
		super.detachModel();
	}

	public Float getCompletionPercent() {
	    return getLazyObject().getFloat("completionPercent");
	}

	private IContentIterator getContentIterator() {
	    return contentIterator != null ? contentIterator.getObject() : null;
    }

    private IContentManager<?,?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}
	
	private Integer getCurrentIteration() {
        return currentIteration != null ? currentIteration.getObject() : null;
	}
	
	public String getIdentifier() {
	    return getLazyObject().getString("identifier");
	}
	
	@SuppressWarnings("unchecked")
    private ILazyContentMapper<KanbanEntryContent> getLazyObject() {
		return (ILazyContentMapper<KanbanEntryContent>)lazy;
	}
	
	private KanbanEntryContent getModelObject() {
	    // Each call attaches the workspace config to the content returned by the lazy mapper, so
	    // callers always see it set.
	    KanbanEntryContent content = getLazyObject().getObject();
	    content.setWorkspaceConfig(workspaceConfig);
		return content;
	}

    public String getPriority() {
        return getLazyObject().getString("priority");
    }

    public Set<String> getResponsibility() {
	    // The responsibility attribute is a single string, which Tagging.getTags splits into a set
	    // of names.
	    String responsible = getLazyObject().getString("responsibility");
	    return Tagging.getTags(responsible);
	}

	public Integer getScheduledForSprintNumber() {
        // Extracts a sprint number from the scheduledForSprint text; init compares it with the
        // current iteration.
        return SprintNumber.extractSprintNumberSilent(getLazyObject().getString("scheduledForSprint"));
    }

    public String getStatus() {
        return getLazyObject().getString("status");
	}
	
	private IStatusControl getStatusControl() {
		return workspaceConfig.getStatusControl();
	}
	
    public Float getStoryPoints() {
        return getLazyObject().getFloat("storyPoints");
    }

    public String getTimeString() {
		// With a cycle start date this measures cycle time, otherwise lead time.
		// KanbanEntry.getKanbanSeconds gives the seconds between the chosen start and end dates,
		// which StringUtils.durationStringAdaptUnit formats in the session locale.
		Calendar cycleStart = getLazyObject().getCalendar("kanbanCycleStartDate");
		if (cycleStart != null) {
			return StringUtils.durationStringAdaptUnit(
					KanbanEntry.getKanbanSeconds(KanbanEntry
							.getKanbanCycleStartDate(getLazyObject()),
							KanbanEntry.getKanbanCycleEndDate(getLazyObject())),
					StringUtils.DurationUnit.SECONDS, DatenlaborSession.get()
							.getLocale());
		} else {
			return StringUtils.durationStringAdaptUnit(
					KanbanEntry.getKanbanSeconds(KanbanEntry
							.getKanbanLeadStartDate(getLazyObject()),
							KanbanEntry.getKanbanLeadEndDate(getLazyObject())),
					StringUtils.DurationUnit.SECONDS, DatenlaborSession.get()
							.getLocale());
		}
	}

	private WebMarkupContainer createEmptyContainer(String id) {
        // Placeholder for a markup id whose control this enhancement type lacks. Disallowing
        // visibility in onConfigure keeps it from rendering, while the markup still finds a
        // component for the id.
        return new WebMarkupContainer(id) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void onConfigure() {
                setVisibilityAllowed(false);
                super.onConfigure();
            }
                        
        };
	}

	private GenericTaggingAttachmentContent getUnderlyingContentObject()  {
		if (underlyingContentObject == null) {
			// Loads the document through DocumentTemplate from the kanban content's workspace
			// name, content id and content path. The result is cast to
			// GenericTaggingAttachmentContent and reused until detachModel clears it.
			underlyingContentObject = (GenericTaggingAttachmentContent) DocumentTemplate.loadDocumentContentObject(new WorkspaceName(getModelObject().getWorkspaceName()), new ContentId(getModelObject().getContentId()), new ContentPath(getModelObject().getContentPath()));
		}
		return underlyingContentObject;
	}
	
	/**
	 * Initialize the content entry with fields and actions, must match the markup
	 */
	@SuppressWarnings("serial")
	private void init() {
		// A placeholder tag is rendered while the panel is hidden, so Ajax handlers that add this
		// panel to the target can still replace it.
		setOutputMarkupPlaceholderTag(true);
		// Every markup id gets exactly one component: each branch below adds either the real
		// control or a hidden container under the same id.
		if (isNano()) {
		    add(nano = createOpenLink("nano"));
		    nano.setEscapeModelStrings(false);
		    nano.setLabel(new NanoLabelModel());
		    // For nano cards the hint is attached to the whole panel, not to the link.
		    add(new Hint(new NanoHintModel()));
		} else {
	        add(createEmptyContainer("nano"));
		}
		if (!isNano()) {
		    add(documentType = createOpenLink("documentTypeLabel"));
		    documentType.setLabel(new DocumentTypeLabelModel());
		    documentType.setEscapeModelStrings(false);
		    documentType.add(new Hint(new StringResourceModel("documentHint", this, null)));
		    // Highlights the card when it is scheduled for the current iteration. Sprint 4 with
		    // current iteration 4 sets the class to documentType currentIteration. A missing value
		    // on either side leaves the class unchanged.
		    if ((getScheduledForSprintNumber() != null) && (getCurrentIteration() != null) && getScheduledForSprintNumber().equals(getCurrentIteration())) {
		        documentType.add(new AttributeModifier("class", "documentType currentIteration"));
		    }
		} else {
		    add(createEmptyContainer("documentTypeLabel"));
		}
		// Always created, but visibility is allowed only on cards that are neither minimized nor
		// nano and whose burndownSchedule attribute is true.
		add(scheduledForSprint = new GenericSprintNumberAction("scheduledForSprint", getLazyObject(), SprintType.SCHEDULED) {
		    private static final long serialVersionUID = 1L;

            public boolean calculateVisibility() {
                setVisibilityAllowed(!isMinimized() && !isNano() && isBurndownSchedule());
                return isVisibilityAllowed();
		    }

		    @Override
		    protected void onSubmit(AjaxRequestTarget target) {
		        setModifiedMarker();
		        super.onSubmit(target);
		    }
		});
		((GenericSprintNumberAction)scheduledForSprint).getEditor().add(new PlaceholderText(new StringResourceModel("iterationPlaceholder", this, null)));
		scheduledForSprint.add(new Hint(new StringResourceModel("scheduledForSprintHint", this, null)));
		if (isEnhanced()) {
            // Visible only when the content reports clusterEnabled. Non-enhanced cards get a
            // container whose visibility is never allowed.
            add(clustering = new GenericClusterAction("clustering", getLazyObject()) {
                private static final long serialVersionUID = 1L;

                public boolean calculateVisibility() {
                    setVisibilityAllowed(getLazyObject().getBoolean("clusterEnabled"));
                    return isVisibilityAllowed();
                }
  
                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    setModifiedMarker();
                    super.onSubmit(target);
                }
            });
            ((GenericClusterAction)clustering).getEditor().add(new PlaceholderText(new StringResourceModel("clusteringPlaceholder", this, null)));
            clustering.add(new Hint(new StringResourceModel("clusteringHint", this, null)));
		} else {
            add(clustering = new WebMarkupContainer("clustering"));
            clustering.setVisibilityAllowed(false);
		}
		if (!isNano()) {
            WebMarkupContainer subjectWrapper = new WebMarkupContainer("subjectWrapper");
            add(subjectWrapper);
    		// The text area is bound to a LazyAttributeModel, so an edited subject is written onto
    		// the loaded content object.
    		subjectWrapper.add(subject = new AjaxTextArea("subject", new LazyAttributeModel<String>("subject", String.class)) {
                private static final long serialVersionUID = 1L;
    			public void onCancel(AjaxRequestTarget target) {
    				target.add(KanbanStageEntry.this);
    			}

    			@Override
    			protected void onConfigure() {
    				super.onConfigure();
    				IPerson user = DatenlaborSession.get().getUser();
    				// Editing is enabled only when the document is not a version and has no soft
    				// removal marker, the user may edit it, and no other user holds the lock.
    				if (!getLazyObject().isVersion() && !getLazyObject().hasSoftRemovalMarker() && getLazyObject().isAllowedTo(IAccessManager.Operation.EDIT, user) && !getLazyObject().isLockedByDifferentUser(user)) {
    					setEnabled(true);
    				} else {
    					setEnabled(false);
    				}
    			}

    			public void onRefresh(
    					AjaxRequestTarget target) {
    				target.add(KanbanStageEntry.this);
    			}
    			
    			@Override
    			public void onSubmit(AjaxRequestTarget target) {
    				// The whole entry is re-rendered on submit, even if storing fails. Store
    				// failures are logged and reported on the top line, and the refresh broadcast
    				// is still sent.
    				target.add(KanbanStageEntry.this);
    				try {
    					// Building the request also sets the page marker. After storing, the names
    					// of the notified persons are shown on the top line.
    					IContentNodeRequest<IGenericContent> request = createKanbanRequest();
    					getContentManager().storeContent(request);
    					setNotificationSignal(target, request.getContent());				
    				} catch (Exception e) {
    					logger.warn("Failure when trying to store the subject", e);
    					send(getPage(), Broadcast.BREADTH, new TopLineSignal(target,
    							getString("storeSubjectFailure", null, "The subject could not be stored.")));
    				}
    				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
    				super.onSubmit(target);
    			}
                
            });
    		subject.add(new OmitEnter());
    		subject.add(new ExpandingTextAreaBehavior());
    		subject.add(new PlaceholderText(new StringResourceModel("subjectPlaceholder", this, null)));
    		subject.add(new Hint(new StringResourceModel("subjectHint", this, null)));
		} else {
            WebMarkupContainer subjectWrapper = createEmptyContainer("subjectWrapper");
            add(subjectWrapper);
    		subjectWrapper.add(createEmptyContainer("subject"));
		}

		if (!isMinimized() && !isNano()) {
    		// Responsibility editing exists only on cards that are neither minimized nor nano;
    		// minimized cards show initials in the type label instead.
    		add(responsible = new GenericResponsibilityAction("responsibility", getLazyObject()) {
                private static final long serialVersionUID = 1L;

                @Override
    			protected void onSubmit(AjaxRequestTarget target) {
    				setModifiedMarker();
    		        super.onSubmit(target);
    			}
    	        
    	    });
    		((GenericResponsibilityAction)responsible).getEditor().add(new PlaceholderText(new StringResourceModel("responsiblePlaceholder", this, null)));
    	    responsible.add(new Hint(new StringResourceModel("responsibleHint", this, null)));
		} else {
		    add(createEmptyContainer("responsibility"));
		}
		
		if (isEnhanced()) {
            add(tagging = new GenericTaggingAction("tagging", getLazyObject()) {
                private static final long serialVersionUID = 1L;

                public boolean calculateVisibility() {
                    // Reads the taggingAllowed flag when visibility is computed, so
                    // setTaggingAllowed affects a panel that is already built.
                    setVisibilityAllowed(isTaggingAllowed());
                    return isVisibilityAllowed();
                }

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    setModifiedMarker();
                    super.onSubmit(target);
                }
            });
            tagging.add(new Hint(new StringResourceModel("taggingHint", this, null)));
            ((GenericTaggingAction)tagging).getEditor().add(new PlaceholderText(new StringResourceModel("taggingPlaceholder", this, null)));
		} else {
		    add(createEmptyContainer("tagging"));
		}
		if (!isNano()) {
    		add(status = new GenericStatusAction("status", getLazyObject(), workspaceConfig.getStatusControl()) {
    	        private static final long serialVersionUID = 1L;

                @Override
    			protected void onUpdate(AjaxRequestTarget target) {
    		        setModifiedMarker();
    		        super.onUpdate(target);
    			}
    	        
    	    });
    	    status.add(new Hint(new StringResourceModel("statusHint", this, null)));
		} else {
		    add(createEmptyContainer("status"));
		}
        if (!isNano()) {
            add(new CustomStatus("customStatus", getLazyObject()));
		} else {
		    add(createEmptyContainer("customStatus"));
		}
        // At most one of rank or priority appears, chosen by the sort option, and only on regular
        // or enhanced cards. Any other sort option shows neither.
        if (SortOption.RANK.equals(sortOption) && (isEnhanced() || isRegular())) {
            add(rank = new BacklogRankingAction("rank", getLazyObject()) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    setModifiedMarker();
                    super.onSubmit(target);
                }
            });
            rank.add(new Hint(new StringResourceModel("backlogRankHint", this, null)));
            ((BacklogRankingAction)rank).getEditor().add(new PlaceholderText(new StringResourceModel("backlogRankPlaceholder", this, null)));
        } else {
            add(createEmptyContainer("rank"));
        }
        if (SortOption.PRIO.equals(sortOption) && (isEnhanced() || isRegular())) {
            add(priority = new GenericPriorityAction("priority", getLazyObject(), workspaceConfig.getPriorityControl()) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onUpdate(AjaxRequestTarget target) {
                    setModifiedMarker();
                    super.onUpdate(target);
                }
            });
            priority.add(new Hint(new StringResourceModel("priorityHint", this, null)));
        } else {
            add(createEmptyContainer("priority"));
        }
        if (isEnhanced()) {
    		// Only enhanced cards show the lead or cycle time label.
    		add(new Label("time", new TimeLabelModel()));
    	} else {
    		add(createEmptyContainer("time"));
    	}
        if (!isNano() && !isMinimized()) {
       		add(navigation = new ActionPanel("navigation"));
       		// Built only for cards that are neither nano nor minimized. Its visibility model also
       		// hides it when the user cannot edit, another user holds the lock or a version is
       		// shown.
       		navigation.setVisibilityModel(new NavigationVisibilityModel());
       		navigation.add(removeDocumentLink = new RemoveDocumentActionLink(getLazyObject()));
       		removeDocumentLink.add(new Hint(new StringResourceModel("removeDocumentHint", this, null)));
       		// The remove link gets the workspace status control; the stage links get the previous
       		// and next stage models.
       		navigation.add(kanbanRemoveLink = new KanbanRemoveLink(getLazyObject(), getStatusControl()));
       		kanbanRemoveLink.setEscapeModelStrings(false);
       		navigation.add(prevStageLink = new KanbanStageLink(new StringResourceModel("prevStageLabel", this, null), getLazyObject(), prevStage));
       		prevStageLink.setEscapeModelStrings(false);
       		prevStageLink.add(new Hint(new StringResourceModel("prevStageHint", this, null)));
       		navigation.add(nextStageLink = new KanbanStageLink(new StringResourceModel("nextStageLabel", this, null), getLazyObject(), nextStage));
       		nextStageLink.setEscapeModelStrings(false);
            nextStageLink.add(new Hint(new StringResourceModel("nextStageHint", this, null)));
        } else {
            add(createEmptyContainer("navigation"));
        }
        if (isNano()) {
            // Nano cards get only a forward link, under their own id nanoNext, and no link back to
            // the previous stage.
            add(nextStageLink = new KanbanStageLink("nanoNext",
                    new StringResourceModel("nextStageLabel", this, null), getLazyObject(), nextStage));
            nextStageLink.setEscapeModelStrings(false);
            nextStageLink.add(new Hint(new StringResourceModel("nextStageHint", this, null)));
        } else {
            add(createEmptyContainer("nanoNext"));
        }
	}

	public boolean isBurndownSchedule() {
        return getLazyObject().getBoolean("burndownSchedule");
    }
    
    private boolean isEnhanced() {
		return EnhancementType.ENHANCED.equals(enhancementType);
	}
	
	public boolean isFinalStatus() {
	    // Asks the workspace status control whether the current status attribute is final. The
	    // type label uses the answer to choose the done style.
	    return getStatusControl().isFinalStatus(getStatus());
	}
	
	private boolean isMinimized() {
		return EnhancementType.MINIMIZED.equals(enhancementType);
	}
	
	private boolean isNano() {
        return EnhancementType.NANO.equals(enhancementType);
    }

    private boolean isRegular() {
		return EnhancementType.REGULAR.equals(enhancementType);
	}
	
	public boolean isTaggingAllowed() {
		return taggingAllowed;
	}

	/**
	 * Set modification marker on page for highlighting
	 */
	private void setModifiedMarker() {
		// findPage returns null when the panel is not attached, and the instanceof test then skips
		// marking. Only a DatenlaborPage records the marker, keyed by content id.
		Page page = findPage();
		if (page instanceof DatenlaborPage) {
			((DatenlaborPage)page).setMarkerIdentifier(getModelObject().getContentId());
		}
	}

	public void setNotificationSignal(AjaxRequestTarget target, IGenericContent content) {
        // The localized names of the notified persons are broadcast breadth-first from the page as
        // a top-line signal.
        String persons = content.getNotifiedPersons(DatenlaborSession.get().getLocale());
		send(getPage(), Broadcast.BREADTH, new TopLineSignal(target, persons));
	}

	public void setTaggingAllowed(boolean taggingAllowed) {
		this.taggingAllowed = taggingAllowed;
	}
	
}
