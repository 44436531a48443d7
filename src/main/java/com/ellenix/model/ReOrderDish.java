/*
 * One line of a past order. It holds the dish name, the quantity as text, the chosen instance with
 * its normal and promotion prices, the instruction, the raw dish JSON and its extras. The breaked
 * flag marks a line that can no longer be ordered as it was.
 */
package com.ellenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One dish line of a past order.
 */
public class ReOrderDish {
    /**
     * Tax percent of the dish, or of the restaurant when the dish has none.
     */
    public double tax;

    private String id;
    private String name;
    /**
     * Quantity as text.
     */
    private String amount;
    private String instanceId;
    private String instatnceName;
    private String instancePrice;
    /**
     * Text; it may be null or empty for a line without a promotion.
     */
    private String instancePricePromtion;
    /**
     * Seconds.
     */
    private long instancePromtionDate;
    private String instruction;
    /**
     * Kept as raw text; nothing here checks that it is valid JSON.
     */
    private String dishDetailJson;
    /**
     * true when the dish or its instance is no longer available.
     */
    private boolean breaked;
    /**
     * Starts empty so a line without extras needs no null check; setListExtras stores the given
     * list itself.
     */
    private List<DishDetailExtras> listExtras = new ArrayList<DishDetailExtras>();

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstatnceName() {
        return instatnceName;
    }

    public void setInstatnceName(String instatnceName) {
        this.instatnceName = instatnceName;
    }

    public String getInstancePrice() {
        return instancePrice;
    }

    public void setInstancePrice(String instancePrice) {
        this.instancePrice = instancePrice;
    }

    public String getInstancePricePromtion() {
        return instancePricePromtion;
    }

    public void setInstancePricePromtion(String instancePricePromtion) {
        this.instancePricePromtion = instancePricePromtion;
    }

    public long getInstancePromtionDate() {
        return instancePromtionDate;
    }

    public void setInstancePromtionDate(long instancePromtionDate) {
        this.instancePromtionDate = instancePromtionDate;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getDishDetailJson() {
        return dishDetailJson;
    }

    public void setDishDetailJson(String dishDetailJson) {
        this.dishDetailJson = dishDetailJson;
    }

    public boolean isBreaked() {
        return breaked;
    }

    public void setBreaked(boolean breaked) {
        this.breaked = breaked;
    }

    public List<DishDetailExtras> getListExtras() {
        return listExtras;
    }

    public void setListExtras(List<DishDetailExtras> listExtras) {
        this.listExtras = listExtras;
    }
}
