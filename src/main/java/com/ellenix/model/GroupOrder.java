/*
 * Pairs a header name with its orders. There are no setters, so the references are fixed after
 * construction.
 */
package com.ellenix.model;

import java.util.List;

/**
 * A header of the orders list (current or history) with its orders. The list given is kept, not
 * copied, so later changes to it show in the group.
 */
public class GroupOrder {
    private String orderName;
    private List<Order> listOrder;

    public GroupOrder(String orderName, List<Order> listOrder) {
        this.orderName = orderName;
        // A null list is stored unchanged, so getListOrder may then return null.
        this.listOrder = listOrder;
    }

    public String getOrderName() {
        return orderName;
    }

    public List<Order> getListOrder() {
        return listOrder;
    }
}
