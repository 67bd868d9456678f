/*
 * Fields shared by the message kinds; isRead and isDelete are ints, not booleans.
 */
package com.selrovan.usersdk.model;

public class Message {
    public String title;
    public String content;
    public String time;
    public long id;
    public int isRead;
    public int isDelete;
}
