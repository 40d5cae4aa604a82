/*
 * Declares a class with no fields or methods of its own.
 */
package lu.jalvinor.phone.view;

public class LaunchAnim {}
