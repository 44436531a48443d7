/*
 * Shows dish options as a single-choice list: tapping a row checks it, unchecks all others, and
 * reports the position to the listener set with onActionClickSingleChoise. Each row shows the
 * option's name, an optional description and a price formatted with the pattern from setCurrency,
 * using the promotion price while the promotion is running.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;

import java.util.Date;
import java.util.List;

public class SingleChoiceInstanceAdapter extends ArrayAdapter<DishDetailInstance> {
	public interface onClickSingleChoise {
		public void onClickSingle(int position);
	}

	/**
	 * Format pattern for the price text; it must be set before rows are bound, since String.format
	 * throws NullPointerException on a null pattern.
	 */
	private String currency;
	private onClickSingleChoise singleListener;
	private LayoutInflater inflater;
	private List<DishDetailInstance> listInstance;

	public SingleChoiceInstanceAdapter(Activity context, LayoutInflater inflater, List<DishDetailInstance> list) {
		super(context, R.layout.single_choice_item, list);
		this.inflater = inflater;
		this.listInstance = list;
	}

	public String getCurency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.single_choice_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.single_choise_name);
			holder.desc = (TextView) convertView.findViewById(R.id.single_choise_desc);
			holder.bonus = (TextView) convertView.findViewById(R.id.id_bonus_option);
			holder.choise = (ImageView) convertView.findViewById(R.id.single_choise_check);
			Theme.setTypeface(holder.title, Theme.Style.MEDIUM);
			Theme.setTypeface(holder.bonus, Theme.Style.ARIAL);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DishDetailInstance instance = listInstance.get(position);
		holder.title.setText(instance.getName());
		holder.desc.setVisibility(TextUtils.isEmpty(instance.description) ? View.GONE : View.VISIBLE);
		holder.desc.setText(instance.description);
		// The price is worked out twice per bind, once for the text and once for visibility; a
		// price that parses to zero or less, such as "0", is hidden.
		holder.bonus.setText(String.format(currency, currentPrice(instance)));
		holder.bonus.setVisibility(ParserUtility.doubleFromString(currentPrice(instance)) > 0 ? View.VISIBLE : View.GONE);
		if (instance.isChecked())
			holder.choise.setImageResource(R.drawable.single_choice_selected);
		else
			holder.choise.setImageResource(R.drawable.single_choice_normal);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every option before checking the tapped one, so at most one stays
				// checked, then redraws all rows so their icons follow.
				for (DishDetailInstance instance : listInstance) {
					instance.setChecked(false);
				}
				listInstance.get(position).setChecked(true);
				notifyDataSetChanged();
				if (singleListener != null) {
					singleListener.onClickSingle(position);
				}
			}
		});

		return convertView;
	}

	static class Holder {
		TextView title;
		TextView desc;
		TextView bonus;
		ImageView choise;
	}

	private String currentPrice(DishDetailInstance dish) {
		String finalCost = "";
		// The promotion price replaces the regular one only while the promotion runs and the
		// promotion price is non-empty; otherwise the regular price string is returned unchanged.
		if (isPromotionRunning(dish.getExpiration_date())) {
			if (dish.getPromotion_price() != null && !TextUtils.isEmpty(dish.getPromotion_price())) {
				finalCost = dish.getPromotion_price();
			} else {
				finalCost = dish.getPrice();
			}
		} else {
			finalCost = dish.getPrice();
		}
		return finalCost;
	}

	private boolean isPromotionRunning(long expirationDate) {
		// The expiration is in seconds and is scaled to milliseconds, e.g. 1,000 becomes
		// 1,000,000. A match on the MM/dd/yyyy calendar day counts as running even if the exact
		// time has passed; other cases defer to DateUtil.compareDateTime.
		long datePromotion = expirationDate * 1000;
		long dateNow = new Date().getTime();
		// Start OR End same date
		if (DateUtil.getStringTime(datePromotion, "MM/dd/yyyy").equals(DateUtil.getStringTime(dateNow, "MM/dd/yyyy")))
			return true;
		// Not over date promotion
		return DateUtil.compareDateTime(datePromotion, dateNow);
	}

	/**
	 * Registers or replaces the single listener told about each tapped position.
	 */
	public void onActionClickSingleChoise(onClickSingleChoise singleListener) {
		this.singleListener = singleListener;
	}
}
