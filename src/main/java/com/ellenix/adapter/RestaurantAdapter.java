/*
 * Binds a list of restaurants to rows showing thumbnail, name, address, distance in miles, closed,
 * coupon, delivery and phone icons, and a read-only star rating. The same list object is handed to
 * ArrayAdapter and kept here, so addAll and getView work on the data ArrayAdapter is built on.
 * Distance comes from the restaurant's own distance value, or in favourites mode from the point
 * set through hereLatLng, with (0, 0) meaning no point has been set.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Restaurant;
import com.ellenix.util.ParserUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for restaurant on listview.
 */
public class RestaurantAdapter extends ArrayAdapter<Restaurant> {

    private final Activity activity;
    /**
     * Five rating views, one per star band; factoryReviewsUsers shows exactly one of them in a
     * row.
     */
    private int[] reviewUser = new int[] { R.id.rating_star_1, R.id.rating_star_2, R.id.rating_star_3, R.id.rating_star_4, R.id.rating_star_5 };

    private final List<Restaurant> listRestaurant;
    private boolean isFavorite;
    /**
     * Reference point for favourites distances; it starts at (0, 0), which getView treats as
     * unknown and then hides the distance.
     */
    private LatLng pos;

    public RestaurantAdapter(Activity activity, List<Restaurant> list, boolean isFavorites) {
        super(activity, R.layout.restaurant_listview, list);
        this.activity = activity;
        this.listRestaurant = list;
        isFavorite = isFavorites;
        pos = new LatLng(0.0, 0.0);
    }

    public void addAll(List<Restaurant> listRestaurent) {
        // Replaces the contents in place rather than swapping the list, keeping ArrayAdapter and
        // this class on the same object; views are not refreshed here, so the caller must call
        // notifyDataSetChanged.
        if (!(listRestaurant == null || listRestaurant.isEmpty())) {
            listRestaurant.clear();
        }
        listRestaurant.addAll(listRestaurent);
    }

    public List<Restaurant> getListRes() {
        return listRestaurant;
    }

