/*
 * Renders and edits one checklist item in Wicket: a done checkbox, sort order, text, notes,
 * responsibility and four hour fields, each bound to the item through the panel's model. Every
 * editable field passes its outcome to the owning Checklist. A submit calls list.onStore with the
 * item and the Ajax target, while cancel, error and refresh all call list.onCancel. The hour
 * fields sit in wrappers whose visibility is recomputed on each configure from the list's
 * hour-tracking flags. A change to spent hours also adjusts the item's remaining hours, and
 * subclasses can add item actions by overriding createItemActions.
 */
package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.tagging.ITagging;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.task.AutoCompleteResponsibilityTextArea;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.list.ActionPanel;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.label.AjaxField;
import dlab.web.label.AjaxTextArea;
import dlab.web.list.checkbox.IndicatingAjaxCheckBox;
import dlab.web.text.FormattedText;

import java.text.Format;
import java.util.Collection;
import java.util.Locale;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.FloatConverter;

public class ChecklistItemPanel<T extends IChecklistItem> extends Panel implements IVisibilityCalculator	{

	private static final long serialVersionUID = 1L;

	/**
	 * Owning checklist: it receives every store and cancel, and it supplies the edit-mode and
	 * hour-tracking flags.
	 */
	private Checklist<T,?> list;
	private WebMarkupContainer hoursWrapper;
	private AjaxField<Float> hours;
	private WebMarkupContainer hoursSpentWrapper;
	private AjaxField<Float> hoursSpent;
	private WebMarkupContainer hoursRemainingWrapper;
	private AjaxField<Float> hoursRemaining;
	private WebMarkupContainer hoursTotalWrapper;
	private HoursTotal hoursTotal;
	private ActionPanel itemActions;

	/**
	 * All components are built in the constructor, so list must be assigned before init runs,
	 * because the field callbacks and the notes edit-mode flag read it.
	 */
	public ChecklistItemPanel(String id,IModel<T> model,Checklist<T,?> list) {
		super(id,model);
		Arg.notNull(model,"model");
		Arg.notNull(list,"list");
		this.list=list;
		init();
	}

	/**
	 * The four hour wrappers may show only when the list both uses hour tracking and currently
	 * shows it. The return value is this panel's own visibility permission, which this method
	 * leaves unchanged.
	 */
	public boolean calculateVisibility(){
		hoursWrapper.setVisibilityAllowed(list.isUseHourTracking()&&list.isHourTrackingVisible());
		hoursSpentWrapper.setVisibilityAllowed((list.isUseHourTracking()&&list.isHourTrackingVisible()));
		hoursRemainingWrapper.setVisibilityAllowed((list.isUseHourTracking()&&list.isHourTrackingVisible()));
		hoursTotalWrapper.setVisibilityAllowed((list.isUseHourTracking()&&list.isHourTrackingVisible()));
		return isVisibilityAllowed();
	}

	/**
	 * Returning null, as here, leaves the action panel empty. A subclass returns the actions to
	 * add.
	 */
	protected Collection<AbstractAction> createItemActions() {
		// To be overridden to add item actions
		return null;
	}

	@SuppressWarnings("unchecked")
	protected T getItem() {
		return getModel().getObject();
	}

	@SuppressWarnings("unchecked")
	protected IModel<T> getModel() {
		return (IModel<T>) getDefaultModel();
	}
	
