/*
 * Wraps Java reflection lookups by class name. Each method loads the class with Class.forName. Any
 * lookup failure is printed as a stack trace and reported as false or null, not thrown.
 */
package com.renvebex.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {


	/**
	 * Matches by name only, so any overload counts. getDeclaredMethods includes non-public methods
	 * but not inherited ones.
	 */
	public static boolean isExistsMethodInClass(String method, String className) {
		try {
			Class<?> clazz = Class.forName(className);
			for(Method m : clazz.getDeclaredMethods()) {
				if(m.getName().equals(method)) {
					return true;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isExistsFieldInClass(String field, String className) {		
		return (getFieldFromClass(field,className)!=null);
	}
	/**
	 * getField finds only public fields, including inherited ones, so a private field yields null.
	 */
	public static Field getFieldFromClass(String field, String className) {
		Field f = null;
		try {
			Class<?> clazz = Class.forName(className);
			f = clazz.getField(field);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return f;
	}

	
}
