/*
 * A Message subtype that adds no fields or behaviour.
 */
package com.selrovan.usersdk.model;

public class NotifyMessage extends Message {
}
