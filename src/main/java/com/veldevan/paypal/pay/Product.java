/*
 * An immutable cart item of name, sku and price; BigDecimal keeps the price exact, nothing here
 * rounds it, and null fields are kept as given.
 */
package com.veldevan.paypal.pay;

import java.math.BigDecimal;

/**
 * 购物车中的商品
 */
public class Product {

    private final String name;
    private final String sku;
    private final BigDecimal price;

    public Product(String name, String sku, BigDecimal price) {
        this.name = name;
        this.sku = sku;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
