/*
 * A Message with one extra field, sublink, and no behaviour of its own.
 */
package com.selrovan.usersdk.model;

public class LetterMessage extends Message {
    public String sublink;
}
