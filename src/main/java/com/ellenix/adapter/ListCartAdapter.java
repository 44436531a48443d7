/*
 * Shows cart entries as rows with thumbnail, dish name with variant, line total, quantity,
 * instruction and chosen extras, all rebuilt on every bind. Each row wires three actions: tapping
 * the quantity opens DialogOrder, the remove button opens DialogQuestion, and tapping the row
 * hands the cart to OrderItemUpdateActivity through a static field. A listener registered with
 * onActionUpdateDishOfCart is optional, and without it the database writes still happen but the
 * host is not told.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.Cart;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.Option;
import com.ellenix.ui.order.OrderItemUpdateActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.view.dialog.DialogOrder;
import com.ellenix.view.dialog.DialogQuestion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per cart entry. Amount changes and removals write to LOCDatabase and then report through
 * onActionUpdateCart; they do not change listCart itself.
 */
public class ListCartAdapter extends ArrayAdapter<Cart> {
	private final Activity activity;
	private final List<Cart> listCart;
	/**
	 * Null until onActionUpdateDishOfCart is called; both callbacks check it before use.
	 */
	private onActionUpdateCart onActionUpdate;
	public interface onActionUpdateCart {
		public void onUpdateCart();
	}
	public ListCartAdapter(Activity activity, List<Cart> list) {
		super(activity, R.layout.cart_item, list);
		this.activity = activity;
		this.listCart = list;
	}

