/*
 * Declares an interface that defines no constants and no methods.
 */
package com.jalravex.conductor.util;

public interface Constants {
}
