package dlab.util.comparing;

import dlab.api.util.SortOrder;
import dlab.util.array.ArrayUtils;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generalized comparator class that allows comparing of objects where just
 * the name of a class attribute is given.
 * <p>
 * Remark: The comparator can handle {@link Number} <-> {@link Character}
 * comparison.
 * 
 */
public class GenericComparator implements Comparator<Object>, Serializable {

	private static final long serialVersionUID = 1L;
	
	private final String COMPARATOR_METHOD_NAME = "compareTo";
	private final String COMPARABLE_INTERFACE_NAME = Comparable.class.getName();

	private final static Logger logger = LoggerFactory.getLogger(GenericComparator.class);


	private String attribName;
	private Object attribArgument;
	private Locale locale;
	private SortOrder order;
	private boolean ignoreCase = false;
	private boolean nullLessThanNonNull = false;
	
	/**
	 * Transient, so after deserialization it is null and getCollator rebuilds it from the locale.
	 */
	private transient Collator collator; 

	
	/**
	 * Default constructor.
	 */
	public GenericComparator() {
		// The cast selects the String constructor among the overloads.
		this((String) null);
		setLocale(null);
	}


	/**
	 * Constructor with locale.
	 *
	 * @param locale
	 * @see #GenericComparator()
	 */
	public GenericComparator(Locale locale) {
		this((String) null);
		setLocale(locale);
	}


	/**
	 * Constructor with attribute name.
	 *
	 * @param attribName name of an attribute of an object
	 * @see #GenericComparator()
	 */
	public GenericComparator(String attribName) {
		this(attribName, (Object) null);
	}


	/**
	 * Constructor with attribute name and locale.
	 *
	 * @param attribName name of an attribute of an object
	 * @param locale
	 * @see #GenericComparator(String)
	 * @see #GenericComparator(Locale)
	 */
	public GenericComparator(String attribName, Locale locale) {
		setAttribName(attribName);
		setLocale(locale);
	}


	/**
	 * Constructor with attribute name as string and another parameter.
	 * <p>
	 * This second parameter is passed along when the attribute is traversed.
	 * 
	 * 
	 * @param attribName name of an attribute of an object
	 * @param attribArgument second attribute that might be passed to a TraversePredicate
	 * @see #GenericComparator(String)
	 */
	public GenericComparator(String attribName, Object attribArgument) {
		setAttribName(attribName);
		setAttribArgument(attribArgument);
		setLocale(null);
	}


	/**
	 * Constructor with attribute name and locale.
	 *
	 * @param attribName name of an attribute of an object
	 * @param attribArgument second attribute that might be passed to a TraversePredicate
	 * @param locale 
	 * @see #GenericComparator(String, Locale)
	 */
	public GenericComparator(String attribName, String attribArgument, Locale locale) {
		setAttribName(attribName);
		setAttribArgument(attribArgument);
		setLocale(locale);
	}


