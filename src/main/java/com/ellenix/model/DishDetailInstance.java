/*
 * One selectable size or variant of a dish. The price and promotion price stay text, the expiry is
 * a long, and a list holds the ids of the extras groups this variant offers. The checked flag is
 * both a public field and behind accessors.
 */
package com.ellenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One size or variant of a dish.
 */
public class DishDetailInstance {
    /**
     * Has a setter but no getter, so readers use the public field.
     */
    public String description;
    /**
     * false by default. Nothing here keeps only one instance of a dish checked, so that rule lies
     * with whoever sets it.
     */
    public boolean isChecked;

    private String id;
    private String name;
    /**
     * Text as given; a null or empty price is kept unchanged.
     */
    private String price;
    private String promotion_price;
    /**
     * Promotion expiry in seconds; 0 without a promotion.
     */
    private long expiration_date;
    /**
     * Ids of the extras groups offered with this instance; empty unless the parser set them.
     */
    private List<String> listIdExtras = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public long getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(long expiration_date) {
        this.expiration_date = expiration_date;
    }

    public List<String> getListIdExtras() {
        return listIdExtras;
    }

    /**
     * Stores the given list itself; a null argument replaces the empty default.
     */
    public void setListIdExtras(List<String> listIdExtras) {
        this.listIdExtras = listIdExtras;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
