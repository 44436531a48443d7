/*
 * Feeds an ExpandableListView with menu categories as groups and their dishes as child rows. The
 * constructor and addAll each make two copies of the incoming list. listMenuDish is what the list
 * shows, and listMenuDishOriginal stays whole so filterData can rebuild the shown list from it on
 * every query. Group headers take their titles from listCategory, which only getListCategory
 * fills, so it has to be refreshed after the shown list changes and before headers are drawn.
 * Tapping a row or its order button places the dish and restaurant in static fields of the next
 * screen and then starts that screen for a result.
 */
package com.ellenix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Dish;
import com.ellenix.model.ManageMenuDishExpand;
import com.ellenix.model.Restaurant;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.ui.items.ItemDetailsActivity;
import com.ellenix.ui.order.OrderItemActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ItemsAdapter extends BaseExpandableListAdapter {
	private Activity mContext;
	private List<ManageMenuDishExpand> listMenuDish;
	private ArrayList<String> listCategory;
	private Restaurant restaurant;
	/**
	 * Unfiltered copy of the menu. filterData only reads it, and only the constructor and addAll
	 * replace its contents.
	 */
	private ArrayList<ManageMenuDishExpand> listMenuDishOriginal;
	/**
	 * Forwarded to ItemDetailsActivity as the "root_activity" extra and 0 unless setRootActivity
	 * is called.
	 */
	private int rootActivity = 0;

	public ItemsAdapter(Activity context,
			List<ManageMenuDishExpand> listMenuDish, Restaurant restaurant) {
		this.mContext = context;
		// A fresh list is used, so the clear calls in addAll and filterData never empty the
		// caller's list; the category objects themselves are shared.
		this.listMenuDish = new ArrayList<ManageMenuDishExpand>();
		this.listMenuDish.addAll(listMenuDish);
		this.listCategory = new ArrayList<String>();
		this.restaurant = restaurant;
		listMenuDishOriginal = new ArrayList<ManageMenuDishExpand>();
		listMenuDishOriginal.addAll(listMenuDish);
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}

	public void setRootActivity(int root) {
		this.rootActivity = root;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are the dishes of the category at groupPosition in the currently shown,
		// possibly filtered, list.
		return listMenuDish.get(groupPosition).listMenuDish.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listMenuDish != null ? listMenuDish.get(groupPosition).listMenuDish
				.size() : 0;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	/**
	 * Replaces both the shown and the original lists, so any active filter is dropped. It neither
	 * calls notifyDataSetChanged nor rebuilds listCategory.
	 */
	public void addAll(List<ManageMenuDishExpand> listMenuDish) {
		this.listMenuDish.clear();
		this.listMenuDish.addAll(listMenuDish);
		this.listMenuDishOriginal.clear();
		this.listMenuDishOriginal.addAll(listMenuDish);
	}

	public class Holder {
		public TextView price;
		public ImageView thumb;
		public TextView name;
		public TextView description;
		public Button order;
		public TextView percent;
		public TextView promotion;
		LinearLayout promotionContent;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are inflated only when there is nothing to recycle, and the found children are
		// cached in a Holder tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.frag_manager_menu_content_adapter, null);

			holder = new Holder();
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.menu_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.menu_item_name);
			holder.description = (TextView) convertView
					.findViewById(R.id.menu_item_description);
			holder.order = (Button) convertView
					.findViewById(R.id.make_order_add);

			holder.price = (TextView) convertView
					.findViewById(R.id.make_order_price);
			holder.percent = (TextView) convertView
					.findViewById(R.id.promotion_percent);

			holder.promotion = (TextView) convertView
					.findViewById(R.id.menu_item_promotion);
			holder.promotionContent = (LinearLayout) convertView
					.findViewById(R.id.promotion_content);
			Theme.setTypeface(holder.name, Theme.Style.BOLD);
			Theme.setTypeface(holder.description, Theme.Style.NORMAL);
			Theme.setTypeface(holder.order, Theme.Style.BOLD);
			Theme.setTypeface(holder.price, Theme.Style.ARIAL);
			Theme.setTypeface(holder.promotion, Theme.Style.ARIAL);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A group position outside the shown list leaves the recycled row as it was and returns it
		// unbound.
		if (groupPosition >= 0 && groupPosition < listMenuDish.size()) {
			Object object = getChild(groupPosition, childPosition);
			if (object != null) {
				final Dish dish = (Dish) object;
				if (dish != null) {
					holder.name.setText(dish.getName());
					holder.description.setText(dish.getDescription());
					// The original price is shown struck through next to the promotion price
					holder.price.setPaintFlags(holder.price.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);

					boolean isPromotion = false;
					String priceValue = "";
					// With a promotion price, the regular price is shown only when it parses to a
					// nonzero value, and only then is isPromotion set, so the discount badge
					// always has a nonzero base to divide by.
					if (dish.getPromotionPrice() != null
							&& !TextUtils.isEmpty(dish.getPromotionPrice())) {
						if (dish.getPrice() != null
								&& ParserUtility.doubleFromString(dish
										.getPrice()) != 0) {
							isPromotion = true;
							priceValue = CurrencyUtil.getCurrencyPrice(
									dish.getCurrency(),
									ParserUtility.roundDigitUp(
											mContext,
											ParserUtility
													.doubleFromString(dish
															.getPrice())));
							holder.price.setText(priceValue);
							holder.price.setVisibility(View.VISIBLE);
						} else {
							holder.price.setVisibility(View.INVISIBLE);
						}
						holder.promotion.setVisibility(View.VISIBLE);
						// A zero promotion price shows the free label only when
						// DateUtil.isStatisPromotion accepts the expiration; otherwise the zero is
						// formatted as a currency amount.
						if (ParserUtility.doubleFromString(dish
								.getPromotionPrice()) == 0
								&& DateUtil.isStatisPromotion(dish
										.getPromotionExpiration())) {
							holder.promotion.setText(mContext.getResources()
									.getString(R.string.price_free));
						} else {
							priceValue = CurrencyUtil.getCurrencyPrice(
									dish.getCurrency(),
									ParserUtility.roundDigitUp(
											mContext,
											ParserUtility
													.doubleFromString(dish
															.getPromotionPrice())));
							holder.promotion.setText(priceValue);
						}

					} else {
						// Without a promotion, the regular price goes into the promotion view, and
						// a missing or zero price shows the free label.
						holder.price.setVisibility(View.INVISIBLE);
						holder.promotion.setVisibility(View.VISIBLE);
						if (dish.getPrice() != null
								&& ParserUtility.doubleFromString(dish
										.getPrice()) != 0) {
							priceValue = CurrencyUtil.getCurrencyPrice(
									dish.getCurrency(),
									ParserUtility.roundDigitUp(
											mContext,
											ParserUtility
													.doubleFromString(dish
															.getPrice())));
							holder.promotion.setText(priceValue);
						} else {
							holder.promotion.setText(mContext.getResources()
									.getString(R.string.price_free));
						}
					}
					if (isPromotion) {
						double price = ParserUtility.doubleFromString(dish
								.getPrice());
						double promotion = ParserUtility
								.doubleFromString(dish.getPromotionPrice());
						// Discount is rounded up: price 20 with promotion 15 gives 100 - 75 = 25,
						// shown as "-25"; price 3 with promotion 0.01 gives 99.67, which ceils to
						// 100 and then drops to 99.
						int percentValue_int = (int) Math.ceil(100 - (100
								* promotion / price));
						// A non-free promotion never shows as a full 100% discount
						if (percentValue_int == 100) {
							if (promotion != 0) {
								percentValue_int--;
							}
						}
						// The minus prefix appears only when the promotion is cheaper; a promotion
						// above the price yields a negative value, e.g. 10 and 12 give -20, which
						// already carries its own sign.
						holder.percent.setText(String.format("%s%s", price > promotion ? "-"
								: "", String.valueOf(percentValue_int)));
						holder.promotionContent.setVisibility(View.VISIBLE);
					} else {
						holder.promotionContent.setVisibility(View.GONE);
					}
					ImageLoader.getInstance().displayImage(dish.getThumb(),
							holder.thumb);
					// Listeners are set again on every bind so a recycled row always opens the
					// dish it currently shows, not the one it held before.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ItemDetailsActivity gets the dish and restaurant through static
							// fields, so these must be set before startActivityForResult, which
							// uses request code 0.
							ItemDetailsActivity.dishes = dish;
							ItemDetailsActivity.restaurant = restaurant;
							Intent it = new Intent(mContext,
									ItemDetailsActivity.class);
							it.putExtra("root_activity", rootActivity);
							mContext.startActivityForResult(it, 0);
						}
					});
					holder.order.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderItemActivity.dishes = dish;
							// Marks the shared restaurant object itself before handing it to
							// OrderItemActivity.
							restaurant.hasInfo = true;
							OrderItemActivity.restaurant = restaurant;
							Intent intent = new Intent(mContext,
									OrderItemActivity.class);
							mContext.startActivityForResult(intent, 0);
						}
					});
					// The order button exists only for restaurants that accept orders; restaurant
					// must be non-null by the time a dish is bound.
					holder.order
							.setVisibility(restaurant.canOrder ? View.VISIBLE
									: View.GONE);
					// An empty thumb URL hides the image view instead of leaving the previous
					// dish's picture in a recycled row.
					if (TextUtils.isEmpty(dish.getThumb())) {
						holder.thumb.setVisibility(View.GONE);
					} else {
						holder.thumb.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(dish.getThumb(),
								holder.thumb);
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listMenuDish != null ? listMenuDish.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return listMenuDish != null ? listMenuDish.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Rebuilds the titles from the shown list, so after filtering it holds only the surviving
	 * categories in their order. The same ArrayList instance is returned every time, so earlier
	 * holders of it see the change.
	 */
	public ArrayList<String> getListCategory() {
		listCategory.clear();
		for (ManageMenuDishExpand item : listMenuDish) {
			listCategory.add(item.categoryName);
		}
		return listCategory;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.dish_list_item_header, null);
		}
		TextView header = (TextView) convertView
				.findViewById(R.id.category_name);
		// Indexes listCategory by group position, which only lines up if getListCategory ran after
		// the last change to the shown list.
		header.setText(listCategory.get(groupPosition));
		Theme.setTypeface(header, Theme.Style.MEDIUM);
		ImageButton showCategory = (ImageButton) convertView
				.findViewById(R.id.show_category);
		showCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category button only reacts when hosted by ItemActivity; any other host
				// ignores the tap.
				if (mContext instanceof ItemActivity) {
					((ItemActivity) mContext).showCategory();
				}
			}
		});
		// Every category is kept expanded
		ExpandableListView list = (ExpandableListView) parent;
		// Calling expandGroup on every header bind keeps groups open even after the user collapses
		// them; parent must be an ExpandableListView or the cast throws.
		list.expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when the menu is filtered.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Picks one element uniformly at random; an empty array makes Random.nextInt throw
	 * IllegalArgumentException.
	 */
	public static float getRandom(float[] array) {
		int rnd = new Random().nextInt(array.length);
		return array[rnd];
	}

	/**
	 * Returns the live shown list, not a copy, so changes to it alter what the adapter displays.
	 */
	public List<ManageMenuDishExpand> getListManageMenu() {

		return listMenuDish;
	}

	@SuppressLint("DefaultLocale")
	public void filterData(String query) {
		// Query must be non-null; matching is case-insensitive substring search over categories
		// and dish names.
		query = query.toLowerCase();
		listMenuDish.clear();
		// An empty query restores every category from the original copy.
		if (TextUtils.isEmpty(query)) {
			listMenuDish.addAll(listMenuDishOriginal);
		} else {
			for (ManageMenuDishExpand item : listMenuDishOriginal) {
				// A category whose name matches is kept with all its dishes, as a clone of the
				// original entry.
				if (item.categoryName.toLowerCase().contains(
						query.toLowerCase())) {
					try {
						listMenuDish.add(item.clone());
					} catch (CloneNotSupportedException e) {
						// If cloning fails, that category is left out of the results and only a
						// stack trace is printed.
						e.printStackTrace();
					}
				} else {
					// Otherwise only dishes whose names match are kept. For query "soup", a
					// "Starters" group with "Tomato Soup" and "Bread" becomes a new group holding
					// just "Tomato Soup", keeping the original id, order and name.
					List<Dish> itemList = item.listMenuDish;
					List<Dish> newList = new ArrayList<Dish>();
					for (Dish dish : itemList) {
						if (dish.name.toLowerCase().contains(
								query.toLowerCase())) {
							newList.add(dish);
						}
					}
					// Categories with no matching dish are left out entirely.
					if (newList.size() > 0) {
						ManageMenuDishExpand mDish = new ManageMenuDishExpand();
						mDish.id = item.id;
						mDish.order = item.order;
						mDish.categoryName = item.categoryName;
						mDish.listMenuDish = newList;
						listMenuDish.add(mDish);
					}
				}

			}
		}
		// Only the rows are refreshed; header titles still need getListCategory to be called.
		notifyDataSetChanged();
	}
}
