package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.util.arg.Arg;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.label.AjaxTextArea;
import dlab.web.list.editable.EditableList;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Panel that allows someone to indicate there is a new item to add to the
 * checklist.
 *
 * @param <T>
 *          Type of item to manage.
 */
public class ChecklistNewItemPanel<T extends IChecklistItem> extends Panel
{

  private static final long serialVersionUID = 1L;

  private EditableList<T> list;

  /**
   * Constructor
   *
   * @param model
   *          Model for the checklist item.
   * @param list
   *          The checklist item list manager.
   */
  public ChecklistNewItemPanel(String id, IModel<T> model, EditableList<T> list)
  {
    super(id, model);

    // The list is required because the text area's submit handler calls it directly.
    Arg.notNull(list, "list");

    this.list = list;

    init();

  }

  private void init()
  {
    // Keeps a placeholder tag in the markup so Ajax can update the panel even while it is hidden.
    setOutputMarkupPlaceholderTag(true);

    // The text area writes into the item's "what" property; on submit the item currently in the
    // model is handed to the list to store.
    AjaxTextArea what = new AjaxTextArea("what", new PropertyModel<String>(getItemModel(), "what"))
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void onSubmit(AjaxRequestTarget target)
      {
        list.onStore(getItem(), target);
      }
    };
    // Gives the field the access key 'i' so it can be reached from the keyboard.
    what.add(new AccessKey('i'));
    what.add(new PlaceholderText(new StringResourceModel("placeholder", this, null)));

    add(what);
  }

  /**
   * Return the checklist item model.
   *
   * @return Model of the checklist item.
   */
  @SuppressWarnings("unchecked")
  protected IModel<T> getItemModel()
  {
    return (IModel<T>) getDefaultModel();
  }

  /**
   * Return the checklist item.
   *
   * @return Checklist item.
   */
  protected T getItem()
  {
    return getItemModel().getObject();
  }

}
