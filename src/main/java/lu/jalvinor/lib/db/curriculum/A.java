/*
 * Declares an empty public class with no fields or methods.
 */
package lu.jalvinor.lib.db.curriculum;

public class A {
}
