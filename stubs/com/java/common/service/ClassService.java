package com.java.common.service;

/**
 * Stand-in for the maker's java common library class com.java.common.service.ClassService:
 * creates an object from a class name.
 */
public class ClassService {

	/**
	 * A new instance made with the public no-arg constructor of the named class; null when the
	 * name is null or blank, or the class cannot be found or instantiated.
	 */
	public static Object classInstance(String className) {
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		try {
			return Class.forName(className.trim()).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
