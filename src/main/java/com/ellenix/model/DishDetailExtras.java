/*
 * Modifier group of a dish with its options. The pricing mode, single-choice flag and choice limit
 * are public fields. The required state stays raw text that isRequired interprets, and the options
 * sit in a list that starts empty.
 */
package com.ellenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One extras (modifier) group of a dish. per_option groups add the price of each checked option;
 * per_modifiers groups add modifierPrice once when any option is checked.
 */
public class DishDetailExtras {
    /**
     * The constants are lower-case as written, so Enum.valueOf needs text in exactly that case.
     */
    public enum ModifierType {
        per_modifiers,
        per_option
    }

    public boolean isSingleChoise;
    /**
     * 0 or less means no limit.
     */
    public int maxChoice;
    public double modifierPrice;
    /**
     * Defaults to per_option, so a group whose type was never set prices each checked option.
     */
    public ModifierType modifierType = ModifierType.per_option;

    private String id;
    private String name;
    /**
     * Raw text; only isRequired reads it.
     */
    private String required;
    /**
     * Empty until setListOption, which the parser calls only for a non-empty "options" array.
     */
    private List<Option> listOption = new ArrayList<Option>();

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

    /**
     * The raw "is_required" text: "true" or "1" means required.
     */
    public boolean isRequired() {
        // For example "TRUE" and "1" give true, while "yes", "2", "0" and null give false. Null is
        // handled because both equality calls return false for it.
        return "true".equalsIgnoreCase(required) || "1".equals(required);
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public boolean isSingleChoise() {
        return isSingleChoise;
    }

    public void setSingleChoise(boolean isSingleChoise) {
        this.isSingleChoise = isSingleChoise;
    }

    public List<Option> getListOption() {
        return listOption;
    }

    public void setListOption(List<Option> listOption) {
        this.listOption = listOption;
    }
}
