/*
 * Lists coupons near the static lat and lng one page at a time, in a list that supports both
 * pull-to-refresh and load-more. searchCoupon(0) runs on create and on each pull, and the list is
 * cleared when that reply arrives. Load-more requests the next page, starting at the current list
 * size, until the list reaches the server's total_results. Tapping a row passes that coupon,
 * together with a Restaurant built from the coupon's restaurant id and name, to
 * CouponDetailsActivity through its static fields, then starts it. The adapter shares listCoupon,
 * so notifyDataSetChanged is enough to show updates.
 */
package com.ellenix.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullAndLoadListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ellenix.AppConfig;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.adapter.CouponAdapter;
import com.ellenix.model.Coupon;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.BaseActivity;
import com.ellenix.util.ParserUtility;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponManageActivity extends BaseActivity {
	private PullAndLoadListView pullLoadMoreView;
	/**
	 * Set by the caller before this activity starts, and used as the search centre for every
	 * request.
	 */
	public static double lat;
	public static double lng;
	private CouponAdapter couponAdapter;
	private View emptyView;

	/**
	 * Updated from each successful reply and compared with the list size to decide whether more
	 * pages exist.
	 */
	private int totalCoupon = 0;
	private List<Coupon> listCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_manage);

		initHeader();
		listCoupon = new ArrayList<Coupon>();
		// Inflated without a parent and attached as the list's empty view only after a reply
		// arrives.
		emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
		couponAdapter = new CouponAdapter(this, listCoupon);
		pullLoadMoreView = (PullAndLoadListView) findViewById(R.id.manange_coupon_list);
		pullLoadMoreView.setScrollingWhileRefreshingEnabled(false);
		pullLoadMoreView.getRefreshableView().setAdapter(couponAdapter);
		initListView();
		searchCoupon(0);
	}

	private void initHeader() {
		findViewById(R.id.idShopHeader).setVisibility(View.INVISIBLE);
		findViewById(R.id.idShareOption).setVisibility(View.INVISIBLE);
		findViewById(R.id.idBackHeader).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.idBackHeader)).setImageResource(R.drawable.bt_back_selector);
		((TextView) findViewById(R.id.restaurant_title)).setText(R.string.home_coupon_title);
	}

	private void initListView() {
		pullLoadMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				searchCoupon(0);
			}
		});
		pullLoadMoreView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// With 20 coupons loaded and a total of 45, the next request starts at offset 20.
				// Once the list holds all 45, load-more only ends its own progress state.
				if (listCoupon.size() < totalCoupon) {
					int startIndex = listCoupon.size();
					searchCoupon(startIndex);
				} else {
					pullLoadMoreView.onLoadMoreComplete();
				}
			}
		});
		pullLoadMoreView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header takes the first list position
				CouponDetailsActivity.coupon = listCoupon.get(position - 1);
				// The details screen reads the coupon's restaurant as well, by the reply's id and name.
				CouponDetailsActivity.restaurant = new Restaurant();
				CouponDetailsActivity.restaurant.setId(CouponDetailsActivity.coupon.restaurantId);
				CouponDetailsActivity.restaurant.setName(CouponDetailsActivity.coupon.restaurantName);
				Intent intent = new Intent(CouponManageActivity.this, CouponDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void searchCoupon(int offset) {
		showLoading();
		// RADIUS_MAX serves as the radius when no limit is set. Otherwise the miles saved in
		// settings are used.
		int radius = Constants.RADIUS_MAX;
		if (AppPreferences.INSTANCE.useRadiusRes()) {
			radius = AppPreferences.INSTANCE.getMiles();
		}
		ServiceManager.searchCoupon(this, lat, lng, radius, AppConfig.LOAD_MORE_LIMIT, offset, new AsyncCallback() {
			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse == null || TextUtils.isEmpty(httpResponse.getBodyAsString())) {
					onError(null);
					return;
				}
				String response = httpResponse.getBodyAsString();
				Log.i("ElleNix", "Response: " + response);
				try {
					JSONObject jsResponse = new JSONObject(response);
					if (jsResponse.getString("status").equals("success")) {
						// The list is cleared when the reply arrives rather than when the request
						// is sent, so the old rows stay visible during a refresh. offset is never
						// reassigned, which lets the anonymous callback capture it.
						if (offset == 0) {
							listCoupon.clear();
						}
						// Each page reply replaces the total, so load-more always compares against
						// the latest server count.
						totalCoupon = ParserUtility.getIntergerValue(jsResponse, "total_results");
						listCoupon.addAll(ParserUtility.parserCouponRestaurant(
								ParserUtility.getJsonArray(jsResponse, "result"), true));
						couponAdapter.notifyDataSetChanged();
					} else {
						// On a non-success status the server's error_msg is shown and the existing
						// rows are kept.
						Toast.makeText(CouponManageActivity.this, jsResponse.getString("error_msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Both completion calls run whichever gesture started the request, so the refresh
				// or load-more indicator always stops.
				pullLoadMoreView.onRefreshComplete();
				pullLoadMoreView.onLoadMoreComplete();
				hideLoading();
				// The empty view is attached only once, on the first reply that leaves the list
				// empty. After that, ListView shows or hides it by itself according to the adapter
				// count.
				if (listCoupon.size() == 0 && pullLoadMoreView.getRefreshableView().getEmptyView() == null) {
					pullLoadMoreView.getRefreshableView().setEmptyView(emptyView);
				}
			}

			@Override
			public void onError(Exception e) {
				pullLoadMoreView.onRefreshComplete();
				pullLoadMoreView.onLoadMoreComplete();
				hideLoading();
				// On error the empty view is attached even if rows are present. ListView still
				// shows it only while the adapter is empty.
				if (pullLoadMoreView.getRefreshableView().getEmptyView() == null) {
					pullLoadMoreView.getRefreshableView().setEmptyView(emptyView);
				}
			}
		});
	}

	public void backOnclick(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
