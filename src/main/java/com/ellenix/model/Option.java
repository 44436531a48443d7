/*
 * Extras option with a checked flag and per-instance prices. getPriceOption picks the price for a
 * given dish instance and falls back to defaultPrice, formatting the result through ParserUtility.
 * clone copies the option but keeps its price list shared.
 */
package com.ellenix.model;

import com.ellenix.util.ParserUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of an extras group, with its price per dish instance.
 */
public class Option implements Cloneable {
    /**
     * Price used when no OptionInstance names the instance.
     */
    public double defaultPrice;

    private String id;
    private String name;
    /**
     * false by default; nothing here limits how many options of a group are checked.
     */
    private boolean checked;
    /**
     * Empty unless the parser set it.
     */
    private List<OptionInstance> listOptionInstance = new ArrayList<OptionInstance>();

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<OptionInstance> getListOptionInstance() {
        return listOptionInstance;
    }

    public void setListOptionInstance(List<OptionInstance> listOptionInstance) {
        this.listOptionInstance = listOptionInstance;
    }

    /**
     * Price text of this option for the given dish instance id: the price of the OptionInstance
     * with that id, otherwise defaultPrice, both in the format ParserUtility.doubleFromString
     * reads ("4.00"). A null or empty id gives defaultPrice.
     */
    public String getPriceOption(String idInstance) {
        // Guards both the list and the id; when either is null the loop is skipped and
        // defaultPrice is used.
        if (listOptionInstance != null && idInstance != null) {
            for (OptionInstance instance : listOptionInstance) {
                // equals is called on the argument, so an entry whose id_instance is null never
                // matches and is skipped. With duplicate ids, the first entry wins.
                if (idInstance.equals(instance.getId_instance())) {
                    // Example: with entries ("a","2.5") and ("b","3"), the id "b" parses "3"
                    // through doubleFromString and rounds it with roundDigitUp, while the id "c"
                    // falls through to defaultPrice.
                    return ParserUtility.roundDigitUp(ParserUtility.doubleFromString(instance.getPrice()));
                }
            }
        }
        return ParserUtility.roundDigitUp(defaultPrice);
    }

    /**
     * Shallow copy; the checked flag of the copy is its own.
     */
    @Override
    public Option clone() throws CloneNotSupportedException {
        // The copy shares listOptionInstance with the original, so editing that list changes both.
        return (Option) super.clone();
    }
}
