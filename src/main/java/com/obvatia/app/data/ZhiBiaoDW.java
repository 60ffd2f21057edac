/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.obvatia.app.data;

public class ZhiBiaoDW {
}
