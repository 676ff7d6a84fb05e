/*
 * Dialog page variant that adds nothing to AbstractDialogPage. Each constructor passes its
 * arguments straight through, and because createForm is not overridden, the dialog components are
 * placed directly on the page rather than inside a form.
 */
package dlab.web.dialog;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public abstract class DialogPage extends AbstractDialogPage
{
  private static final long serialVersionUID = 1L;

  public DialogPage()
  {
    super();
  }

  public DialogPage(Class<? extends Page> responsePageClass, PageParameters responseParameters)
  {
    super(responsePageClass, responseParameters);
  }

  public DialogPage(IModel<?> model)
  {
    super(model);
  }

  public DialogPage(IModel<?> model, Class<? extends Page> responsePageClass,
      PageParameters responseParameters)
  {
    super(model, responsePageClass, responseParameters);
  }

  public DialogPage(IModel<?> model, Page responsePage)
  {
    super(model, responsePage);
  }

  public DialogPage(Page responsePage)
  {
    super(responsePage);
  }

  public DialogPage(PageParameters parameters)
  {
    super(parameters);
  }
}
