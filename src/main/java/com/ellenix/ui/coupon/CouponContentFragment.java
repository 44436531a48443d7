/*
 * Displays one coupon card, showing its offer, term and discount, from the public coupon and
 * position fields. These fields must be set before the view is created, because onViewCreated
 * reads them once. Tapping the card asks a yes/no question, and on yes it passes the coupon id and
 * position to the listener registered through onActionCoupon. With a null coupon the card keeps
 * its layout text and gets no click handler.
 */
package com.ellenix.ui.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.model.Coupon;
import com.ellenix.view.dialog.DialogQuestion;

/**
 * Shows the coupon that its adapter gave this instance, with its position in the list.
 */
public class CouponContentFragment extends Fragment {
	public Coupon coupon = null;
	public int position = 0;
	private TextView couponMerchantName, couponOffer, discount, discountDescription;
	private LinearLayout layoutCoupon;

	private onClickUseCoupon onClickCoupon;

	public interface onClickUseCoupon {
		public void onClickCoupon(int couponId, int position);
	}

	public static CouponContentFragment newInstance() {
		return new CouponContentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Returns no view without a container. The framework then skips onViewCreated, and
		// layoutCoupon stays null.
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.coupon_item, container, false);
		layoutCoupon = (LinearLayout) view.findViewById(R.id.bg_coupon_discount);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		couponMerchantName = (TextView) view.findViewById(R.id.coupon_merchant_name);
		couponOffer = (TextView) view.findViewById(R.id.coupon_offer_details);
		discount = (TextView) view.findViewById(R.id.coupon_discount);
		discountDescription = (TextView) view.findViewById(R.id.coupon_discount_description);
		if (coupon != null) {
			couponMerchantName.setText(coupon.offer);
			couponOffer.setText(coupon.term);
			// Shows the raw discount number followed by a fixed "Off" label, without the type or
			// currency formatting used on the details screen.
			discount.setText(coupon.discount + "");
			discountDescription.setText("Off");
			layoutCoupon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogQuestion dialog = new DialogQuestion(getActivity(),
							getString(R.string.use_coupon_question_use),
							getString(android.R.string.yes), getString(android.R.string.no),
							new DialogQuestion.QuestionListener() {

								@Override
								public void btnOkClick() {
									// The listener is optional. It reads this fragment's coupon
									// and position when OK is pressed.
									if (onClickCoupon != null)
										onClickCoupon.onClickCoupon(coupon.id, position);
								}

								@Override
								public void btnCancleClick() {

								}
							});
					dialog.show();
				}
			});
		}

	}

	/**
	 * Stores the listener that is read when OK is pressed, so it can be set before or after the
	 * view is built.
	 */
	public void onActionCoupon(onClickUseCoupon updateListener) {
		onClickCoupon = updateListener;
	}
}
