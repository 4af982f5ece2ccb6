/*
 * Serializable price-package bean with float amounts. getPayPrice returns current_price as stored
 * and does not work the discount in. For price 100, current_price 80 and discount 8, it returns
 * 80.
 */
package edu.evbetra.parents.model.membership;

import java.io.Serializable;

/**
 * 会员产品的一个价格包：name 名称，days 天数，price 原价，current_price 现价，discount 折扣（10 或 0 表示不打折）。
 */
public class PricePacakge implements Serializable {

    private String name;
    private int days;
    /**
     * Amounts are float, so values such as 0.1 are not exact.
     */
    private float price;
    private float current_price;
    /**
     * No method here reads discount; only its stored value is available to callers.
     */
    private float discount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(float current_price) {
        this.current_price = current_price;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    /**
     * 用券前应付的价格，即现价。
     */
    public float getPayPrice() {
        return current_price;
    }
}
