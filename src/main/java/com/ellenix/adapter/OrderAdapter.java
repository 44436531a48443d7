/*
 * Feeds an ExpandableListView with orders grouped under headers: each GroupOrder in the list
 * supplies a header title and its own list of Order rows. Group and child views are inflated once
 * and then reused through holder objects kept in the view tag, so each bind must reset every view
 * it may have changed for another order. Rows of type Current show a restaurant thumbnail, dish
 * count and cost and can be removed with a long press. History rows show the order code, cost, a
 * status label and a relative time. Taps and removals are reported to the listener registered
 * through onActionItemClickOrder.
 */
package com.ellenix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.GroupOrder;
import com.ellenix.model.Order;
import com.ellenix.model.Order.OrderType;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.view.dialog.DialogQuestion;
import com.ellenix.view.dialog.DialogQuestion.QuestionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseExpandableListAdapter {
	/**
	 * Optional receiver for row taps and post-removal refreshes; it may stay null, and each call
	 * on it is guarded, so the list still works without one.
	 */
	private onActionToCart onItemClickOrder;
	private final Activity context;
	/**
	 * Backing data shared with the caller by reference; positions are read from it on each bind,
	 * so changes to it appear once the list is told to redraw.
	 */
	private List<GroupOrder> listOrder;

	/**
	 * Callbacks for whoever shows the list: onItemClickOrder gets the tapped order, and
	 * onRefreshLocalRestaurant(true) follows a confirmed removal of a current order.
	 */
	public interface onActionToCart {
		public void onItemClickOrder(Order order);

		public void onRefreshLocalRestaurant(boolean isRefresh);
	}

	public OrderAdapter(Activity context, List<GroupOrder> listOrder) {
		this.context = context;
		this.listOrder = listOrder;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves a child in two steps, first the group and then that group's own order list; an
		// out-of-range position throws IndexOutOfBoundsException from the list.
		return this.listOrder.get(groupPosition).getListOrder()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false, so the list cannot
		// track a row across data changes.
		return childPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder childHolder;
		// New rows are inflated and their subviews looked up and styled once; recycled rows reuse
		// the holder kept in the tag, which skips the findViewById and typeface work.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.order_expand_item, null);
			childHolder = new ChildViewHolder();
			childHolder.nameRestuarant = (TextView) convertView
					.findViewById(R.id.order_restaurant);
			childHolder.totalDish = (TextView) convertView
					.findViewById(R.id.order_total_dish);
			childHolder.cost = (TextView) convertView
					.findViewById(R.id.order_cost);
			childHolder.time = (TextView) convertView
					.findViewById(R.id.order_time);
			childHolder.submit = (TextView) convertView
					.findViewById(R.id.order_submit);
			childHolder.imgCurrent = (ImageView) convertView
					.findViewById(R.id.img_order_online);
			childHolder.imgSubmit = (ImageView) convertView
					.findViewById(R.id.img_order_submit);
			childHolder.imgDetail = (ImageView) convertView
					.findViewById(R.id.order_continue_detail);
			childHolder.imgPaid = (ImageView) convertView
					.findViewById(R.id.order_is_paid);
			Theme.setTypeface(childHolder.nameRestuarant, Theme.Style.BOLD);
			Theme.setTypeface(childHolder.totalDish, Theme.Style.NORMAL);
			Theme.setTypeface(childHolder.time, Theme.Style.NORMAL);
			Theme.setTypeface(childHolder.submit, Theme.Style.BOLD);
			Theme.setTypeface(childHolder.cost, Theme.Style.ARIAL);
			convertView.setTag(childHolder);
		} else
			childHolder = (ChildViewHolder) convertView.getTag();
		// Binding is skipped for a group position outside the list, in which case a recycled row
		// keeps showing its previous content.
		if (groupPosition >= 0 && groupPosition < listOrder.size()) {
			Object obj = getChild(groupPosition, childPosition);
			if (obj != null) {
				final Order order = (Order) obj;

				// Visible or inVisible Icon
				if (order.getType().equals(OrderType.Current)) {
					childHolder.submit.setVisibility(View.GONE);
					childHolder.imgSubmit.setVisibility(View.GONE);
					childHolder.time.setVisibility(View.GONE);
					childHolder.imgCurrent.setVisibility(View.VISIBLE);
					childHolder.imgDetail.setVisibility(View.VISIBLE);

				} else if (order.getType().equals(OrderType.History)) {
					childHolder.submit.setVisibility(View.VISIBLE);
					childHolder.imgSubmit.setVisibility(View.VISIBLE);
					childHolder.time.setVisibility(View.VISIBLE);
					childHolder.imgCurrent.setVisibility(View.GONE);
					childHolder.imgDetail.setVisibility(View.GONE);

				}
				// The paid badge starts hidden and only a history row whose isPaid is true turns
				// it back on, so no recycled row keeps a stale badge.
				childHolder.imgPaid.setVisibility(View.GONE);
				childHolder.nameRestuarant.setVisibility(View.VISIBLE);
				childHolder.totalDish.setVisibility(View.VISIBLE);
				childHolder.cost.setVisibility(View.VISIBLE);
				// Set drawable for order cell and update UI for each
				// type
				if (order.getType().equals(OrderType.History)) {
					// History rows reuse the name field for the formatted order code and the
					// dish-count field for the restaurant name.
					childHolder.nameRestuarant.setText(String.format(
							context.getString(R.string.order_id_code),
							order.getOrderCode()));
					childHolder.totalDish.setText(order.getNameRes());
					childHolder.cost.setText(CurrencyUtil.getCurrencyPrice(
							order.getCurrency(),
							ParserUtility.roundDigitUp(context,
									order.getCost())));
					// Shown again here because the unrecognised-status branch below hides it, and
					// a recycled row may arrive with it hidden.
					childHolder.imgSubmit.setVisibility(View.VISIBLE);
					childHolder.imgPaid
							.setVisibility(order.isPaid ? View.VISIBLE
									: View.GONE);
					// Each known status picks a matching label, text colour and icon; any other
					// status value falls through to the unprocessed label in red with no icon.
					if (order.getStatus() == Constants.NEW) {
						childHolder.submit.setText(context
								.getString(R.string.order_pending));
						childHolder.submit.setTextColor(context.getResources()
								.getColor(R.color.order_pendding));
						childHolder.imgSubmit
								.setImageResource(R.drawable.ic_order_pending);
					} else if (order.getStatus() == Constants.CONFIRMED) {
						childHolder.submit.setText(context
								.getString(R.string.order_confirmed));
						childHolder.submit.setTextColor(context.getResources()
								.getColor(R.color.order_confirm));
						childHolder.imgSubmit
								.setImageResource(R.drawable.ic_order_confirm);
					} else if (order.getStatus() == Constants.DECLINED) {
						childHolder.submit.setText(context
								.getString(R.string.order_declined));
						childHolder.submit.setTextColor(context.getResources()
								.getColor(R.color.order_decline));
						childHolder.imgSubmit
								.setImageResource(R.drawable.ic_order_rejected);
					} else if (order.getStatus() == Constants.COMPLETED) {
						childHolder.submit.setText(context
								.getString(R.string.order_completed));
						childHolder.submit.setTextColor(context.getResources()
								.getColor(R.color.order_completed));
						childHolder.imgSubmit
								.setImageResource(R.drawable.ic_order_completed);
					} else if (order.getStatus() == Constants.FOOD_READY) {
						childHolder.submit.setText(context
								.getString(R.string.order_food_ready));
						childHolder.submit.setTextColor(context.getResources()
								.getColor(R.color.order_food_ready));
						childHolder.imgSubmit
								.setImageResource(R.drawable.ic_order_food_ready);
					} else {
						childHolder.submit.setText(context
								.getString(R.string.order_unprocessed));
						childHolder.submit.setTextColor(context.getResources()
								.getColor(R.color.red_bold));
						childHolder.imgSubmit.setVisibility(View.GONE);
					}

					// The relative time is computed when the row is bound, so it only changes when
					// the row is bound again.
					childHolder.time.setText(DateUtil.getRelativeTimeString(
							context, order.getTime()));
				} else {
					childHolder.imgPaid.setVisibility(View.GONE);
					// Current rows prefix localized labels to the dish count and the rounded cost,
					// and load the restaurant thumbnail into the image view through ImageLoader.
					childHolder.nameRestuarant.setText(order.getNameRes());
					childHolder.totalDish
							.setText(new StringBuilder(context
									.getString(R.string.order_total_dish))
									.append(" ").append(order.getTotalDishes())
									.toString());
					childHolder
							.cost
							.setText(new StringBuilder(context
									.getString(R.string.order_cost))
									.append(" ")
									.append(String
											.format(CurrencyUtil
													.getCurrencyPrice(
															order.getCurrency(),
															ParserUtility
																	.roundDigitUp(
																			context,
																			order.getCost()))))
									.toString());
					ImageLoader.getInstance().displayImage(order.getThumb(),
							childHolder.imgCurrent);
				}

				// The listener is replaced on every bind so its closure refers to the order now in
				// this row, not one from an earlier use of the recycled view.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemClickOrder != null) {
							onItemClickOrder.onItemClickOrder(order);
						}
					}
				});
				if (order.getType().equals(OrderType.Current)) {
					convertView
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									// Asks for confirmation first; only the OK button calls
									// LOCDatabase.removeAllOrderRestaurant with this order's
									// restaurant id and location id and then asks the listener to
									// refresh. Cancel does nothing.
									DialogQuestion dialog = new DialogQuestion(
											context,
											context.getString(R.string.question_remove_order),
											context.getString(R.string.btn_delete),
											context.getString(R.string.btn_cancel),
											new QuestionListener() {

												@Override
												public void btnOkClick() {
													LOCDatabase.INSTANCE
															.removeAllOrderRestaurant(
																	order.getRestaurant_id(),
																	order.location_id);
													if (onItemClickOrder != null) {
														onItemClickOrder
																.onRefreshLocalRestaurant(true);
													}
												}

												@Override
												public void btnCancleClick() {
												}
											});
									dialog.show();
									// Consumed, so the row's click does not also open the order.
									return true;
								}
							});
				} else {
					// Recycled rows must not keep the remove dialog of a current order
					convertView.setOnLongClickListener(null);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The child count comes straight from the group's order list, so an empty group shows just
		// its header.
		return listOrder.get(groupPosition).getListOrder().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listOrder.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listOrder.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;

		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.order_expand_header, null);
			groupHolder = new GroupViewHolder();
			groupHolder.nameGroup = (TextView) convertView
					.findViewById(R.id.header_txt_order);
			convertView.setTag(groupHolder);
		} else
			groupHolder = (GroupViewHolder) convertView.getTag();
		// The typeface is reapplied on every bind, not only when the header is first inflated.
		Theme.setTypeface(groupHolder.nameGroup, Theme.Style.MEDIUM);
		// After binding, each rendered group is expanded through the parent cast to
		// ExpandableListView, so groups do not stay collapsed and this adapter only works inside
		// an ExpandableListView.
		if (groupPosition >= 0 && groupPosition < listOrder.size()) {
			GroupOrder group = (GroupOrder) getGroup(groupPosition);
			groupHolder.nameGroup.setText(group.getOrderName());
		}

		((ExpandableListView) parent).expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable in the list's own sense; taps are handled by the click listener
		// set on each row view in getChildView.
		return false;
	}

	/**
	 * Registers or replaces the single listener; passing null turns the callbacks off.
	 */
	public void onActionItemClickOrder(onActionToCart onItemClickOrder) {
		this.onItemClickOrder = onItemClickOrder;
	}

	static class GroupViewHolder {
		protected TextView nameGroup;
	}

	/**
	 * Cached subviews of one child row; imgCurrent holds the thumbnail for current orders and
	 * imgSubmit the status icon for history orders.
	 */
	static class ChildViewHolder {
		protected TextView nameRestuarant;
		protected TextView totalDish;
		protected TextView cost;
		protected TextView time;
		protected TextView submit;
		protected ImageView imgSubmit;
		protected ImageView imgDetail;
		protected ImageView imgCurrent;
		protected ImageView imgPaid;
	}
}
