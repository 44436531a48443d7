/*
 * Builds one list row per Coupon, showing its offer and term texts, a formatted discount, the word
 * Off and a tinted discount background. Row views are cached in a ListHolder stored as the row's
 * tag, so inflation, view lookups and typeface setup happen only for new rows, while recycled rows
 * only rebind data.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Coupon;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.view.CustomImageView;

import java.util.List;

/**
 * Adapter using in list view Coupon
 */
public class CouponAdapter extends ArrayAdapter<Coupon> {

    /**
     * Same list handed to the ArrayAdapter superclass; getView reads coupons from it by position.
     */
    private final List<Coupon> listCoupon;
    private Activity activity;

    public CouponAdapter(Activity context, List<Coupon> couponArray) {
        super(context, R.layout.coupon_item_list, couponArray);
        activity = context;
        listCoupon = couponArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ListHolder listHolder;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.coupon_item_list, null);
            listHolder = new ListHolder();
            listHolder.couponMerchantName = (TextView) convertView.findViewById(R.id.coupon_merchant_name);
            listHolder.couponOffer = (TextView) convertView.findViewById(R.id.coupon_offer_details);
            listHolder.discount = (TextView) convertView.findViewById(R.id.coupon_discount);
            listHolder.discountDescription = (TextView) convertView.findViewById(R.id.coupon_discount_description);
            listHolder.bgDiscount = (CustomImageView)convertView.findViewById(R.id.coupon_background_discount);
            
            // Typefaces do not depend on the coupon, so they are set once per inflated row rather
            // than on every bind.
            Theme.setTypeface(listHolder.couponMerchantName, Theme.Style.MEDIUM);
            Theme.setTypeface(listHolder.couponOffer, Theme.Style.NORMAL);
            
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }

        Coupon coupon = listCoupon.get(position);
        // A null coupon leaves the row's views as they were, so a recycled row keeps the content
        // it showed before.
        if (coupon != null) {
            listHolder.couponMerchantName.setText(coupon.offer);
            listHolder.couponOffer.setText(coupon.term);
            
            // discountType 0 means a percentage: discount 20 gives "20%". Any other type shows the
            // coupon's own currency symbol followed by the amount, for example "$1.5".
            String discount = ParserUtility.floorDouble(coupon.discount);
            listHolder.discount.setText(String.format("%s%s", coupon.discountType == 0 ? discount :
                CurrencyUtil.getCurrencySymbol(coupon.currency), coupon.discountType == 0 ? "%" : discount));
            
            listHolder.discountDescription.setText("Off");
            
            // Passes the discount background drawable and the coupon's bgColor value to the custom
            // image view, which draws the badge behind the discount text.
            listHolder.bgDiscount.setImageColor(R.drawable.bg_coupon_discount, coupon.bgColor());
        }

        return convertView;
    }

    /**
     * Holds the five views of one coupon row so a recycled row needs no findViewById calls.
     */
    static class ListHolder {
        private TextView couponMerchantName;
        private TextView couponOffer;
        private TextView discount;
        private TextView discountDescription;
        private CustomImageView bgDiscount;
    }
}
