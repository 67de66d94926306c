/*
 * Holds one int constant; changing it requires recompiling callers.
 */
package app.resid.second;

final public class SecondResourceIds {
    final public static int id = 0x7f120067;
}