	/**
	 * Refills the list in place, so the ArrayAdapter, which holds the same reference, sees the new
	 * entries; it does not call notifyDataSetChanged.
	 */
	public void addAll(List<Cart> listCart) {
		if (this.listCart != null && !this.listCart.isEmpty()) {
			this.listCart.clear();
		}
		this.listCart.addAll(listCart);
	}
	public List<Cart> getListCart(){
		return listCart;
	}
	@Override
	public int getCount() {
		return listCart == null ? 0 : listCart.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ListHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.cart_item, null);
			holder = new ListHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cart_icon);
			holder.cartName = (TextView) convertView
					.findViewById(R.id.cart_name);
			holder.cartCost = (TextView) convertView
					.findViewById(R.id.cart_cost);
			holder.cartCount = (TextView) convertView
					.findViewById(R.id.cart_number);
			holder.removeCart = (ImageButton) convertView
					.findViewById(R.id.remove_cart);
			holder.extraTopping = (LinearLayout) convertView
					.findViewById(R.id.toping_extra);
			holder.instruction = (TextView) convertView
					.findViewById(R.id.instruction_cart);
			Theme.setTypeface(holder.cartName, Theme.Style.BOLD);
			Theme.setTypeface(holder.cartCount, Theme.Style.NORMAL);
			Theme.setTypeface(holder.instruction, Theme.Style.NORMAL);
			Theme.setTypeface(holder.cartCost, Theme.Style.ARIAL);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		final Cart cart = listCart.get(position);
		if (!TextUtils.isEmpty(cart.getThumb())) {
			holder.icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(cart.getThumb(), holder.icon);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		// Line total is unit cost times quantity: totalCost "4.50" with totalBuy "3" gives 13.5
		// before rounding. A non-numeric totalBuy makes Integer.valueOf throw
		// NumberFormatException.
		double cost = ParserUtility.doubleFromString(cart.totalCost);
		cost = cost * Integer.valueOf(cart.totalBuy);
		String instanceName = "";
		if(cart.getDishInstance()!= null&&!TextUtils.isEmpty(cart.getDishInstance().getName())){
			instanceName=cart.getDishInstance().getName();
		}
		// The variant is wrapped in parentheses, e.g. "Pizza (Large)"; without one the name ends
		// in a trailing space.
		instanceName = String.format("%s",
				TextUtils.isEmpty(instanceName) ? "" : "(" + instanceName + ")");
		holder.cartName.setText(String.format("%s %s", cart.getDishName(),
				instanceName));
		String priceValue = ParserUtility.roundDigitUp(activity, cost);
		holder.cartCost.setText(priceValue);
		holder.cartCount.setText("" + cart.getTotalBuy());
		// The instruction text is set even when hidden, so the view always holds this cart's
		// value.
		if (TextUtils.isEmpty(cart.getInstrucstion())) {
			holder.instruction.setVisibility(View.GONE);
		} else {
			holder.instruction.setVisibility(View.VISIBLE);
		}
		holder.instruction.setText(String.format("%s: %s", activity
				.getResources().getString(R.string.order_instruction), cart
				.getInstrucstion()));
		// Recycled rows still carry the previous cart's extras, so they are cleared before new
		// ones are added.
		holder.extraTopping.removeAllViews();
		for (int i = 0; i < cart.getDishExtras().size(); i++) {
			DishDetailExtras dishExtras = cart.getDishExtras().get(i);
			View v = activity.getLayoutInflater().inflate(
					R.layout.cart_extras_item, null);
			String nameExtra = dishExtras.getName();
			// Per-modifier extras carry one price for the whole group instead of per option
			boolean perModifier = dishExtras.modifierType
					.equals(DishDetailExtras.ModifierType.per_modifiers);
			if (perModifier) {
				String modifierPrice = "";
				// A group price shows only when positive; otherwise the title just gains a
				// trailing space.
				if (dishExtras.modifierPrice > 0) {
					modifierPrice = "("
							+ CurrencyUtil.getCurrencyPrice(
									cart.getCurrency(), ParserUtility
											.roundDigitUp(activity,
													dishExtras.modifierPrice))
							+ ")";
				}
				nameExtra = nameExtra
						+ String.format(" %s", modifierPrice);
			}
			((TextView) v.findViewById(R.id.cart_title_extras))
					.setText(nameExtra);
			Theme.setTypeface(
					(TextView) v.findViewById(R.id.cart_title_extras),
					Theme.Style.NORMAL);

			// Only checked options are listed. Their price is looked up by the variant id, or null
			// when there is no variant, and it is left off for per-modifier groups since the group
			// price is already in the title.
			for (int j = 0; j < dishExtras.getListOption().size(); j++) {
				Option option = dishExtras.getListOption().get(j);
				if (option.isChecked()) {
					View desc = activity.getLayoutInflater().inflate(
							R.layout.cart_extras_item_desc, null);
					String optionPrice = CurrencyUtil
							.getCurrencyPrice(cart.getCurrency(), option
									.getPriceOption(cart.getDishInstance() != null ? cart.getDishInstance().getId() : null));
					optionPrice = " (" + optionPrice + ")";
					Theme.setTypeface((TextView) desc
							.findViewById(R.id.cart_title_extras_sub),
							Theme.Style.NORMAL);
					((TextView) desc.findViewById(R.id.cart_title_extras_sub))
							.setText(option.getName()
									+ " "
									+ (perModifier ? "" : optionPrice));
					((LinearLayout) v.findViewById(R.id.cart_desc_extras))
							.addView(desc);

				}
			}
			holder.extraTopping.addView(v);
		}
		// Final copy so the dialog callback can update this row's views.
		final ListHolder cartHolder=holder;
		holder.cartCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens at the cart's current quantity.
				DialogOrder dialog = new DialogOrder(activity, Integer.valueOf(cart.getTotalBuy()), cart.getDishName(), new DialogOrder.DialogQuestionListener() {
					
					@Override
					public void btnOkClick(int value ) {
						boolean isSuccess = LOCDatabase.INSTANCE
								.updateAmountOrderFood(cart.getId(),
										String.valueOf(value));
						// The row is updated only if the database write succeeds. For example,
						// choosing 2 with unit cost "4.50" shows 9.0 after rounding.
						if (isSuccess) {
							cartHolder.cartCount.setText("" + value);
							double cost=ParserUtility.doubleFromString(cart.getTotalCost())*value;
							String priceValue = ParserUtility.roundDigitUp(
									activity, cost);
							cartHolder.cartCost.setText(priceValue);
							if(onActionUpdate!=null){
								onActionUpdate.onUpdateCart();
							}

						}

						
					}
				});
				dialog.show();
			
	
			}
		});

		holder.removeCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogQuestion dialog = new DialogQuestion(activity,
						activity.getString(R.string.question_remove_dish),
						activity.getString(R.string.btn_delete),
						activity.getString(R.string.btn_cancel),
						new DialogQuestion.QuestionListener() {

							@Override
							public void btnOkClick() {
								// A cart without an id is not removed and the listener is not
								// called, so the row stays.
								if (!TextUtils.isEmpty(cart.id)) {
									LOCDatabase.INSTANCE
											.removeOrderFood(cart.id);
									if(onActionUpdate!=null){
										onActionUpdate.onUpdateCart();
									}
									
								}
							}

							@Override
							public void btnCancleClick() {

							}
						});
				dialog.show();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OrderItemUpdateActivity reads the cart from this static field, so it is set
				// before the activity starts with request code 0.
				OrderItemUpdateActivity.cart = cart;
				Intent intent = new Intent(activity,
						OrderItemUpdateActivity.class);
				activity.startActivityForResult(intent, 0);

			}
		});
		return convertView;
	}

	static class ListHolder {
		ImageView icon;
		TextView cartName;
		TextView cartCost;
		TextView cartCount;
		ImageButton removeCart;
		LinearLayout extraTopping;
		TextView instruction;
	}
	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void onActionUpdateDishOfCart(onActionUpdateCart l){
		onActionUpdate=l;
	}
}
