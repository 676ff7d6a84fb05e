/*
 * Maps typed property values onto the fields of a MongoNode document and back. Writes pass through
 * checkType and createMongoObject, which turn a Calendar into a Date and a BigDecimal into its
 * string before the field is put. Reads take the stored field, use isConvergentType to decide
 * whether it can become the requested type, and rebuild it with createObject. Binary values go to
 * the node manager's binary manager and single tagging values to its tagging manager; both are
 * reached lazily through the repository resolver. A null written value deletes the field instead
 * of being stored.
 */
package dlab.content.node.mongo;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.binary.IBinaryManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.tagging.ITaggingManager;
import dlab.api.util.binary.IBinary;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.TextMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoPropertyManager implements IPropertyManager<MongoNode> {

  private enum Operation {READ, WRITE};


  private static final Logger logger = LoggerFactory.getLogger(MongoPropertyManager.class);

  private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

  /**
   * Resolved on first use by getNodeManager and cached; being transient, it is null after Java
   * deserialization and is then resolved again.
   */
  private transient INodeManager<MongoSession, MongoNode> nodeManager;

  /**
   * Cached from the node manager on the first call to getTaggingManager.
   */
  private ITaggingManager<MongoNode> taggingManager;


  public MongoPropertyManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
    Arg.notNull(repositoryResolver, "repositoryResolver");
    this.repositoryResolver = repositoryResolver;
  }

  /**
   * Only WRITE can fail; a READ with an unsupported type passes and is left to the conversion
   * checks, which then yield null.
   */
  private void checkType(Class<?> type, Operation op) {
    if (!isValidType(type) && op.equals(Operation.WRITE)) {
      throw new UnsupportedOperationException(new StringBuilder().
          append("The given ").append(TextMessage.message("type", type)).
          append(" is not supported. ").
          append("Supported value types are ").
          append(TextMessage.message(VALUE_TYPES)).
          append(".").toString());
    }
  }

  /**
   * Converts a value into its stored form. A Calendar keeps only its instant as a Date, so its
   * time zone and locale must be supplied again on read. A BigDecimal is stored as its string,
   * e.g. 1.50 becomes "1.50", keeping its scale. Other values pass through unchanged.
   */
  Object createMongoObject(Object object) {
    if (object == null) {
      return null;
    }
    if (object instanceof Calendar) {
      return ((Calendar) object).getTime();
    }
    if (object instanceof BigDecimal) {
      return object.toString();
    }
    return object;
  }

  /**
   * Converts each element with createMongoObject and drops nulls. Returns null, not an empty list,
   * when the array is empty or every element is null, e.g. {null, null}; setValues then deletes
   * the field.
   */
  ArrayList<Object> createMongoObjects(Object... objects) throws Exception {
    ArrayList<Object> _mongoObjects = null;
    boolean _empty = true;
    if (objects.length > 0) {
      _mongoObjects = new ArrayList<Object>(objects.length);
      for (int _i = 0; _i < objects.length; _i++) {
        Object _o = createMongoObject(objects[_i]);
        if (_o != null) {
          _mongoObjects.add(_o);
          _empty = false;
        }
      }
    }
    if (!_empty) {
      return _mongoObjects;
    }
    return null;
  }

  /**
   * Rebuilds a typed value from a stored one. Strings serve BigDecimal or String requests. Numbers
   * are returned as they are when the class matches and are converted otherwise, so a stored
   * Integer 5 read as Long gives 5L and a stored Double 2.9 read as Integer gives 2. A stored Date
   * becomes a Calendar in the given time zone and locale when a Calendar is asked for. Any
   * unmatched case returns the stored object unchanged through an unchecked cast.
   */
  @SuppressWarnings("unchecked")
  private <T> T createObject(Object mongoObject, Class<T> type, Locale locale, TimeZone timezone) throws Exception {
    // check type
    if (BigDecimal.class.isAssignableFrom(type) && mongoObject instanceof String) {
      return (T)new BigDecimal((String)mongoObject);
    }
    if (String.class.isAssignableFrom(type) && mongoObject instanceof String) {
      return (T)mongoObject;
    }
    if (mongoObject instanceof Number) {
      if (type.equals(mongoObject.getClass())) {
        return (T)mongoObject;
      } else if (Long.class.isAssignableFrom(type)) {
        return (T)new Long(((Number)mongoObject).longValue());
      } else if (Integer.class.isAssignableFrom(type)) {
        return (T)new Integer(((Number)mongoObject).intValue());
      } else if (Double.class.isAssignableFrom(type)) {
        return (T)new Double(((Number)mongoObject).doubleValue());
      } else if (Float.class.isAssignableFrom(type)) {
        return (T)new Float(((Number)mongoObject).floatValue());
      } else if (BigDecimal.class.isAssignableFrom(type)) {
        return (T)new BigDecimal(mongoObject.toString());
      }
    } else if (mongoObject instanceof Date) {
      if (Calendar.class.isAssignableFrom(type)) {
        return (T)CalendarNormalizer.createCalendar((Date)mongoObject, timezone, locale);
      } else if (Date.class.isAssignableFrom(type)) {
        return (T)mongoObject;
      }
    } else if (Boolean.class.isAssignableFrom(type) && mongoObject instanceof Boolean) {
      return (T)mongoObject;
    }
    return (T)mongoObject;
  }

  private <T> T[] createObjects(Collection<Object> mongoObjects, Class<T> type, Locale locale, TimeZone timezone) throws Exception {
    // Sized to the collection, and filled in its iteration order.
    T[] _array = ArrayUtils.create(type, mongoObjects.size());
    int _index = 0;
    for (Object _o: mongoObjects) {
      _array[_index] = createObject(_o, type, locale, timezone);
      _index++;
    }
    return _array;
  }

  @Override
  public void delete(MongoNode target, String name) throws Exception {
    target.removeField(name);
  }

  private IBinaryManager<MongoNode> getBinaryManager() {
    return getNodeManager().getBinaryManager();
  }

  /**
   * Accepts either a Class or a value. A Class maps to its array component, to Object for a List
   * type, or to itself; a value maps to its array component type or to the class of its first list
   * element.
   */
  public Class<?> getComponentType(Object object) {
    if (object != null && object instanceof Class) {
      if (((Class<?>)object).isArray()) {
        return ((Class<?>)object).getComponentType();
      } else if (List.class.isAssignableFrom((Class<?>)object)) {
        return Object.class;
      } else {
        return (Class<?>)object;
      }
    }
    if (object != null && object.getClass().isArray()) {
      return object.getClass().getComponentType();
    }
    if (object != null && object instanceof List) {
      if (((List<?>)object).size() <= 0) {
        return Object.class;
      }
      // Only the first element is examined, so a list like ["a", 1] reports String. If that
      // element is null, control falls through and the list's own class is returned.
      Object _element = ((List<?>)object).get(0);
      if (_element != null) {
        return _element.getClass();
      }
    }
    return (object != null) ? object.getClass() : null;
  }

  /**
   * A single stored value read as multiple throws, unlike the single-value read, which logs and
   * returns null on the opposite mismatch.
   */
  @SuppressWarnings("unchecked")
  private <T> T[] getInternalValues(MongoNode node, String name, Class<T> type, Locale locale, TimeZone timezone)
      throws Exception {
    Object _mongoObject = node.get(name);
    if (!isMultiple(_mongoObject)) {
      throw new IllegalStateException(new StringBuilder().
          append("The ").append(TextMessage.message("property", name)).
          append(" is a single valued property ").
          append("and you are trying to access it as a multi valued property.").toString());
    }
    return createObjects((Collection<Object>)_mongoObject, type, locale, timezone);
  }

  private INodeManager<MongoSession, MongoNode> getNodeManager() {
    if (nodeManager == null) {
      nodeManager = repositoryResolver.resolveRepository().getNodeManager();
    }
    return nodeManager;
  }

  @Override
  public Object getObject(MongoNode target, String name) throws Exception {
    return target.get(name);
  }

  @Override
  public Iterable<String> getProperties(MongoNode target) throws Exception {
    return target.keySet();
  }

  private ITaggingManager<MongoNode> getTaggingManager() {
    if (taggingManager == null) {
      taggingManager = getNodeManager().getTaggingManager();
    }
    return taggingManager;
  }

  @Override
  public Class<?> getType(MongoNode target, String name) throws Exception {
    // The result is the stored runtime class, e.g. Date for a value written as a Calendar.
    if (hasProperty(target, name)) {
      Object _mongoObject = target.get(name);
      return getType(_mongoObject);
    }
    return null;
  }

  private Class<?> getType(Object object) {
    return (object != null) ? object.getClass() : null;
  }

  @Override
  public Object getValue(MongoNode target, String name) throws Exception {
    return getValue(target, name, null, null);
  }

  @Override
  public <T> T getValue(MongoNode target, String name, Class<T> type) throws Exception {
    return getValue(target, name, type, null, null);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getValue(MongoNode target, String name, Class<T> type, Locale locale, TimeZone timezone) throws Exception {
    checkType(type, Operation.READ);
    // Binary and tagging values are served by their managers even when no plain field with that
    // name exists.
    if (IBinary.class.isAssignableFrom(type)) {
      return (T)getBinaryManager().getBinary(target, name, (Class) type);
    } else if (ITagging.class.isAssignableFrom(type)) {
      return (T)getTaggingManager().get(target, name, (Class) type);
    }
    if (hasProperty(target, name)) {
      return getValue(target.get(name), type, locale, timezone);
    }
    return null;
  }

  @Override
  public Object getValue(MongoNode target, String name, Locale locale, TimeZone timezone) throws Exception {
    if (!hasProperty(target, name)) {
      return null;
    }
    // Uses the stored class as the requested type, so a field written as a Calendar comes back as
    // a Date.
    return getValue(target, name, getType(target, name), locale, timezone);
  }

  @SuppressWarnings({ "unchecked" })
  private <T> T getValue(Object mongoObject, Class<T> type, Locale locale, TimeZone timezone) throws Exception {
    // A multi-valued field read as a single value is logged and yields null rather than throwing.
    if (isMultiple(mongoObject)) {
      logger.error(new StringBuilder().
          append("The ").append(TextMessage.message("value", mongoObject)).
          append(" is a multi value and you are trying to access it as a single value.").toString());
      return null;
    }
    // Non-convergent pairs, e.g. a stored String read as Long, return null instead of failing.
    if (isConvergentType(mongoObject, type)) {
      return createObject(mongoObject, type, locale, timezone);
    }
    return null;
  }

  @Override
  public Object[] getValues(MongoNode target, String name) throws Exception {
    return getValues(target, name, null, null);
  }

  @Override
  public <T> T[] getValues(MongoNode target, String name, Class<T> type) throws Exception {
    return getValues(target, name, type, null, null);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T[] getValues(MongoNode target, String name, Class<T> type, Locale locale, TimeZone timezone)
      throws Exception {
    checkType(type, Operation.READ);
    if (IBinary.class.isAssignableFrom(type)) {
      return (T[])getBinaryManager().getBinaries(target, name, (Class) type);
    }
    if (hasProperty(target, name)) {
      return getInternalValues(target, name, type, locale, timezone);
    }
    return null;
  }

  @Override
  public Object[] getValues(MongoNode target, String name, Locale locale, TimeZone timezone) throws Exception {
    if (hasProperty(target, name)) {
      Class<?> _type = getType(target, name);
      // A stored array is read as its component type and a list as Object. With Object requested,
      // createObject matches none of its conversions, so list elements come back exactly as
      // stored.
      if (_type.isArray()) {
        _type = _type.getComponentType();
      } else if (List.class.isAssignableFrom(_type)) {
        _type = Object.class;
      }
      return getValues(target, name, _type, locale, timezone);
    }
    return null;
  }

  @Override
  public boolean hasProperty(MongoNode target, String name) throws Exception {
    // A field holding null counts as absent, just like a missing one.
    return (target.get(name))!=null?true:false;
  }

  /**
   * Decides from the stored class whether createObject can supply the requested type: String to
   * String or BigDecimal, any Number to Long, Integer, Double, Float or BigDecimal, Boolean to
   * Boolean, and Date to Date or Calendar. Every other pair, e.g. a Boolean read as String, is
   * rejected.
   */
  private boolean isConvergentType(Object mongoObject, Class<?> type) throws Exception {
    Class<?> _mongoType = getComponentType(mongoObject);
    if (BigDecimal.class.isAssignableFrom(type) && String.class.isAssignableFrom(_mongoType)) {
      return true;
    } else if (String.class.isAssignableFrom(type) && String.class.isAssignableFrom(_mongoType)) {
      return true;
    } else if (Number.class.isAssignableFrom(_mongoType)) {
      if (Long.class.isAssignableFrom(type) ||
          BigDecimal.class.isAssignableFrom(type) ||
          Double.class.isAssignableFrom(type) ||
          Float.class.isAssignableFrom(type) ||
          Integer.class.isAssignableFrom(type)) {
        return true;
      }
    } else if (Boolean.class.isAssignableFrom(type) && Boolean.class.isAssignableFrom(_mongoType)) {
      return true;
    } else if ((Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)) && Date.class.isAssignableFrom(_mongoType)) {
      return true;
    }
    return false;
  }

  public boolean isMultiple(Class<?> type) throws Exception {
    if ((type != null && type.isArray()) || (type != null && List.class.isAssignableFrom(type))) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isMultiple(MongoNode target, String name) throws Exception {
    Object _value = target.get(name);
    return isMultiple(_value);
  }

  public boolean isMultiple(Object value) throws Exception {
    // Arrays and Lists are multi-valued; null is not.
    if (value != null && (value instanceof List || value.getClass().isArray())) {
      return true;
    }
    return false;
  }

  /**
   * A type is valid when it is, extends or implements any class listed in VALUE_TYPES.
   */
  public boolean isValidType(Class<?> type) {
    Arg.notNull(type, "type");
    for (Class<?> _t: VALUE_TYPES) {
      if (_t.isAssignableFrom(type)) {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public void setValue(MongoNode target, String name, Object value) throws Exception {
    // Writing null removes the field rather than storing a null.
    if (value == null) {
      delete(target, name);
      return;
    }
    checkType(value.getClass(), Operation.WRITE);
    // Binaries bypass the document conversion and are stored through the binary manager.
    if (value instanceof IBinary) {
      getBinaryManager().setBinary(target, name, (IBinary)value);
    } else {
      Object _o = createMongoObject(value);
      if (_o != null) {
        target.put(name, _o);
      } else {
        delete(target, name);
      }
    }
  }

  @Override
  public void setValues(MongoNode target, String name, Object[] values) throws Exception {
    if (values == null) {
      delete(target, name);
      return;
    }
    Class<?> _type = values.getClass().getComponentType();
    // Each non-null element is checked by its own class, so a mixed Object[] of supported types is
    // accepted. Nulls are skipped here and later dropped by createMongoObjects.
    if (_type instanceof Object) {
      for (Object _o: values) {
        if (_o != null) {
          checkType(_o.getClass(), Operation.WRITE);
        }
      }
    } else {
      checkType(_type, Operation.WRITE);
    }
    // Binary arrays are recognised only by the array's declared component type, so an Object[]
    // holding binaries takes the plain document path.
    if (IBinary.class.isAssignableFrom(_type)) {
      getBinaryManager().setBinaries(target, name, (IBinary[])values);
    } else {
      Object _o = createMongoObjects(values);
      if (_o != null) {
        target.put(name, _o);
      } else {
        delete(target, name);
      }
    }
  }
}
