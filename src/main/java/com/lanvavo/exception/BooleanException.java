/*
 * Checked exception that adds no fields or constructors, carrying only what Exception provides.
 */
package com.lanvavo.exception;

public class BooleanException extends Exception {
}
