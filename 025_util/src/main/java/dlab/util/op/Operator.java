/*
 * Turns the bitwise and, or and xor of two longs into booleans.
 */
package dlab.util.op;

public class Operator {

    /**
     * A result counts as true only when positive, so a set sign bit gives false, as in and(-1,
     * -1).
     */
    public static boolean and(long v1, long v2) {

        if ( (v1 & v2) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean or(long v1, long v2) {

        if ( (v1 | v2) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean xor(long v1, long v2) {
        if ( (v1 ^ v2) > 0) {
            return true;
        } else {
            return false;
        }
    }
}
