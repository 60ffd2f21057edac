/*
 * Unchecked exception type. It declares no constructors, so only the implicit no-argument one
 * exists and it carries no message or cause.
 */
package com.obvatia.app.common;

public class AppException extends RuntimeException {

}
