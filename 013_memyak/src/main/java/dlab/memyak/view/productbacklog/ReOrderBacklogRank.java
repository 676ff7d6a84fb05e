package dlab.memyak.view.productbacklog;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.api.memyak.content.ILazyContentProvider;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.text.TextMessage;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A yes/no link that renumbers ranked backlog items 1, 2, 3 in provider order. It is shown only to
 * administrators when at least one item has a rank.
 */
public class ReOrderBacklogRank extends AjaxModalYesNoActionLink {

	/**
	 * Because this class should be serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * This content provider creates a sorted list of product backlog elements
	 * that help to reorder the ranked entries of a product backlog.
	 */
	private	ILazyContentProvider<BurndownContent> contentProvider; 
	
	/**
	 * This logger can be enabled to trace the application runtime behaviour.
	 */
	private static final Logger logger = LoggerFactory.
			getLogger(ReOrderBacklogRank.class);

	public ReOrderBacklogRank(String id, ILazyContentProvider<BurndownContent> contentProvider) {

		// We want to have an ajax behaviour.
		super(id, true, false);
		
		this.contentProvider = contentProvider;
		
		// The label text is fixed in code and not localized.
		setLabel("1 2 3 ...");
		
		// A visual information message.
		setExplanation(new StringResourceModel("explanation", this, new Model(this)));
	}

	public boolean calculateVisibility() {

		// Visibility is computed on every configure, so rights or ranks that change take effect on
		// the next render.
		setVisibilityAllowed(isAllowedToAdministrate() && hasRank());
		
		return isVisibilityAllowed();
	}
	
	@Override
	public Component createLabel(String id, IModel<String> labelText) {

		Component label = super.createLabel(id, labelText);		

		// We want to have an special icon also.
		label.add(new AttributeModifier("class", "reOrderRank")); 
		
		return label;
	}
	
	/**
	 * This operation helps creating a valid content node request for this
	 * action component.
	 * 
	 * @param content The content that should be reordered
	 * @param order The new rank of the content
	 * @return A valid store request that can be directly used
	 */
	private IContentNodeRequest<IBurndownScheduleContent> createStoreRequest(BurndownContent content, int order) {

		// The full object is loaded, since the provider only yields lazy objects. If the load
		// returns null, setting the rank throws, and storeOrder catches that and logs it.
		IBurndownScheduleContent loadedContent = loadDocumentContentObject(content);
		
		IContentNodeRequest<IBurndownScheduleContent> request = new ContentNodeRequest();				
		request.setWorkspaceName(content.getWorkspaceName());
		request.setContentId(content.getContentId());
		request.setUser(DatenlaborSession.get().getUser());
		
		// This is nessecary because our provider returns lazy loaded objects
		// and we want to have them real loaded and merged.
		loadedContent.setBacklogRank((float) order);
		
		request.setContent(loadedContent);
		
		return request;
	}
	
	/**
	 * Counts only items that have a rank; items without one are left out of the renumbering as
	 * well.
	 */
	public long documentCount() {

		long count = 0;
		
		// The list is copied before it is walked, so changes to the provider list during the loop
		// do not affect it.
		List<ILazyContentMapper<BurndownContent>> contentList = 
				new ArrayList<ILazyContentMapper<BurndownContent>>(contentProvider.getLazyList());
		
		for (ILazyContentMapper<BurndownContent> lazy : contentList) {

			if (lazy.getAttribute("backlogRank") != null) {
				count ++;
			}
		}
		
		return count;
	}
	
	/**
	 * To detect the  manager quickly.
	 * 
	 * @return The current content manager instance
	 */
	private IContentManager<?, ?> getContentManager() {
		
		return DatenlaborApplication.get().getContentManager();
	}
	
	public boolean hasRank() {

		List<ILazyContentMapper<BurndownContent>> contentList = 
				new ArrayList<ILazyContentMapper<BurndownContent>>(contentProvider.getLazyList());
		
		for (ILazyContentMapper<BurndownContent> lazy : contentList) {

			if (lazy.getAttribute("backlogRank") != null) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isAllowedToAdministrate() {

		try {
			
			return DatenlaborApplication.get().getAccessManager().isAllowedTo(
				IAccessManager.Operation.ADMINISTRATE, contentProvider.getWorkspaceName(), getUser());
		
		} catch (Exception e) {
			
			// If we have a problem with detecting the access rights, we
			// disallow this operation.
			logger.error("Failure detecting workspace access rights", e);
			
			// Any error while checking access rights hides the link instead of showing it.
			return false;
		}
	}
	
	/**
	 * This operation loads the full content object of the current document entry.
	 * 
	 * @param contentObject The lazy load content
	 * @return The loaded part of the content
	 */
	@SuppressWarnings("unchecked")
	public IBurndownScheduleContent loadDocumentContentObject(BurndownContent contentObject) {

		Object object = DocumentTemplate.loadDocumentContentObject(new WorkspaceName(contentObject.getWorkspaceName()), 
				new ContentId(contentObject.getContentId()), new ContentPath(contentObject.getContentPath()));
		
		// Anything that is not schedule content gives null.
		if (object != null && object instanceof IBurndownScheduleContent) {

			return (IBurndownScheduleContent) object;
		}
	
		return null;
	}
	
	@Override
	protected void onConfigure () {

		calculateVisibility();
		
		super.onConfigure();
	}

	public void onYes(AjaxRequestTarget target) {

		// Do not change this operation.
		reOrder();
		
		// We broadcast it to the content view itself.
		send(getPage(), Broadcast.BREADTH , new RefreshAjaxTargetEvent(target));
	}
	
	private void reOrder() {

		if (contentProvider.size() > 0) {
			
			// Ranks start at 1 and only increase for ranked items, so for example existing ranks
			// 2.5, 7 and 9 become 1, 2 and 3.
			int order = 1;
						
			List<ILazyContentMapper<BurndownContent>> contentList = 
					new ArrayList<ILazyContentMapper<BurndownContent>>(contentProvider.getLazyList());
			
			for (ILazyContentMapper<BurndownContent> lazy : contentList) {

				// Unranked items keep no rank and do not use up a number.
				if (lazy.getAttribute("backlogRank") != null) {
			
					storeOrder(lazy.getObject(), order);

					order ++;
				}				
			}
		}
	}
	
	/**
	 * Internal store method for changed details.
	 * <br> 
	 * @param content The story content that should be changed
	 * @param order The new rank of the content
	 */	
	private void storeOrder(BurndownContent content, int order) {

		// If the content comes on the proper place, we do nothing.
		if (content.getBacklogRank() == null || 
			(content.getBacklogRank() != null && content.getBacklogRank().compareTo((float)order) != 0)) {
		
			try {
			
				IContentNodeRequest<IBurndownScheduleContent> request = createStoreRequest(content, order);
				
				getContentManager().storeContent(request);
				
			} catch (Exception e) {
				
				// A failed store is logged and the loop continues, so the ranks can end up only
				// partly renumbered.
				logger.warn("Content could not be reordered " + 
						TextMessage.message("path", content.getContentPath()), e);
			}
		}
	}
}
