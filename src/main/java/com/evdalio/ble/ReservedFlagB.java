/*
 * Declares an empty final class; it has no fields or methods.
 */
package com.evdalio.ble;

public final class ReservedFlagB {}
