/*
 * Carries one coupon's terms, validity dates and display colors as public fields. It turns the
 * applicable code and the color strings into values the UI can use.
 */
package com.ellenix.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.ellenix.util.SystemUtil;

public class Coupon implements Cloneable{
    public int id;

    public String restaurantId;
    public String restaurantName;

    public long startdate;
    public long enddate;

    public String currency;

    public double discount;
    public int discountType;
    public double minimum;
    public int limit;

    public String term;
    public String offer;
    public int locationId;

    //color
    public String bgColor;
    public String textColor;

    //0. Online . 1. Onsite. 2. Both
    public int applicable = 0;

    public boolean isChecked;

    public String image;

    /**
     * Object.clone makes a shallow copy, so the copy shares the same String objects. If cloning
     * fails, the stack trace is printed and null is returned.
     */
    @Override
    public Coupon clone() throws CloneNotSupportedException {
        Coupon tmp = null;
        try {
            tmp = (Coupon) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public enum CouponApplicable {
        Online,
        Onsite,
        Both
    }

    /**
     * Code 0 gives "Online" and 1 gives "Onsite". Any other value, not just 2, gives "Online &
     * Onsite".
     */
    public String couponApplicable() {
        if (applicable == 0) {
            return CouponApplicable.Online.toString();
        } else if (applicable == 1) {
            return CouponApplicable.Onsite.toString();
        } else {
            return CouponApplicable.Online.toString() + " & " + CouponApplicable.Onsite.toString();
        }
    }

    /**
     * Falls back to white when the stored string is null or empty; otherwise
     * SystemUtil.convertToColorInt parses it. textColor works the same way and also defaults to
     * white.
     */
    public int bgColor() {
        int bgColor = Color.WHITE;
        if (!TextUtils.isEmpty(this.bgColor)) {
            bgColor = SystemUtil.convertToColorInt(this.bgColor);
        }

        return bgColor;
    }

    public int textColor() {
        int textColor = Color.WHITE;
        if (!TextUtils.isEmpty(this.textColor)) {
            textColor = SystemUtil.convertToColorInt(this.textColor);
        }

        return textColor;
    }

}
