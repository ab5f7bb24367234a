/*
 * Deep-copies an ArrayList by writing it through an ObjectOutputStream into memory and reading it
 * back, so the copy shares no element objects with the source; every element must be Serializable.
 */
package com.evvinex.yoyolib.arraydispose;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ArrayDispose {
	/**
	 * 对list集进行copy
	 * **/
	public static <E> ArrayList<E> deepCopyArray (ArrayList<E> list){
		ArrayList<E> list_info = new ArrayList<E>();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(baos);
		    oos.writeObject(list);
		    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		    ObjectInputStream ois = new ObjectInputStream(bais);
		    list_info = (ArrayList<E>) ois.readObject();
		    return list_info;
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Reached only after an exception, so a failed copy yields an empty list; a null input
		// instead returns null from readObject.
		return list_info;
	}
}
