/*
 * Provides an Ajax text field for editing an entry's backlog rank as a Float. The inner RankModel
 * reads the rank from the lazy mapper's "backlogRank" field while no content object is loaded, and
 * otherwise from the KanbanEntryContent. Writing a rank first loads the content and then sets the
 * rank on it. A custom converter formats and parses the field, and keeps the current rank for
 * negative or unparsable input. On submit the content is stored before the overridable hooks run,
 * and the default onSubmit broadcasts a refresh event across the page.
 */
package dlab.memyak.kanban.burndown;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.actions.AbstractGenericAction;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;

import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.FloatConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BacklogRankingAction extends AbstractGenericAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads go to the lazy mapper while no content object exists, so showing a rank does not
	 * itself load the content; only setObject calls loadContentOnDemand.
	 */
	private class RankModel extends Model<Float> {
		private static final long serialVersionUID = 1L;

		public Float getRank() {
			if (hasLazyObject() && !hasContentObject()) {
				return getLazy().getFloat("backlogRank");
			}

			return getContent().getBacklogRank();
		}

		@Override
		public void setObject(Float rank) {
			loadContentOnDemand();
			getContent().setBacklogRank(rank);
		}

		@Override
		public Float getObject() {
			return getRank();
		}
	}

	// members //

	private RankModel rankModel;
	private TextField<Float> rankField;

	private static final Logger logger = LoggerFactory
			.getLogger(BacklogRankingAction.class);

	// init //

	public BacklogRankingAction(String id,
			IModel<? extends IGenericContent> content, boolean preload) {
		super(id, content, preload);
		init();
	}

	public BacklogRankingAction(
			String id, ILazyContentMapper<? extends IGenericContent> lazy) {
		super(id, lazy);
		init();
	}

	// accessor //

	public TextField<Float> getEditor() {
		return rankField;
	}

	/**
	 * Narrows the inherited content to KanbanEntryContent and returns null when there is none or
	 * it has another type; RankModel's non-lazy read path expects a non-null result here.
	 */
	public KanbanEntryContent getContent() {
		final IGenericContent content = super.getContent();
		if (content == null || !(content instanceof KanbanEntryContent)) {
			return null;
		}
		return (KanbanEntryContent) content;
	}

	private void init() {
		rankModel = new RankModel();
		rankField = new AjaxField<Float>("rank", rankModel, Float.class) {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			public <C> IConverter<C> getConverter(Class<C> type) {
				return (IConverter<C>) new FloatConverter() {

					private static final long serialVersionUID = 1L;

					@Override
					public NumberFormat getNumberFormat(Locale locale) {
						final NumberFormat format = NumberFormat
								.getInstance(locale);
						// Grouping is off and at most three fraction digits are kept, so with an
						// English locale 1234.5678 is shown as "1234.568" rather than "1,234.568".
						format.setGroupingUsed(false);
						format.setMaximumFractionDigits(3);
						return format;
					}

					@Override
					protected Float parse(Format format, Object object,
							Locale locale) {
						try {
							Number o = (Number) super
									.parse(format, object, locale);
							
							// A negative value is rejected by returning the current rank: entering
							// "-2" while the rank is 5.0 leaves it at 5.0. Any exception thrown
							// while parsing takes the catch path and has the same result.
							if(o.floatValue() < 0) {
								return rankModel.getRank();
							}

							return o.floatValue();
						} catch (Throwable t) {
							return rankModel.getRank();
						}
					}
				};
			};

			@Override
			public void onCancel(AjaxRequestTarget target) {
				BacklogRankingAction.this.onCancel(target);
				super.onCancel(target);
			}

			@Override
			public void onError(AjaxRequestTarget target) {
				BacklogRankingAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target) {
				BacklogRankingAction.this.onFocus(target);
				super.onFocus(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target) {
				// The whole action is added to the target, not only the field, so that the action
				// re-renders on refresh.
				target.add(BacklogRankingAction.this);
				BacklogRankingAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onSubmit(AjaxRequestTarget target) {
				// The content is stored before the hooks run. A failure in a subclass hook or in
				// the field's own onSubmit is only logged at debug level and never reaches the
				// caller.
				store(target);
				try {
					BacklogRankingAction.this.onSubmit(target);
					super.onSubmit(target);
				} catch (Throwable ex) {
					if (logger.isDebugEnabled())
						logger.debug("Failure when submitting the ranking", ex);
				}
			}
		};
		add(rankField);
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
	 * The default reaction to a submit sends a RefreshAjaxTargetEvent carrying the current target
	 * breadth-first from the page, so that other components can join the same Ajax response.
	 */
	protected void onSubmit(AjaxRequestTarget target) {
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	};
}
