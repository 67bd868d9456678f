/*
 * Plain holder of a goods entry: id, name, description and amount, with no logic.
 */
package com.selrovan.usersdk.model;

public class Goods {
    public int id;
    public String name;
    public String description;
    public int amount;
}
