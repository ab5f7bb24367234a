/*
 * Declares an empty public class with no fields or methods.
 */
package com.evvinex.yoyolib.imageChoose;

public class picChooseUtils {
}
