/*
 * Shows the full details of one coupon and requests its promo code from the server. The coupon and
 * restaurant come from static fields that the caller sets before starting the activity. onCreate
 * fills the views from them, shows the loading indicator and then sends the request. The reply
 * callback shows either the code or a fallback text and hides the indicator. An empty reply, a
 * JSON parse failure or a network error all end in onError, which hides the indicator and shows a
 * toast.
 */
package com.ellenix.ui.coupon;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Coupon;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.ui.BaseActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailsActivity extends BaseActivity {

	/**
	 * Set by the caller before starting this activity, and read by initCoupon and requestCode.
	 */
	public static Coupon coupon;
	/**
	 * Must be non-null whenever coupon is, because initCoupon reads its thumbURL and name.
	 */
	public static Restaurant restaurant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_details);

		initView();
		initCoupon();
		showLoading();
		requestCode();
	}

	private void initView() {
		findViewById(R.id.idShopHeader).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.restaurant_title)).setText("Coupon Details");
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.BOLD);
		((TextView) findViewById(R.id.coupon_applicable)).setPaintFlags(((TextView) findViewById(R.id.coupon_applicable))
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initCoupon() {
		if (coupon != null) {
			// startdate and enddate are in seconds. The 1000L makes the multiplication use long
			// arithmetic, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms without
			// overflowing int.
			String startDate = DateUtil.getStringTime(coupon.startdate * 1000L, "MM/dd/yyyy");
			String endDate = DateUtil.getStringTime(coupon.enddate * 1000L, "MM/dd/yyyy");
			ImageLoader.getInstance().displayImage(restaurant.thumbURL,
					(ImageView) findViewById(R.id.coupon_thumb));
			((TextView) findViewById(R.id.coupon_name_merchant)).setText(restaurant.name);
			((TextView) findViewById(R.id.coupon_offer_detail)).setText(coupon.offer);
			// With discountType 0 and a discountView of "15", the label reads "15% off". Any other
			// type puts the currency symbol first and the value second.
			String discountView = ParserUtility.floorDouble(coupon.discount);
			// Percentage discounts show "<value>%", fixed ones "<currency><value>"
			((TextView) findViewById(R.id.coupon_discount)).setText(Html.fromHtml(String.format(
					"%s%s off",
					coupon.discountType == 0 ? discountView : CurrencyUtil
							.getCurrencySymbol(coupon.currency), coupon.discountType == 0 ? "%"
							: discountView)));

			((TextView) findViewById(R.id.coupon_applicable)).setText(coupon.couponApplicable()
					+ (coupon.applicable != 2 ? " Only" : ""));

			((TextView) findViewById(R.id.coupon_start_date)).setText(String.format(
					getString(R.string.start_coupon_date), startDate));
			((TextView) findViewById(R.id.coupon_end_date)).setText(String.format(
					getString(R.string.end_coupon_date), endDate));
			((TextView) findViewById(R.id.coupon_term_below)).setText(coupon.term);
			((TextView) findViewById(R.id.coupon_description)).setText(coupon.term);
			((TextView) findViewById(R.id.coupon_see_term_bellow)).setBackgroundColor(coupon.bgColor());

			// The background must be a LayerDrawable with a GradientDrawable layer whose id is
			// shape_id, or the casts throw. Only that layer is recoloured to the coupon colour.
			View v = findViewById(R.id.content_promocode);
			GradientDrawable shape = (GradientDrawable) ((LayerDrawable) v.getBackground())
					.findDrawableByLayerId(R.id.shape_id);
			shape.setColor(coupon.bgColor());
		}
	}

	private void requestCode() {
		ServiceManager.requestPromoCode(this, coupon.id, new AsyncCallback() {
			@Override
			public void onComplete(HttpResponse httpResponse) {
				// A missing or empty body goes to onError, the same path as a network failure.
				if (httpResponse == null || TextUtils.isEmpty(httpResponse.getBodyAsString())) {
					onError(null);
					return;
				}
				Log.i("ElleNix", httpResponse.getBodyAsString() + " - Coupon");
				try {
					JSONObject jsResponse = new JSONObject(httpResponse.getBodyAsString());
					// Any status other than "success" shows a fixed message in place of the code
					// and still hides the loading indicator.
					if (ParserUtility.getStringValue(jsResponse, "status").equals("success")) {
						((TextView) findViewById(R.id.coupon_promocode)).setText(ParserUtility
								.getStringValue(jsResponse, "code"));
						hideLoading();
					} else {
						((TextView) findViewById(R.id.coupon_promocode))
								.setText("Promo code not available at this time");
						hideLoading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onError(null);
				}
			}

			@Override
			public void onError(Exception e) {
				hideLoading();
				Toast.makeText(CouponDetailsActivity.this, getString(R.string.error_server_connection),
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	public void backOnclick(View view) {
		finish();
	}
}
