/*
 * Sorts views by ascending sort index. A negative difference puts o1 first.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.view.IView;

import java.util.Comparator;

public class ViewIndexComparator implements Comparator<IView> {
  public int compare(IView o1, IView o2) {
    return o1.getSortIndex() - o2.getSortIndex();
  }
}