	/**
	 * Adopt sort order for compare method results.
	 *
	 * @param compareResult
	 * @return original or reverse compare result (e.g. 1 instead of -1 or -1 instead of 1)
	 */
	private int adoptOrder(int compareResult) {
		// Descending only flips the sign; null placement flips with it, so a descending sort moves
		// nulls to the other end too.
		if (getOrder().equals(SortOrder.DESCENDING)) {
			return compareResult * (-1);
		} else {
			return compareResult;
		}
	}
	

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object value0, Object value1) throws ClassCastException {
		Object _compare0 = Reflector.traverseContainer(value0, attribName, attribArgument);
		Object _compare1 = Reflector.traverseContainer(value1, attribName, attribArgument);

		// Checks run in order: nulls, arrays, lists, mutually instance-compatible classes,
		// numbers, number/character, date/calendar, and finally string forms.
		if (_compare0 == null && _compare1 == null) {
			return 0;
		} else if (_compare0 == null && _compare1 != null) {
			return adoptOrder(isNullLessThanNonNull() ? -1 : 1);
		} else if (_compare0 != null && _compare1 == null) {
			return adoptOrder(isNullLessThanNonNull() ? 1 : -1);
		} else if (_compare0.getClass().isArray() && _compare1.getClass().isArray()) {
			// Primitive arrays such as int[] are copied into Object arrays first.
			return adoptOrder(compareArrays(ArrayUtils.toObjectArray(_compare0), ArrayUtils.toObjectArray(_compare1)));
		} else if (_compare0 instanceof List && _compare1 instanceof List) {
			return adoptOrder(compareLists((List<?>)_compare0, (List<?>)_compare1));
		} else if (_compare0.getClass().isInstance(_compare1) && _compare1.getClass().isInstance(_compare0)) {
			return adoptOrder(compareSameClass(_compare0, _compare1));
		} else if (_compare0 instanceof Number && _compare1 instanceof Number) {
			return adoptOrder(compareNumbers((Number)_compare0, (Number)_compare1));
		} else if (_compare0 instanceof Number && _compare1 instanceof Character) {
			// A Character compares by its code point; e.g. 65 equals 'A'.
			return adoptOrder(compareNumbers((Number)_compare0, (int)((Character)_compare1)));
		} else if (_compare0 instanceof Character && _compare1 instanceof Number) {
			return adoptOrder(compareNumbers((int)((Character)_compare0), (Number)_compare1));
		} else if (_compare0 instanceof java.util.Date && _compare1 instanceof Calendar) {
			return adoptOrder(compareDates((Date)_compare0, ((Calendar)_compare1).getTime()));
		} else if (_compare0 instanceof Calendar && _compare1 instanceof Date) {
			return adoptOrder(compareDates(((Calendar)_compare0).getTime(), (Date)_compare1));
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder() 
						.append("No compare operation done for ")
						.append(TextMessage.message(_compare0.getClass().getSimpleName(), _compare0.toString()))
						.append(" and ")
						.append(TextMessage.message(_compare1.getClass().getSimpleName(), _compare1.toString()))
						.append(" because of different types.")
						.toString());
			}
	
			// the recursive call already applies the sort order
			return compare(StringUtils.toString(_compare0), StringUtils.toString(_compare1));
		}
	}


	private int compareArrays(Object[] _array0, Object[] _array1) throws ClassCastException {
		int _result = 0;
		int _pos0 = 0;
		int _pos1 = 0;
		// Elements are compared pairwise with this comparator, including its order, until the
		// first difference; a shorter array that is a prefix of the other sorts first.
		while (_pos0 < _array0.length && _pos1 < _array1.length && _result == 0) {
			_result = adoptOrder(compare(_array0[_pos0], _array1[_pos1]));
			_pos0++;
			_pos1++;
		}

		if (_result == 0 && _pos0 >= _array0.length && _pos1 < _array1.length) {
			_result = -1;
		} else if (_result == 0 && _pos0 < _array0.length && _pos1 >= _array1.length) {
			_result = 1;
		}

		return _result;
	}


	private int compareDates(Date _date0, Date _date1) throws ClassCastException {
		return _date0.compareTo(_date1);
	}


	private int compareLists(List<?> _list0, List<?> _list1) throws ClassCastException {
		int _result = 0;

		Iterator<?> _it0 = _list0.iterator();
		Iterator<?> _it1 = _list1.iterator();
		while (_it0.hasNext() && _it1.hasNext() && _result == 0) {
			_result = adoptOrder(compare(_it0.next(), _it1.next()));
		}

		if (_result == 0 && !_it0.hasNext() && _it1.hasNext()) {
			_result = -1;
		} else if (_result == 0 && _it0.hasNext() && !_it1.hasNext()) {
			_result = 1;
		}

		return _result;
	}


	private int compareNumbers(Number _number0, Number _number1) {
		// Comparison goes through double, so longs above 2^53 can lose precision and NaN compares
		// equal to everything.
		if (_number0.doubleValue() < _number1.doubleValue()) {
			return -1;
		} else if (_number0.doubleValue() > _number1.doubleValue()) {
			return 1;
		} else {
			return 0;
		}
	}


	private int compareSameClass(Object _object0, Object _object1) throws ClassCastException {
		if (_object0 instanceof String) {
			if (isIgnoreCase()) {
				Locale locale = getLocale();
				_object0 = ((String)_object0).toLowerCase(locale);
				_object1 = ((String)_object1).toLowerCase(locale);
			}
			
			if (StringUtils.isEqual((String)_object0, (String)_object1)) {
				return 0;
			}
			
			// With the default setting an empty string sorts after non-empty ones, matching null
			// handling; when nulls sort first this step is skipped and the collator decides.
			if (!isNullLessThanNonNull()) {
				if (StringUtils.isEmpty((String)_object0)) {
					return 1;
				} else if (StringUtils.isEmpty((String)_object1)) {
					return -1;
				}
			}

			return getCollator().compare(_object0, _object1);
		} else {
			Method _comparator = getCompareMethod(_object0);
			if (_comparator != null) {
				try {
					// Any failure of the reflective call, including exceptions thrown by
					// compareTo, surfaces as a ClassCastException, as the Comparator contract
					// allows.
					Integer _result = (Integer)_comparator.invoke(_object0, _object1);
					return _result.intValue();
				} catch (Throwable _t) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder()
								.append("Calling ")
								.append(_object0.getClass().getSimpleName())
								.append(".")
								.append(_comparator.getName())
								.append("(")
								.append(_object1.getClass().getSimpleName())
								.append(") with values '")
								.append(_object0)
								.append("' and '")
								.append(_object1)
								.append("'. ")
								.append(_t.getMessage())
								.toString());
					}
					throw new ClassCastException();
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder()
							.append("No compare operation done for ")
							.append(TextMessage.message(_object0.getClass().getSimpleName(), _object0.toString()))
							.append(" and ")
							.append(TextMessage.message(_object1.getClass().getSimpleName(), _object1.toString()))
							.append("' because no comparator method could be instantiated.")
							.toString());
				}
				throw new ClassCastException(); 
			}
		}
		
	}


	/**
	 * @return name of the attribut to compare
	 */
	public String getAttribName() {
		return attribName;
	}


	public Collator getCollator() {
		if (collator == null) {
			// Rebuilds the collator, keeping SECONDARY strength since none existed.
			setLocale(getLocale());
		}
		
		return collator; 
	}


	/**
	 * @param value
	 * @return the compare method of an {@link Object} if it implements the {@link Comparable} interface
	 * or <code>null</code> if not one.
	 */
	private Method getCompareMethod(Object value) {
		Method _comparator = null;
		String _methodName = COMPARATOR_METHOD_NAME;
		if (value != null) {
			try {
				if (Class.forName(COMPARABLE_INTERFACE_NAME).isInstance(value)) {
					// Looks for compareTo taking the value's own class; if absent, the superclass
					// version taking the superclass is tried next.
					Class<?>[] _compParam = { value.getClass() };
					try {
						_comparator = value.getClass().getMethod(_methodName, _compParam);
					} catch (SecurityException _e) {
						if (logger.isDebugEnabled()) {
							logger.debug("security exception during generic compare of objects", _e);
						}
					} catch (NoSuchMethodException _e) {
						Class<?>[] _superCompParam = { value.getClass().getSuperclass() };

						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder()
								.append(value.getClass().getSimpleName())
								.append(".")
								.append(_methodName)
								.append("(")
								.append(value.getClass().getSimpleName())
								.append(") was not found. Trying to get ")
								.append(value.getClass().getSuperclass().getSimpleName())
								.append(".")
								.append(_methodName)
								.append("(")
								.append(value.getClass().getSuperclass().getSimpleName())
								.append(").")
								.toString());
						}

						try {
							_comparator = value.getClass().getSuperclass().getMethod(_methodName, _superCompParam);
							if (logger.isDebugEnabled()) {
								logger.debug(new StringBuilder()
										.append(value.getClass().getSuperclass().getSimpleName())
										.append(".")
										.append(_methodName)
										.append("(")
										.append(value.getClass().getSuperclass().getSimpleName())
										.append(") was found.")
										.toString());
							}
						} catch (NoSuchMethodException _eSuper) {
							if (logger.isDebugEnabled()) {
								logger.debug(new StringBuilder()
										.append(value.getClass().getSuperclass().getSimpleName())
										.append(".")
										.append(_methodName)
										.append("(")
										.append(value.getClass().getSuperclass().getSimpleName())
										.append(") was not found.")
										.toString(),
										_eSuper);
							}
						}
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(value.getClass() + " does not implement the interface " + COMPARABLE_INTERFACE_NAME + ".");
					}
				}
			} catch (ClassNotFoundException _e) {
				if (logger.isDebugEnabled()) {
					logger.debug("class not found for generic compare of objects", _e);
				}
			}

		}
		return _comparator;
	}

	
	/**
	 * @return locale
	 */
	public Locale getLocale() {
		return locale == null ? Locale.getDefault() : locale;
	}


	/**
	 * @return order class
	 */
	public SortOrder getOrder() {
		return (order != null ? order : SortOrder.ASCENDING);
	}


	/**
	 * @return true if case is ignored for {@linkplain String} comparisons
	 */
	public boolean isIgnoreCase() {
		return ignoreCase;
	}


	/**
	 * @return true if null values are sorted before non-null values
	 */
	public boolean isNullLessThanNonNull() {
		return nullLessThanNonNull;
	}


	/**
	 * @param attribArgument the second attribute that might be passed to a TraversePredicate
	 */
	public void setAttribArgument(Object attribArgument) {
		this.attribArgument = attribArgument;
	}


	/**
	 * sets name of attribute
	 *
	 * @param attribName name of the attribut to compare
	 */
	public void setAttribName(String attribName) {
		this.attribName = attribName;
	}


	/**
	 * @param ignoreCase true; if case shall be ignored for {@linkplain String} comparisons
	 * Default is false;
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}


	/**
	 * Sets local.
	 * <p>
	 * Default is set to the actual default environment locale.
	 *
	 * @param locale
	 * @see Collator#getInstance(Locale)
	 * @see Locale#getDefault()
	 */
	public void setLocale(Locale locale) {
		// Strength defaults to SECONDARY for a new collator but an existing collator's strength
		// survives a locale change.
		int _strenght = Collator.SECONDARY;
		
		this.locale = locale;
		if (collator != null) {
			_strenght = collator.getStrength();
		}

		collator = Collator.getInstance(getLocale());
		collator.setStrength(_strenght);
	}


	/**
	 * Define false if <b>non-null</b> lower than <b>null</b> else true.
	 * <p>
	 * Default is false.
	 *
	 * @param nullLessThanNonNull
	 */
	public void setNullLessThanNonNull(boolean nullLessThanNonNull) {
		this.nullLessThanNonNull = nullLessThanNonNull;
	}

 	/**
 	 * @param order
 	 * 
 	 * Default is set to ascending.
 	 */
 	public void setOrder(SortOrder order) {
 		this.order = order;
 	}


	public void setStrength(int strength) {
		// Strength set here outlasts later setLocale calls.
		getCollator().setStrength(strength);
	}

}
