/*
 * Product parameters the game passes for a purchase: price, ware id and ware name.
 */
package com.yyh.sdk;

/**
 * 游戏方的商品参数
 */
public class PayParams {
    /** 价格, 单位元 */
    public double price;
    public int waresId;
    public String waresName;
}
