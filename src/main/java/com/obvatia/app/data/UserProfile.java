/*
 * Declares a Serializable type with no instance fields, only its fixed serialVersionUID.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 3832626162173359411L;
}
