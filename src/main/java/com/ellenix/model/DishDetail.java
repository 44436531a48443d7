/*
 * Holds one dish for the detail screen: identity, text, prices kept as strings, images and tags as
 * raw JSON arrays, and the dish's instance and extras lists. The price setters map null or empty
 * input to "0", so neither price becomes null through them. The instance the user picked is
 * tracked by its id.
 */
package com.ellenix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DishDetail {
    private String id;
    private String id_restaurant;
    private String name;
    private String description;
    private String currency;
    private String unit;
    /**
     * Both prices start as "0", and their setters keep that value for null or empty input, so
     * getPrice and getPromotion_price never return null or empty.
     */
    private String price = "0";
    private String promotion_price = "0";
    private long promotion_date;
    /**
     * Quantity to order; starts at 1.
     */
    private int totalbuy = 1;
    private String calories;
    private String small_thumb;
    private String thump;
    private JSONArray images;
    private JSONArray tags;
    /**
     * Both lists start empty, not null, and stay that way unless a setter passes null.
     */
    private List<DishDetailInstance> listDishInstance = new ArrayList<DishDetailInstance>();
    private List<DishDetailExtras> listDishExtras = new ArrayList<DishDetailExtras>();
    /**
     * Id of the DishDetailInstance the user picked; it is null until setIdInstanceChoiced is
     * called.
     */
    private String idInstanceChoiced;
    private String jsonDetail;
    public double tax;
    public String instanceLabel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(String id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Null and empty input both store "0", e.g. setPrice("") followed by getPrice() returns "0".
     */
    public void setPrice(String price) {
        if (price == null || TextUtils.isEmpty(price)) {
            this.price = "0";
        } else {
            this.price = price;
        }
    }

    public int getTotalbuy() {
        return totalbuy;
    }

    public void setTotalbuy(int totalbuy) {
        this.totalbuy = totalbuy;
    }

    public String getSmall_thumb() {
        return small_thumb;
    }

    public void setSmall_thumb(String small_thumb) {
        this.small_thumb = small_thumb;
    }

    public String getThump() {
        return thump;
    }

    public void setThump(String thump) {
        this.thump = thump;
    }

    public JSONArray getImages() {
        return images;
    }

    public void setImages(JSONArray images) {
        this.images = images;
    }

    public JSONArray getTags() {
        return tags;
    }

    public void setTags(JSONArray tags) {
        this.tags = tags;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    /**
     * Same rule as setPrice: null or "" stores "0".
     */
    public void setPromotion_price(String promotion_price) {
        if (promotion_price == null || TextUtils.isEmpty(promotion_price)) {
            this.promotion_price = "0";
        } else {
            this.promotion_price = promotion_price;
        }
    }

    public long getPromotion_date() {
        return promotion_date;
    }

    public void setPromotion_date(long promotion_date) {
        this.promotion_date = promotion_date;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    /**
     * Returns the held list itself, so adding or removing through it changes this dish's instances
     * directly.
     */
    public List<DishDetailInstance> getListDishInstances() {
        return listDishInstance;
    }

    /**
     * Replaces the list reference. Later getter calls return exactly this list, including null if
     * null was passed.
     */
    public void setListDishInstances(List<DishDetailInstance> listDishInstance) {
        this.listDishInstance = listDishInstance;
    }

    public List<DishDetailExtras> getListDishExtras() {
        return listDishExtras;
    }

    /**
     * Same sharing rules as the instance list: the getter returns the held list and this setter
     * swaps the reference.
     */
    public void setListDishExtras(List<DishDetailExtras> listDishExtras) {
        this.listDishExtras = listDishExtras;
    }

    public String getIdInstanceChoiced() {
        return idInstanceChoiced;
    }

    public void setIdInstanceChoiced(String idInstanceChoiced) {
        this.idInstanceChoiced = idInstanceChoiced;
    }

    public String getJsonDetail() {
        return jsonDetail;
    }

    public void setJsonDetail(String jsonDetail) {
        this.jsonDetail = jsonDetail;
    }
}
