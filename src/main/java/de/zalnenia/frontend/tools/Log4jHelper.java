/*
 * Declares an empty class with no fields or methods.
 */
package de.zalnenia.frontend.tools;

public class Log4jHelper {
}
