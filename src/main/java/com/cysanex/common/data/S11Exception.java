/*
 * Checked exception that carries an error kind, a description and the Throwable it was given, all
 * as public fields.
 */
package com.cysanex.common.data;

public class S11Exception extends Exception {

    static final long serialVersionUID = -6919240417171325241L;

    public ErrorEnum errorEnum;
    public String description;
    public Throwable e;

    public S11Exception(ErrorEnum errorEnum, String description, Throwable e) {
        this.errorEnum = errorEnum;
        this.description = description;
        this.e = e;
        // Only when both the description and the Throwable are null does the description get a
        // fixed fallback text.
        if (e == null && description == null) {
            this.description = "Unknown error!!!";
        }
    }

}
