/*
 * Arithmetic and min/max helpers for boxed numbers. sum, multiply and divide take the result type
 * from the first operand's class, convert the second operand with the matching xxxValue call and
 * box the result. Any class other than Float, Long, Integer, Short and Byte is handled as double.
 * subtract is built from multiply by -1 followed by sum, and the typed max and min variants fold
 * their arrays pairwise through the generic max and min.
 */
package dlab.util.number;

import dlab.util.arg.Arg;
import dlab.util.clone.ObjectCloner;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Numbers {

    // Integer, Long, Short and Byte truncate toward zero, so divide(7, 2) gives 3, and a zero
    // divisor of those types throws ArithmeticException; Float and Double give infinity or NaN
    // instead. A null on either side yields null.
    public static <T extends Number> T divide(T dividend, T divisor) {
        if (dividend == null) {
            return null;
        }
        if (divisor == null) {
            return null;
        }
        if (dividend instanceof Float) {
            return (T) new Float(dividend.floatValue() / divisor.floatValue());
        } else if (dividend instanceof Long) {
            return (T) new Long(dividend.longValue() / divisor.longValue());
        } else if (dividend instanceof Integer) {
            return (T) new Integer(dividend.intValue() / divisor.intValue());
        } else if (dividend instanceof Short) {
            return (T) new Short((short) (dividend.shortValue() / divisor.shortValue()));
        } else if (dividend instanceof Byte) {
            return (T) new Byte((byte) (dividend.byteValue() / divisor.byteValue()));
        } else {
            return (T) new Double(dividend.doubleValue() / divisor.doubleValue());
        }
    }

    // Keeps the largest non-null element and replaces it only on a strictly larger compareTo
    // result, so ties keep the first occurrence; an empty or all-null array yields null.
    public static <T extends Number & Comparable<T>> T max(T... array) {
        Arg.notNull(array, "array");

        T max = null;
        for (T n : array) {
            if ( ( (max == null) && (n != null) ) || ( (max != null) && (n != null) && (max.compareTo(n) < 0) ) ) {
                max = n;
            }
        }
        return max;
    }

    public static Double maxDouble(Double... numbers) {
        Arg.notNull(numbers, "numbers");
        // Seeding with the first element requires at least one entry; each step goes through the
        // generic max, which keeps the non-null side when one value is null.
        Double max = numbers[0];
        for (Double n : numbers) {
            max = max(max, n);
        }
        return max;
    }

    public static Float maxFloat(Float... numbers) {
        Arg.notNull(numbers, "numbers");
        Float max = numbers[0];
        for (Float n : numbers) {
            max = max(max, n);
        }
        return max;
    }

    public static Integer maxInt(Integer... numbers) {
        Arg.notNull(numbers, "numbers");
        Integer max = numbers[0];
        for (Integer n : numbers) {
            max = max(max, n);
        }
        return max;
    }

    public static Long maxLong(Long... numbers) {
        Arg.notNull(numbers, "numbers");
        Long max = numbers[0];
        for (Long n : numbers) {
            max = max(max, n);
        }
        return max;
    }

    // Mirror of max: the smallest non-null element wins, ties keep the first occurrence, and empty
    // or all-null input yields null.
    public static <T extends Number & Comparable<T>> T min(T... array) {
        Arg.notNull(array, "array");

        T min = null;
        for (T n : array) {
            if ( ( (min == null) && (n != null) ) || ( (min != null) && (n != null) && (min.compareTo(n) > 0) ) ) {
                min = n;
            }
        }
        return min;
    }

    public static Double minDouble(Double... numbers) {
        Arg.notNull(numbers, "numbers");
        Double min = numbers[0];
        for (Double n : numbers) {
            min = min(min, n);
        }
        return min;
    }

    public static Float minFloat(Float... numbers) {
        Arg.notNull(numbers, "numbers");
        Float min = numbers[0];
        for (Float n : numbers) {
            min = min(min, n);
        }
        return min;
    }

    public static Integer minInt(Integer... numbers) {
        Arg.notNull(numbers, "numbers");
        Integer min = numbers[0];
        for (Integer n : numbers) {
            min = min(min, n);
        }
        return min;
    }

    public static Long minLong(Long... numbers) {
        Arg.notNull(numbers, "numbers");
        Long min = numbers[0];
        for (Long n : numbers) {
            min = min(min, n);
        }
        return min;
    }

    // Uses the same type dispatch as divide; Integer and Long products wrap on overflow and Short
    // and Byte products are narrowed, so multiply((byte) 16, (byte) 16) gives 0.
    public static <T extends Number> T multiply(T first, T second) {
        if (first == null) {
            return null;
        }
        if (second == null) {
            return null;
        }
        if (first instanceof Float) {
            return (T) new Float(first.floatValue() * second.floatValue());
        } else if (first instanceof Long) {
            return (T) new Long(first.longValue() * second.longValue());
        } else if (first instanceof Integer) {
            return (T) new Integer(first.intValue() * second.intValue());
        } else if (first instanceof Short) {
            return (T) new Short((short) (first.shortValue() * second.shortValue()));
        } else if (first instanceof Byte) {
            return (T) new Byte((byte) (first.byteValue() * second.byteValue()));
        } else {
            return (T) new Double(first.doubleValue() * second.doubleValue());
        }
    }

    public static <T extends Number> T subtract(T minuend, T subtrahend) {
        // Negation converts -1 with the subtrahend's class, and the sum then takes the minuend's
        // class: subtract(10L, 3L) becomes sum(10L, -3L), giving 7. A null subtrahend makes
        // multiply return null, so the minuend comes back unchanged.
        return sum(minuend, multiply(subtrahend, (T) Integer.valueOf(-1)));
    }

    // Unlike multiply and divide, a null operand counts as absent and the other operand is
    // returned as is.
    public static <T extends Number> T sum(T first, T second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        if (first instanceof Float) {
            return (T) new Float(first.floatValue() + second.floatValue());
        } else if (first instanceof Long) {
            return (T) new Long(first.longValue() + second.longValue());
        } else if (first instanceof Integer) {
            return (T) new Integer(first.intValue() + second.intValue());
        } else if (first instanceof Short) {
            return (T) new Short((short) (first.shortValue() + second.shortValue()));
        } else if (first instanceof Byte) {
            return (T) new Byte((byte) (first.byteValue() + second.byteValue()));
        } else {
            return (T) new Double(first.doubleValue() + second.doubleValue());
        }
    }

    // Adds element-wise over the shorter length and keeps the longer array's tail: [1, 2, 3] with
    // [10, 20] gives [11, 22, 3]. The result starts from ObjectCloner.shallowClone of the longer
    // array, or of second when the lengths are equal.
    public static <T extends Number & Comparable<T>> T[] sum(T[] first, T[] second) {
        Arg.notNull(first, "first");
        Arg.notNull(second, "second");

        Integer firstLen = first.length, secondLen = second.length;
        Number[] summarized = null;

        if (firstLen > secondLen) {
            summarized = ObjectCloner.shallowClone(first);
            for (int i = 0; i < secondLen; i++) {
                summarized[i] = sum((T) summarized[i], second[i]);
            }
            return (T[]) summarized;
        } else {
            summarized = ObjectCloner.shallowClone(second);
            for (int i = 0; i < firstLen; i++) {
                // Here the clone holds second's elements, so each sum takes its type from second.
                summarized[i] = sum((T) summarized[i], first[i]);
            }
            return (T[]) summarized;
        }
    }
}
