/*
 * Declares an empty class with no fields or methods.
 */
package com.galmeto.children.internet.http;

public class HttpTaskWithErrorDialog {
}