	private void init() {
		add( new AjaxTargetEventSink());
		// Each toggle is stored at once through list.onStore, with no separate submit step.
		IndicatingAjaxCheckBox done = new IndicatingAjaxCheckBox("done",new PropertyModel<Boolean>(getModel(),"done")) {

			private static final long serialVersionUID = 1L;

			protected void onUpdate(AjaxRequestTarget target) {
				list.onStore(getItem(),target);
			}

		};

		add(done);

		AjaxField<Float> order=new AjaxField<Float>( "ordering",new OrderModel(),Float.class ){

			private static final long serialVersionUID=1L;

			@Override
			public void onCancel( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onError( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onRefresh( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onSubmit( AjaxRequestTarget target ){
				list.onStore(getItem(),target);
			}

			// Unparsable input keeps the current value
			@SuppressWarnings("unchecked")
			public <C> IConverter<C> getConverter(Class<C> type){
				return (IConverter<C>)new FloatConverter(){

					private static final long serialVersionUID=1L;

					@Override
					protected Float parse( Format format,
						Object value,Locale locale ){
						// A null parse result makes floatValue throw, so it also lands in the
						// catch and yields the current order.
						try{
							Number o=(Number)super.parse(format,value,locale);
							return o.floatValue();
						}catch(Throwable t){
							return getModelObject();
						}

					}

				};
			}

		};
		add(order);

		 AjaxTextArea what = new AjaxTextArea("what",new PropertyModel<String>(getModel(),"what")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onCancel(AjaxRequestTarget target) {
				list.onCancel(getItem(),target);

			}

			@Override
			public void onError(AjaxRequestTarget target) {
				list.onCancel(getItem(),target);

			}

			@Override
			public void onRefresh(AjaxRequestTarget target) {
				list.onCancel(getItem(),target);

			}

			@Override
			public void onSubmit(AjaxRequestTarget target) {
				list.onStore(getItem(),target);
			}

		  };

		what.add(new ExpandingTextAreaBehavior());
		add(what);
		// The edit-mode flag is read once here, so a later change of the list's edit mode does not
		// reach this component.
		add(new FormattedText("notes",new PropertyModel<String>(getModel(),"notes"),this.list.isEditMode()));

		// Bound to getResponsibility, which reapplies the workspace locale and the prefix
		// decorator to the tagging on each read.
		AutoCompleteResponsibilityTextArea who = new AutoCompleteResponsibilityTextArea("who",
				new PropertyModel<ITagging>(getModel(), "responsibility")) {

			private static final long serialVersionUID = 1L;

			public boolean isAjaxUpdate() {
				return true;
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				list.onCancel(getItem(),target);

			}

			@Override
			public void onError(AjaxRequestTarget target) {
				list.onCancel(getItem(),target);

			}

			@Override
			public void onRefresh(AjaxRequestTarget target) {
				list.onCancel(getItem(),target);

			}

			@Override
			public void onSubmit(AjaxRequestTarget target) {
				list.onStore(getItem(),target);

			}
		};

		add(who);
		hoursWrapper=new WebMarkupContainer("hoursWrapper");
		// With a placeholder tag, a wrapper hidden by calculateVisibility still leaves an element
		// in the page, so an Ajax update can show it again.
		hoursWrapper.setOutputMarkupPlaceholderTag(true);
		add(hoursWrapper);
		hours=new AjaxField<Float>( "hours",new HoursModel(),Float.class ){

			private static final long serialVersionUID=1L;

			@Override
			public void onCancel( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onError( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onRefresh( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onSubmit( AjaxRequestTarget target ){
				list.onStore(getItem(),target);
			}

		};
		hoursWrapper.add(hours);
		hoursSpentWrapper=new WebMarkupContainer("hoursSpentWrapper");
		hoursSpentWrapper.setOutputMarkupPlaceholderTag(true);
		add(hoursSpentWrapper);
		// Uses HoursSpentModel, so a submit here also changes the stored remaining hours before
		// list.onStore runs.
		hoursSpent=new AjaxField<Float>( "hoursSpent",new HoursSpentModel(),Float.class ){

			private static final long serialVersionUID=1L;

			@Override
			public void onCancel( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onError( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onRefresh( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onSubmit( AjaxRequestTarget target ){
				list.onStore(getItem(),target);
			}

		};
		hoursSpentWrapper.add(hoursSpent);
		hoursRemainingWrapper=new WebMarkupContainer("hoursRemainingWrapper");
		hoursRemainingWrapper.setOutputMarkupPlaceholderTag(true);
		add(hoursRemainingWrapper);
		hoursRemaining=new AjaxField<Float>( "hoursRemaining",new HoursRemainingModel(),Float.class ){

			private static final long serialVersionUID=1L;

			@Override
			public void onCancel( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onError( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onRefresh( AjaxRequestTarget target ){
				list.onCancel(getItem(),target);
			}

			@Override
			public void onSubmit( AjaxRequestTarget target ){
				list.onStore(getItem(),target);
			}

		};
		hoursRemainingWrapper.add(hoursRemaining);
		hoursTotalWrapper=new WebMarkupContainer("hoursTotalWrapper");
		hoursTotalWrapper.setOutputMarkupPlaceholderTag(true);
		add(hoursTotalWrapper);
		// The total is not an editable field; HoursTotal is given the whole item model.
		hoursTotal=new HoursTotal("hoursTotal",getModel());
		hoursTotalWrapper.add(hoursTotal);
		itemActions=new ActionPanel("itemActions");
		Collection<AbstractAction> actions=createItemActions();
		if (actions!=null){
			itemActions.addAll(actions);
		}
		add(itemActions);
	}

	/**
	 * Runs before each render, so the hour wrappers follow the list's current hour-tracking flags.
	 */
	@Override
	protected void onConfigure(){
		calculateVisibility();
	}

	/**
	 * Reads and writes the item that the panel model holds at the moment of the call, not an item
	 * captured at construction; the other models below work the same way.
	 */
	private class HoursModel extends Model<Float>{

		private static final long serialVersionUID=1L;

		@Override
		public Float getObject() {
			return getItem().getHours();
		}

		@Override
		public void setObject(Float hours) {
			getItem().setHours(hours);
		}
	}

	/**
	 * For ChecklistItem items, a read can return and store a remaining value derived from hours
	 * and hoursSpent.
	 */
	private class HoursRemainingModel extends Model<Float>{

		private static final long serialVersionUID=1L;
		@Override
		public Float getObject() {
			return getItem().getHoursRemaining();
		}

		@Override
		public void setObject(Float hours) {
			getItem().setHoursRemaining(hours);
		}
	}

	private class HoursSpentModel extends Model<Float>{

		private static final long serialVersionUID=1L;
		@Override
		public Float getObject() {
			return getItem().getHoursSpent();
		}

		// Lowers the remaining hours by the change in spent hours, not below zero
		@Override
		public void setObject(Float hours) {
			// Worked example: with spent 2 and remaining 6, a new spent of 5 gives a delta of 3
			// and remaining 3, and a new spent of 9 gives 0. Clearing spent gives a delta of -2,
			// which raises remaining to 8.
			Float oldHoursSpent=getItem().getHoursSpent();
			// The item's own remaining hours are read before the new spent value is stored, so a
			// value not cached yet is derived from the old spent value and the change is
			// subtracted once.
			Float remain=getItem().getHoursRemaining();
			getItem().setHoursSpent(hours);
			// The null-to-zero substitution comes after the store, so a cleared field is saved as
			// null while the arithmetic treats it as zero.
			if (hours==null){
				hours=0f;
			}
			if (oldHoursSpent==null){
				oldHoursSpent=0f;
			}
			Float hoursDelta=hours-oldHoursSpent;
			// When no remaining hours are known, nothing is written, so spent can change without a
			// remaining value being created.
			if (remain!=null){
				remain=Math.max(remain-hoursDelta,0f);
				getItem().setHoursRemaining(remain);
			}
		}
	}

	/**
	 * Plain pass-through to the item's order, used by the ordering field and its converter.
	 */
	private class OrderModel extends Model<Float>{

		private static final long serialVersionUID=1L;
		@Override
		public Float getObject() {
			return getItem().getOrder();
		}

		@Override
		public void setObject(Float object) {
			getItem().setOrder(object);
		}

	}

}
