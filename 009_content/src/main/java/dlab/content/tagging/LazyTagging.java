/*
 * Keeps a tag set that mirrors one string attribute of a lazily loaded content mapper. The set is
 * seeded from that attribute, and each add, remove, clear or setTagString writes the resulting
 * comma-separated tag string back to the same attribute.
 */
package dlab.content.tagging;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.tagging.ITaggingDecorator;
import dlab.util.arg.Arg;
import dlab.util.reflection.Reflector;

public class LazyTagging extends Tagging{
  private static final long serialVersionUID = 1L;
  private ILazyContentMapper<?> lazy;
  private String attribute;

  public LazyTagging(ILazyContentMapper<?> lazy, String attribute) {
    super (lazy.getString(attribute));
    Arg.notEmpty (attribute, "attribute");
    this.lazy = lazy;
    this.attribute = attribute;
  }

  @Override
  public boolean add(String tag) {
    boolean added = super.add(tag);
    writeBack();
    return added;
  }

  @Override
  public void clear() {
    super.clear();
    writeBack();
  }

  @Override
  public ITaggingDecorator getTaggingDecorator () {
    if (lazy != null && attribute != null && super.getTaggingDecorator() == null) {
      // Resolves the decorator once, from the ITagging reached by traversing the mapper's object
      // along the attribute, and later calls reuse the stored one. During construction lazy is
      // still null, so add's prefix and postfix checks run without a decorator.
      setTaggingDecorator(((ITagging) Reflector.traverseContainer(lazy.getObject(), attribute)).getTaggingDecorator());
    }
    return super.getTaggingDecorator();
  }

  @Override
  public boolean remove(String tag) {
    boolean removed = super.remove(tag);
    writeBack();
    return removed;
  }

  @Override
  public void setTagString(String tagString) {
    super.setTagString(tagString);
    writeBack();
  }

  private void writeBack() {
    // The super constructor calls setTagString before lazy and attribute are assigned, so the null
    // checks skip the write-back during construction.
    if (lazy != null && attribute != null) {
      lazy.setAttribute(attribute, getTagString());
    }
  }
}
