/*
 * Describes a named, selectable list entry with a label of type T; entries are Comparable with one
 * another.
 */
package dlab.api.list;

import java.io.Serializable;

public interface ISelectableListItem<T> extends Serializable, Comparable<ISelectableListItem<T>> {
  
  public T getLabel();
  
  public String getName();
  
  @Override
  public int hashCode();
  
  public boolean isSelected();
  
  public void setLabel(T label);
  
  public void setName(String name);
  
  public void setSelected(boolean selected);
}
