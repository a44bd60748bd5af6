/*
 * Holds the intent action string that opens the multiple-photo picker.
 */
package com.fenmetix.pba2;

public class Action {

    public static final String ACTION_MULTIPLE_PICK = "com.fenmetix.pba2.ACTION_MULTIPLE_PICK";

}