    @Override
    public int getCount() {
        // Reads the shared list directly and counts a null list as empty.
        return (listRestaurant == null) ? 0 : listRestaurant.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ListHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.restaurant_listview, null);
            holder = new ListHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_menu);
            holder.isPhone = (ImageView) convertView.findViewById(R.id.phoneIcon);
            holder.isSale = (ImageView) convertView.findViewById(R.id.saleIcon);
            holder.isDelivery = (ImageView) convertView.findViewById(R.id.driverIcon);
            holder.closed = (ImageView) convertView.findViewById(R.id.restaurant_closed);
            holder.address = (TextView) convertView.findViewById(R.id.restaurantAdress);
            holder.state = (TextView) convertView.findViewById(R.id.restaurantState);
            holder.description = (TextView) convertView.findViewById(R.id.restaurentInfo);
            holder.name = (TextView) convertView.findViewById(R.id.restaurantName);
            holder.reviews = (TextView) convertView.findViewById(R.id.reviews_comment);
            Theme.setTypeface(holder.name, Theme.Style.BOLD);
            Theme.setTypeface(holder.description, Theme.Style.NORMAL);
            Theme.setTypeface(holder.state, Theme.Style.NORMAL);
            Theme.setTypeface(holder.address, Theme.Style.NORMAL);
            convertView.setTag(holder);

        } else {
            holder = (ListHolder) convertView.getTag();
        }
        final Restaurant restaurant = listRestaurant.get(position);

        // The closed badge shows whenever isOpening is false.
        holder.closed.setVisibility(restaurant.isOpening ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(restaurant.getThumbURL(), holder.icon);
        holder.name.setText(restaurant.getName());
        if (isFavorite) {
            // Favourites compute the distance from the stored point to the restaurant's
            // coordinates; INVISIBLE rather than GONE keeps the row layout the same when no point
            // is known.
            if (pos.equals(new LatLng(0, 0))) {
                holder.description.setVisibility(View.INVISIBLE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(ParserUtility.roundDigit(activity, getDistanceBetween(pos,
                        new LatLng(restaurant.getLat(), restaurant.getLng())))
                        + " mi");

            }
        } else {
            holder.description.setVisibility(View.VISIBLE);
            // Other lists use the distance already stored on the restaurant.
            holder.description.setText(ParserUtility.roundDigit(activity, restaurant.getDistance()) + " mi");
        }

        holder.state.setText(restaurant.getCity() + ", " + restaurant.getState() + " " + restaurant.getZipcode());
        holder.address.setText(restaurant.getAddress());
        // The coupon icon takes priority over the sale icon when both apply; the badge shows if
        // there is any coupon or a promotion.
        holder.isSale.setImageResource(restaurant.countCoupon > 0 ? R.drawable.ic_coupon : R.drawable.sale);
        holder.isSale.setVisibility((restaurant.countCoupon > 0 || restaurant.isPromotion()) ? View.VISIBLE : View.GONE);
        holder.isDelivery.setImageResource(restaurant.getDrawableRestaurant());
        // The phone icon shows only when isCanOrder is false.
        holder.isPhone.setVisibility(restaurant.isCanOrder() ? View.GONE : View.VISIBLE);
        holder.reviews.setText(String.format("%s Reviews", restaurant.getYelpReviewsCount()));
        // A rating of zero or less hides the whole reviews block; factoryReviewsUsers shows it
        // again, which a recycled row that was hidden needs.
        if (restaurant.getYelpRating() <= 0) {
            convertView.findViewById(R.id.content_reviews).setVisibility(View.GONE);
        } else {
            factoryReviewsUsers(convertView, restaurant.getYelpRating());
        }

        return convertView;
    }

    static class ListHolder {
        TextView reviews;
        ImageView icon;
        ImageView closed;
        ImageView isDelivery;
        ImageView isPhone;
        TextView address;
        ImageView isSale;
        TextView name;
        TextView description;
        TextView state;
        RatingBar rate;
    }

    private void factoryReviewsUsers(View v, double yelpRating) {
        int reviewUsers = 0;
        v.findViewById(R.id.content_reviews).setVisibility(View.VISIBLE);

        // Maps the rating to a star view index by whole-number band: 3.5 falls in [3, 4) and gives
        // index 2, the third view. A rating of 5.0, or any value no band matches, takes the else
        // branch and uses the fifth view.
        if (yelpRating >= 1 && yelpRating < 2) {
            reviewUsers = 0;
        } else if (yelpRating >= 2 && yelpRating < 3) {
            reviewUsers = 1;
        } else if (yelpRating >= 3 && yelpRating < 4) {
            reviewUsers = 2;
        } else if (yelpRating >= 4 && yelpRating < 5) {
            reviewUsers = 3;
        } else {
            reviewUsers = 4;
        }
        // Hides every view but the chosen one, so each row shows a single rating bar.
        for (int i = 0; i < reviewUser.length; i++) {
            if (i != reviewUsers) {
                v.findViewById(reviewUser[i]).setVisibility(View.GONE);
            } else {
                v.findViewById(reviewUser[i]).setVisibility(View.VISIBLE);
            }
        }
        // Rating bar
        ((RatingBar) v.findViewById(reviewUser[reviewUsers])).setRating((float) yelpRating);
        // Prevent change value
        ((RatingBar) v.findViewById(reviewUser[reviewUsers])).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the bar shows the rating but cannot be
                // changed by the user.
                return true;
            }
        });
    }

    /**
     * Sets the point used for favourites distances; rows pick it up the next time they are bound.
     */
    public void hereLatLng(LatLng pos) {
        this.pos = pos;
    }

    public LatLng getLatLng() {
        return pos;
    }

    private double getDistanceBetween(LatLng from, LatLng to) {
        float[] results = new float[3];
        double distance = 0.0;

        if (!(from == null || to == null)) {
            Location.distanceBetween(from.latitude,
                    from.longitude,
                    to.latitude,
                    to.longitude,
                    results);
            // distanceBetween writes metres into results[0], and dividing by 1609.344 metres per
            // mile gives miles, e.g. 3218.688 m gives 2.0. A null endpoint leaves the result at
            // 0.0.
            distance = results[0] / 1609.344;
        }

        return distance;
    }
}
