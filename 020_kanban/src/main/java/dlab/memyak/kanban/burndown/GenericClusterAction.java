/*
 * Edits an entry's clustering tags in an auto-complete text area. ClusterModel returns a
 * LazyTagging over the lazy mapper's "clustering" field until content is loaded, and afterwards
 * the clustering of IClusterableContent. Writes load the content first and are dropped for content
 * of any other type. Each Ajax callback of the text area calls the matching overridable hook and
 * then the area's own handler. Cancel, error and refresh also re-render this action, focus loads
 * the content first, and submit stores it first. createGenericContentRequest builds a content
 * request from a content object and the current session.
 */
package dlab.memyak.kanban.burndown;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IClusterableContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.tagging.LazyTagging;
import dlab.memyak.actions.AbstractGenericAction;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericClusterAction extends AbstractGenericAction {

	private AutoCompleteTaggingTextArea cluster;
	private static final long serialVersionUID = 1L;

	/**
	 * When the loaded content is missing or not IClusterableContent, getObject returns null and
	 * setObject ignores the value it is given.
	 */
	private class ClusterModel implements IModel<ITagging> {
		private static final long serialVersionUID = 1L;

		public void detach() {
		}

		public ITagging getObject() {
			if (hasLazyObject() && !hasContentObject()) {
				return new LazyTagging(getLazy(), "clustering");
			}

			IGenericContent content = getContent();
			if (content != null && content instanceof IClusterableContent) {
				IClusterableContent clusterContent = (IClusterableContent) content;
				return clusterContent.getClustering();
			}

			return null;
		}

		public void setObject(ITagging object) {
			loadContentOnDemand();
			
			IGenericContent content = getContent();
			if (content != null && content instanceof IClusterableContent) {
				IClusterableContent clusterContent = (IClusterableContent) content;
				clusterContent.setClustering(object);
			}
		}
	}

	private static final Logger logger = LoggerFactory
			.getLogger(GenericClusterAction.class);

	// constructor //

	public GenericClusterAction(String id,
			IModel<? extends IClusterableContent> content, boolean preload) {
		super(id, content, preload);
		init();
	}

	public GenericClusterAction(String id,
			ILazyContentMapper<? extends IClusterableContent> lazy) {
		super(id, lazy);
		init();
	}

	/**
	 * Copies the content's id, path, class and workspace into a new ContentNodeRequest, adds the
	 * session user, locale and time zone, and attaches the content itself. DatenlaborSession.get()
	 * must have a session to return.
	 */
	public IContentNodeRequest<IClusterableContent> createGenericContentRequest(
			IClusterableContent content) {
		IContentNodeRequest<IClusterableContent> request = new ContentNodeRequest<IClusterableContent>();

		request.setContentId(content.getContentId());
		request.setContentPath(content.getContentPath());
		request.setContentClass(content.getClass());

		request.setWorkspaceName(content.getWorkspaceName());
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

		request.setContent(content);

		return request;
	}

	// accessor //

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TextArea<String> getEditor() {
		// A raw cast exposes the tagging text area as a TextArea<String>, for callers that only
		// need the component.
		return (TextArea) cluster;
	}

	// init //

	private void init() {
		add(cluster = new AutoCompleteTaggingTextArea("cluster",
				new ClusterModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean isAjaxUpdate() {
				return true;
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				target.add(GenericClusterAction.this);
				GenericClusterAction.this.onCancel(target);
				super.onCancel(target);
			}

			@Override
			public void onError(AjaxRequestTarget target) {
				target.add(GenericClusterAction.this);
				GenericClusterAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target) {
				// The content is loaded as soon as editing begins and before the hooks run, rather
				// than waiting for the first setObject.
				loadContentOnDemand();
				GenericClusterAction.this.onFocus(target);
				super.onFocus(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target) {
				target.add(GenericClusterAction.this);
				GenericClusterAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onSubmit(AjaxRequestTarget target) {
				// The content is stored first. Exceptions from the hooks or from the text area's
				// own submit handling are swallowed and logged only when debug logging is on.
				store(target);
				try {
					GenericClusterAction.this.onSubmit(target);
					super.onSubmit(target);
				} catch (Throwable ex) {
					if (logger.isDebugEnabled())
						logger.debug(
								"Failure when submitting the clustering", ex);
				}
			}
		});
		// The hint text comes from this action's string resources under the key "hint".
		cluster.setHint(new StringResourceModel("hint", this, null));
	}

	// protected //

	protected void onCancel(AjaxRequestTarget target) {
	};

	protected void onError(AjaxRequestTarget target) {
	};

	protected void onFocus(AjaxRequestTarget target) {
	};

	protected void onRefresh(AjaxRequestTarget target) {
	};

	/**
	 * By default a submit broadcasts a RefreshAjaxTargetEvent breadth-first from the page, so
	 * other components can add themselves to the same target.
	 */
	protected void onSubmit(AjaxRequestTarget target) {
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	};
}
