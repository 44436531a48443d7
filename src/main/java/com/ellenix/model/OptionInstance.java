/*
 * Plain pair of a dish instance id and an option price as text.
 */
package com.ellenix.model;

/**
 * Price of an option for one dish instance.
 */
public class OptionInstance {
    private String id_instance;
    /**
     * Parsed by Option.getPriceOption through ParserUtility.doubleFromString.
     */
    private String price;

    public String getId_instance() {
        return id_instance;
    }

    public void setId_instance(String id_instance) {
        this.id_instance = id_instance;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
