/*
 * Dialog page whose components sit inside a multipart Form. createForm overrides the base factory,
 * so getContainer creates and adds this form on first use, and submits go to the subclass's
 * onSubmit. Each constructor first runs the base constructor, which builds the form while placing
 * the dialog components. It then runs this class's own init, which adds a required-field
 * explanation label to the form, shown by default.
 */
package dlab.web.dialog;

import dlab.web.label.RequiredExplanationLabel;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public abstract class DialogEditablePage extends AbstractDialogPage
{
  private static final long serialVersionUID = 1L;

  private RequiredExplanationLabel requiredExplanation = null;

  public DialogEditablePage()
  {
    super();
    init();
  }

  public DialogEditablePage(Class<? extends Page> responsePageClass,
      PageParameters responseParameters)
  {
    super(responsePageClass, responseParameters);
    init();
  }

  public DialogEditablePage(IModel<?> model)
  {
    super(model);
    init();
  }

  public DialogEditablePage(IModel<?> model, Class<? extends Page> responsePageClass,
      PageParameters responseParameters)
  {
    super(model, responsePageClass, responseParameters);
    init();
  }

  public DialogEditablePage(IModel<?> model, Page responsePage)
  {
    super(model, responsePage);
    init();
  }

  public DialogEditablePage(Page responsePage)
  {
    super(responsePage);
    init();
  }

  public DialogEditablePage(PageParameters parameters)
  {
    super(parameters);
    init();
  }

  @Override
  public Form<?> createForm(String id)
  {
    Form<?> form = new Form<Object>(id)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void onSubmit()
      {
        DialogEditablePage.this.onSubmit();
      }
    };
    // Multipart encoding lets the form carry file uploads.
    form.setMultiPart(true);
    return form;
  }

  private void init()
  {
    requiredExplanation = new RequiredExplanationLabel("requiredExplanation");
    // getForm is non-null here because the base init already called getContainer, which created
    // the form through createForm.
    getForm().add(requiredExplanation);
    setRequiredExplanationVisible(true);
  }

  public boolean isRequiredExplanationVisible()
  {
    return requiredExplanation.isVisibilityAllowed();
  }

  public abstract void onSubmit();

  public void setRequiredExplanationVisible(boolean visible)
  {
    requiredExplanation.setVisibilityAllowed(visible);
  }
}
