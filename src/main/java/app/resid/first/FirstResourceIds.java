/*
 * Holds two int constants; callers inline them at compile time.
 */
package app.resid.first;

final public class FirstResourceIds {
    final public static int firstId = 0x7f09022c;
    final public static int secondId = 0x7f0902b6;
}
