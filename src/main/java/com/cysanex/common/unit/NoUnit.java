/*
 * An IUnit implementation with no fields, enum or conversions.
 */
package com.cysanex.common.unit;

public class NoUnit implements IUnit {}
