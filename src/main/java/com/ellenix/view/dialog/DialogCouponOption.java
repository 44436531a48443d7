/*
 * A list dialog, screen width minus 20 px on each side, in which the user picks at most one coupon
 * for the cart. The isChecked flags on the passed coupon objects hold the selection: the item
 * click listener rewrites them, the row highlight is drawn from them and the OK button reads the
 * first checked one back. notifyDataSetChanged after each accepted tap keeps the list's look in
 * step with the flags.
 */
package com.ellenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ellenix.R;
import com.ellenix.adapter.CouponAdapter;
import com.ellenix.model.Coupon;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.SystemUtil;

import java.util.ArrayList;

/**
 * Choice of the coupon for the cart. The coupons are copies, and the one applied now comes in
 * checked. A tap checks a coupon (or unchecks it); a coupon whose minimum is above the subtotal
 * cannot be checked. OK reports the checked coupon, or null for no coupon; Cancel reports nothing.
 */
public class DialogCouponOption extends Dialog {
	/**
	 * Background of the checked coupon's row; all other rows are transparent.
	 */
	private static final int CHECKED_COLOR = 0xFFDDEEFF;

	private View mContent;
	private Activity mContext;
	private ArrayList<Coupon> listCoupon;
	private double subTotal;
	private QuestionCoupon listener;
	private CouponAdapter adapter;
	/**
	 * Pixels, not dp: the dialog is 40 px narrower than the screen whatever the density.
	 */
	private int offsetX = 20;

	public DialogCouponOption(Activity context, ArrayList<Coupon> listCoupon, double subTotal, QuestionCoupon listener) {
		super(context);
		// Window features must be requested before any content is set, which is why this happens
		// in the constructor rather than in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Removes the default dialog frame background so only the inflated layout is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mContext = context;
		this.listCoupon = listCoupon;
		this.subTotal = subTotal;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = factory.inflate(R.layout.dialog_coupon_option, null);
		setUpView(mContent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(mContent, params);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point size = SystemUtil.getScreenSize(mContext);
		// Set on the window after setContentView; for example a 1080 px wide screen gives 1080 - 2
		// * 20 = 1040 px.
		param.width = size.x - offsetX * 2;
		getWindow().setAttributes(param);
	}

	private void setUpView(View view) {
		ListView list = (ListView) view.findViewById(R.id.dialog_coupon_list);
		// The checked coupon's row is highlighted.
		adapter = new CouponAdapter(mContext, listCoupon) {

			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup) {
				View row = super.getView(position, convertView, viewGroup);
				// Every row sets its background, recycled convertViews included, so a reused row
				// never keeps an old highlight.
				row.setBackgroundColor(listCoupon.get(position).isChecked ? CHECKED_COLOR : Color.TRANSPARENT);
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Coupon coupon = listCoupon.get(position);
				// Only checking is blocked: a coupon that is already checked can always be
				// unchecked. With subtotal 30 and minimum 50, tapping an unchecked coupon shows
				// the toast and leaves the selection unchanged.
				if (!coupon.isChecked && subTotal < coupon.minimum) {
					Toast.makeText(mContext, String.format(mContext.getString(R.string.min_coupon_toast),
							CurrencyUtil.getCurrencyPrice(coupon.currency, String.valueOf(coupon.minimum))),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The new state is taken before all flags are cleared, so tapping the checked
				// coupon leaves none checked and tapping another moves the single check to it.
				boolean check = !coupon.isChecked;
				for (Coupon item : listCoupon) {
					item.isChecked = false;
				}
				coupon.isChecked = check;
				adapter.notifyDataSetChanged();
			}
		});

		Button ok = (Button) view.findViewById(R.id.dialog_coupon_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Staying null when nothing is checked tells the listener the cart gets no coupon.
				Coupon checked = null;
				for (Coupon item : listCoupon) {
					if (item.isChecked) {
						checked = item;
						break;
					}
				}
				if (listener != null) {
					listener.btnClick(checked);
				}
				dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.dialog_coupon_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flags changed by taps stay on the coupon objects; Cancel only closes without
				// resetting them.
				dismiss();
			}
		});
	}

	/**
	 * Called only from OK, with the checked coupon or null.
	 */
	public interface QuestionCoupon {

		public void btnClick(Coupon coupon);
	}
}
