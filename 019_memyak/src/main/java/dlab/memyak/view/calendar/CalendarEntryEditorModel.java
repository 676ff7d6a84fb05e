/*
 * Holds the calendar entry edited by CalendarEntryEditor and reloads it by content id through the
 * application's content manager. Detaching is gated by a shared flag: only when it is set is the
 * cached entry dropped, after onDetach has recorded its content id for the next load. Without the
 * flag, the loaded entry survives across requests.
 */
package dlab.memyak.view.calendar;

import dlab.api.content.service.IContentManager;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.document.schedule.ScheduleContent;
import dlab.util.arg.Arg;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarEntryEditorModel extends LoadableDetachableModel<ScheduleContent> {
	
	private static final Logger logger = LoggerFactory.getLogger(CalendarEntryEditorModel.class);
	private static final long serialVersionUID = 1L;
	
	private String contentId;
	private IModel<Boolean> detachAllowed;
	private IModel<String> workspaceName;
	
	public CalendarEntryEditorModel(IModel<String> workspaceName, 
			IModel<Boolean> detachAllowed) {
		// The workspace name model is required; a missing detach flag falls back to an empty
		// model, which reads as false, so detach never runs.
		Arg.notNull(workspaceName, "workspaceName");
		this.workspaceName = workspaceName;
		if (detachAllowed == null) {
		     this.detachAllowed = new Model<Boolean>();
		} else {
			this.detachAllowed = detachAllowed;
		}
	}

	private ContentNodeRequest<ScheduleContent> createRequest() {

		ContentNodeRequest<ScheduleContent> _request = new ContentNodeRequest<>();
		_request.setContentClass(ScheduleContent.class);
		_request.setWorkspaceName(workspaceName.getObject());
		_request.setContentId(contentId);
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		return _request;
	}
	
	
	// detaching is permitted only once per grant and resets the flag
	@Override
	public void detach() {
		if (isDetachAllowed()) {
			setDetachAllowed(false);
			super.detach();
		}
	}
	
	private IContentManager<?, ?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}


	public boolean isDetachAllowed() {
		return Boolean.TRUE.equals(detachAllowed.getObject());
	}

	/**
	 * Returns a blank ScheduleContent when no content id has been recorded yet or when loading
	 * throws; the failure is logged and not rethrown.
	 */
	@Override
	protected ScheduleContent load() {
        
		ScheduleContent object = new ScheduleContent();
        if (contentId != null && workspaceName != null) {
		   ContentNodeRequest<ScheduleContent> _request = createRequest();
		   try {
		     getContentManager().loadContentNode(_request);
		     object = _request.getContent();
		   } catch (Throwable _t) {
			   logger.error("Failure when loading detached object", _t);
		   }
        }
        
        return object;
	}

	@Override
	protected void onDetach() {
		// Only an attached model has an entry to read, so an unloaded model keeps its previous
		// content id.
		if (this.isAttached()) {
            contentId = getObject().getContentId();		
		}

		super.onDetach();
	}

	public void setDetachAllowed(boolean detachAllowed) {
		this.detachAllowed.setObject(detachAllowed);
	}
}
