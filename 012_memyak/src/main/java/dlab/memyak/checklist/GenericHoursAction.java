package dlab.memyak.checklist;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.content.IHourTrackingContent;
import dlab.memyak.actions.AbstractGenericAction;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;

import java.text.Format;
import java.util.Locale;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.FloatConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic panel that allows an hour tracking content object to change their
 * hours expended if a submit or change of hours occurs.
 */
public abstract class GenericHoursAction extends AbstractGenericAction
{

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(GenericHoursAction.class);

  private IModel<Float> hourModel;

  /**
   * Constructor
   *
   * @param content
   *          Model that represents this hour tracking object.
   * @param preload
   *          Preload flag handed to the parent action.
   */
  public GenericHoursAction(String id, IModel<? extends IHourTrackingContent> content, boolean preload)
  {
    super(id, content, preload);

    init();
  }

  public abstract IModel<Float> getHourModel();

  /**
   * Return the hour tracking content.
   *
   * @see dlab.memyak.actions.AbstractGenericAction#getContent()
   */
  @Override
  public IHourTrackingContent getContent()
  {
    IGenericContent content = super.getContent();

    // Returns null when the content is missing or does not track hours.
    if ((content != null) && content instanceof IHourTrackingContent) return (IHourTrackingContent) content;

    return null;
  }

  private void init()
  {
    // The abstract getHourModel is called during construction, before subclass fields are set, so
    // implementations must not depend on their own state.
    hourModel = getHourModel();

    add(new AjaxField<Float>("hours", hourModel, Float.class)
    {

      private static final long serialVersionUID = 1L;

      /* (non-Javadoc)
       * @see dlab.web.label.AjaxField#onCancel(org.apache.wicket.ajax.AjaxRequestTarget)
       */
      @Override
      public void onCancel(AjaxRequestTarget target)
      {
        GenericHoursAction.this.onCancel(target);

        super.onCancel(target);
      }

      /*
       * (non-Javadoc)
       *
       * @see
       * org.apache.wicket.util.convert.IConverterLocator#getConverter(java.lang
       * .Class)
       */
      @SuppressWarnings("unchecked")
      @Override
      public <C> IConverter<C> getConverter(Class<C> type)
      {
        // Every converter request gets this Float converter, whatever type is asked for.
        return (IConverter<C>) new FloatConverter()
        {
          private static final long serialVersionUID = 1L;

          /* (non-Javadoc)
           * @see org.apache.wicket.util.convert.converters.AbstractDecimalConverter#parse(java.text.Format, java.lang.Object, java.util.Locale)
           */
          @Override
          protected Float parse(Format format, Object value, Locale locale)
          {
            try
            {
              Number o = super.parse(format, value, locale);

              // A negative entry is rejected silently by keeping the model's current hours.
              if (o.floatValue() < 0f) return hourModel.getObject();

              return o.floatValue();
            }
            catch (Throwable t)
            {
              // Any parse failure, including empty or non-numeric input, also keeps the current
              // hours instead of raising a conversion error.
              return hourModel.getObject();
            }
          }
        };
      }

      /* (non-Javadoc)
       * @see dlab.web.label.AjaxField#onError(org.apache.wicket.ajax.AjaxRequestTarget)
       */
      @Override
      public void onError(AjaxRequestTarget target)
      {
        GenericHoursAction.this.onError(target);

        super.onError(target);
      }

      /**
       * Called when the AjaxField is focused. Notifies the action and calls
       * the parent implementation.
       *
       * @param target
       *          The AjaxRequestTarget.
       */
      @Override
      public void onFocus(final AjaxRequestTarget target)
      {
        GenericHoursAction.this.onFocus(target);

        super.onFocus(target);
      }

      /* (non-Javadoc)
       * @see dlab.web.label.AjaxField#onSubmit(org.apache.wicket.ajax.AjaxRequestTarget)
       */
      @Override
      public void onSubmit(final AjaxRequestTarget target)
      {
        // The store runs before the hooks and outside the try, so a store failure propagates while
        // hook failures are only logged at debug level.
        GenericHoursAction.this.store(target);

        try
        {
          GenericHoursAction.this.onSubmit(target);

          super.onSubmit(target);
        }
        catch (Throwable t)
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("Failure when submitting the hours", t);
          }
        }
      }
    });
  }

  /**
   * Hook called when editing the hours is cancelled.
   *
   * @param target
   *          The AjaxRequestTarget.
   */
  protected void onCancel(AjaxRequestTarget target)
  {
  }

  /**
   * Hook called when editing the hours fails.
   *
   * @param target
   *          The AjaxRequestTarget.
   */
  protected void onError(AjaxRequestTarget target)
  {
  }

  /**
   * Hook called when the hours field is focused.
   *
   * @param target
   *          The AjaxRequestTarget.
   */
  protected void onFocus(AjaxRequestTarget target)
  {
  }

  protected void onSubmit(AjaxRequestTarget target)
  {
    //
    //  Send an event that this action has change the checklist and an update
    //  to the page is needed.
    //

    send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
  }
}
