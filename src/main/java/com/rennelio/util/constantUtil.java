/*
 * Declares a public class with no members.
 */
package com.rennelio.util;

public class constantUtil {
}
