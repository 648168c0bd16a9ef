/*
 * Empty marker type implemented by the unit classes, so they share one type.
 */
package com.cysanex.common.unit;

public interface IUnit {

}
