/*
 * Orders workspace templates by their label in the given locale, ignoring case; the workspace name
 * passed to getWorkspaceTemplateLabel is always null.
 */
package dlab.memyak.templating;

import dlab.api.memyak.workspace.IWorkspaceTemplate;

import java.util.Comparator;
import java.util.Locale;

public class WorkspaceTemplateLabelComparator implements Comparator<IWorkspaceTemplate>
{
  public WorkspaceTemplateLabelComparator(Locale locale)
  {
    this.locale = locale;
  }

  private Locale locale;

  @Override
  public int compare(IWorkspaceTemplate o1, IWorkspaceTemplate o2)
  {
    return o1.getWorkspaceTemplateLabel(null, locale).compareToIgnoreCase(o2.getWorkspaceTemplateLabel(null, locale));
  }
}
