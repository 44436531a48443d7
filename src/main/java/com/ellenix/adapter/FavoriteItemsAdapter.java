/*
 * Lists favourited dishes with name, description, thumbnail and a price block that depends on
 * whether the dish has a promotion. With a promotion, the regular price is shown struck through
 * next to the promotion price and a percent badge; without one, the promotion view alone shows the
 * regular price or the free label. Row views are cached in a Holder stored as the row's tag.
 * Prices are parsed from strings, rounded through ParserUtility.roundDigitUp and formatted with
 * the dish's currency.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Dish;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for view Items has favorited in restaurants
 */
public class FavoriteItemsAdapter extends ArrayAdapter<Dish> {

    public FavoriteItemsAdapter(Activity context, List<Dish> item) {
        super(context, R.layout.frag_manager_menu_content_adapter, item);
        mContext = context;
        listDish = item;
    }

    /**
     * Views of one dish row; promotionContent is the container shown or hidden along with the
     * promotion badge.
     */
    public class Holder {
        public ImageView thumb;
        public TextView name;
        public TextView description;

        public Button order;
        public TextView price;
        public TextView promotion;
        public TextView percent;
        LinearLayout promotionContent;
    }

    @Override
    public int getCount() {
        // The constructor accepts a null list; the count is then zero, so no rows are shown and
        // getView is not called.
        return listDish == null ? 0 : listDish.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.frag_manager_menu_content_adapter, null);
            holder = new Holder();

            holder.thumb = (ImageView) convertView.findViewById(R.id.menu_item_image);

            holder.name = (TextView) convertView.findViewById(R.id.menu_item_name);
            holder.description = (TextView) convertView.findViewById(R.id.menu_item_description);

            holder.order = (Button) convertView.findViewById(R.id.make_order_add);
            holder.price = (TextView) convertView.findViewById(R.id.make_order_price);
            holder.percent = (TextView) convertView.findViewById(R.id.promotion_percent);
            holder.promotion = (TextView) convertView.findViewById(R.id.menu_item_promotion);
            holder.promotionContent = (LinearLayout) convertView.findViewById(R.id.promotion_content);

            // The order button is hidden once when the row is built, and nothing in getView shows
            // it again, so recycled rows keep it hidden.
            holder.order.setVisibility(View.GONE);
            Theme.setTypeface(holder.name, Theme.Style.BOLD);
            Theme.setTypeface(holder.description, Theme.Style.NORMAL);
            Theme.setTypeface(holder.order, Theme.Style.BOLD);
            Theme.setTypeface(holder.price, Theme.Style.ARIAL);
            Theme.setTypeface(holder.promotion, Theme.Style.ARIAL);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Dish dish = listDish.get(position);
        if (dish != null) {
            holder.name.setText(dish.getName());
            holder.description.setText(dish.getDescription());

            // OR-ing the strike-through flag in on every bind has no further effect after the
            // first time; the price view is only visible in the promotion case, where it shows the
            // old price.
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            boolean havePromotion = false;

            if (dish.getPromotionPrice() != null &&
                    !TextUtils.isEmpty(dish.getPromotionPrice())) {
                // A promotion badge needs a regular price that parses to a non-zero value; this
                // also keeps the percent calculation below from dividing by zero.
                if (dish.getPrice() != null &&
                        ParserUtility.doubleFromString(dish.getPrice()) != 0) {
                    havePromotion = true;
                    String price = CurrencyUtil.getCurrencyPrice(dish.getCurrency(),
                            ParserUtility.roundDigitUp(mContext, ParserUtility.doubleFromString(dish.getPrice())));
                    holder.price.setText(price);
                    holder.price.setVisibility(View.VISIBLE);
                } else {
                    holder.price.setVisibility(View.INVISIBLE);
                }

                holder.promotion.setVisibility(View.VISIBLE);

                // The free label needs both a promotion price parsing to zero and a true result
                // from DateUtil.isStatisPromotion on the expiration; otherwise even a zero
                // promotion price is shown formatted with the currency.
                if (ParserUtility.doubleFromString(dish.getPromotionPrice()) == 0 &&
                        DateUtil.isStatisPromotion(dish.getPromotionExpiration())) {
                    holder.promotion.setText(mContext.getResources().getString(R.string.price_free));
                } else {
                    String promotionPrice = CurrencyUtil.getCurrencyPrice(dish.getCurrency(),
                            ParserUtility.roundDigitUp(mContext, ParserUtility.doubleFromString(dish.getPromotionPrice())));
                    holder.promotion.setText(promotionPrice);
                }
            } else {
                // No promotion.

                holder.price.setVisibility(View.INVISIBLE);
                // Without a promotion, the promotion view carries the regular price, or the free
                // label when the price is null or parses to zero.
                holder.promotion.setVisibility(View.VISIBLE);

                if (dish.getPrice() != null && ParserUtility.doubleFromString(dish.getPrice()) != 0) {
                    String price = CurrencyUtil.getCurrencyPrice(dish.getCurrency(),
                            ParserUtility.roundDigitUp(mContext, ParserUtility.doubleFromString(dish.getPrice())));
                    holder.promotion.setText(price);
                } else {
                    holder.promotion.setText(mContext.getResources().getString(R.string.price_free));
                }
            }

            if (havePromotion == true) {
                double price = ParserUtility.doubleFromString(dish.getPrice());
                double promotion = ParserUtility.doubleFromString(dish.getPromotionPrice());
                // Percent off, rounded up: price 12 and promotion 9 give ceil(100 - 75) = 25,
                // shown as -25. Price 10 and promotion 12 give -20; no prefix is added then, so
                // the minus comes from the number itself.
                int precent = (int) Math.ceil(100 - ((100 * promotion) / price));
                // A small but non-zero promotion can round up to 100, as price 10 and promotion
                // 0.05 give ceil(99.5) = 100, so it is lowered to 99; only a zero promotion shows
                // -100.
                if (precent == 100 && promotion != 0) {
                    --precent;
                }
                holder.percent.setText(String.format("%s%s",
                        price > promotion ? "-" : "", String.valueOf(precent)));

                holder.promotionContent.setVisibility(View.VISIBLE);
            } else {
                holder.promotionContent.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(dish.getThumb(), holder.thumb);
            // An empty thumb URL hides the image view; otherwise the view is shown and the image
            // is loaded through the shared ImageLoader instance.
            if(TextUtils.isEmpty(dish.getThumb())) {
                holder.thumb.setVisibility(View.GONE);
            } else {
                holder.thumb.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(dish.getThumb(), holder.thumb);
            }
        }

        return convertView;
    }

    /**
     * Dishes to show, possibly null; read directly by getCount and getView.
     */
    private List<Dish> listDish;
    /**
     * Activity used for the inflater service, string resources and price rounding.
     */
    private Activity mContext;
}
