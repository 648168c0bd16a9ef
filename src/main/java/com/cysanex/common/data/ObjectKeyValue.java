/*
 * Pair of a key and a display text. Ordering, equality and hashing depend on the key alone, and
 * toString returns the text.
 */
package com.cysanex.common.data;

import java.lang.reflect.Array;

public class ObjectKeyValue<K extends Comparable<K>> implements Comparable<ObjectKeyValue<K>> {
	
	private K key;
	private String value;
	
	public ObjectKeyValue(K key, String value){
		this.key = key;
		this.value = value;
	}
	
	public K getKey(){
		return key;
	}
	
	public String getValue(){
		return value;
	}
	
	@Override
	public String toString() {
		return getValue();
	}
	
	@SuppressWarnings("unchecked")
	public static final <K extends Comparable<K>> ObjectKeyValue<K>[] toArray(ObjectKeyValue<K>[] a, int size) {
		 // Builds a new, empty array of the given size with the same runtime component type as the
		 // argument; the argument's contents are not read.
		 return (ObjectKeyValue[])Array.newInstance(a.getClass().getComponentType(), size);
	 }
	
	@Override
	public boolean equals(Object object) {
		// Equality follows compareTo, so pairs with equal keys are equal whatever their text.
		return object instanceof ObjectKeyValue && compareTo((ObjectKeyValue<K>)object) == 0;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	/**
	 * A null key on either side or a null argument compares as equal.
	 */
	public int compareTo(ObjectKeyValue<K> object) {
		int result = 0;
		if (object != null && key != null && object.getKey() != null) {
			result = key.compareTo(object.getKey());
		}
		return result;
	}
}
