/*
 * Shows one restaurant's menu as an expandable, pull-to-refreshable list, with a header for
 * coupons and reviews and a sliding category panel on the right. The restaurant arrives through
 * the static `restaurant` field, not the Intent, and the other screens this one opens receive it
 * the same way. onCreate starts the coupon and dish requests. Their callbacks parse JSON into
 * category groups, push the groups into `listAdapter` and send the category names to `mFrag`. Cart
 * cost and badge come from `LOCDatabase` and are refreshed in onResume and onNewIntent.
 */
package com.ellenix.ui.items;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ellenix.R;
import com.ellenix.adapter.ItemsAdapter;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.Coupon;
import com.ellenix.model.Dish;
import com.ellenix.model.ManageMenuDishExpand;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.coupon.CouponDetailsActivity;
import com.ellenix.ui.order.CartActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.SystemUtil;
import com.ellenix.util.analytics.MyTracker;
import com.ellenix.util.notification.C2DMRegistrationReceiver;
import com.ellenix.view.CustomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sliding menu comes from the base class; `toggle()` and `getSlidingMenu()` act on the
 * category panel built in initCategorySlide.
 */
public class ItemActivity extends SlidingFragmentActivity {

    private ItemsAdapter listAdapter;
    /**
     * Must be set by the caller before launching; onCreate finishes at once when it is null. The
     * dish callback also writes currency, tax and fees into this shared object.
     */
    public static Restaurant restaurant = null;
    /**
     * Flat list of every dish from the last successful dish response, cleared at the start of each
     * response. Its emptiness decides whether the screen redirects to the details page.
     */
    private List<Dish> listAllDishes;
    /**
     * Category groups shown by the adapter, which receives this same list instance at
     * construction. Its contents are replaced in place, never reassigned, during parsing and
     * filtering.
     */
    private List<ManageMenuDishExpand> listMenuDishExpand;

    private ViewGroup viewHeader;
    private PullToRefreshExpandableListView pullToRefreshListView;
    private ExpandableListView listView;
    /**
     * Read from the "root_activity" extra (default 0) and forwarded unchanged to the adapter, the
     * details screen and the cart.
     */
    private int rootActivty = 0;

    /**
     * Assigned only in initCategorySlide, either created or recovered after restore; the dish
     * callback and filtering call setData on it.
     */
    protected ItemCategoryFragment mFrag;
    /**
     * Reassigned to a fresh list by each successful coupon response; its size feeds the scroll
     * offset in categoryOnclick.
     */
    private List<Coupon> listCoupon;
    private LinearLayout lvCoupon;
    /**
     * Ids of five RatingBars in the header. factoryReviewsUsers shows exactly one of them, picked
     * by the rating's range.
     */
    private static int[] reivewUser = new int[]{R.id.rating_star_1, R.id.rating_star_2,
            R.id.rating_star_3, R.id.rating_star_4, R.id.rating_star_5};
    /**
     * Becomes true on the first pull and is never reset here. After that, an empty menu shows a
     * toast instead of leaving the screen.
     */
    private boolean pullRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dish);

        // setContentView has already run, but nothing else may touch `restaurant`, so the method
        // returns right after finish().
        if (restaurant == null) {
            finish();
            return;
        }

        MyTracker.openRestaurant(restaurant.getName(), restaurant.getId());
        listAllDishes = new ArrayList<Dish>();
        listMenuDishExpand = new ArrayList<ManageMenuDishExpand>();
        listCoupon = new ArrayList<Coupon>();

        rootActivty = getIntent().getIntExtra("root_activity", 0);
        pullToRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.list_dish);
        // Blocks scrolling while a refresh runs, so the list can't be moved while its data is
        // cleared and rebuilt.
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                        // Coupons and dishes reload in parallel; each callback ends or updates the
                        // refresh state on its own.
                        pullRefresh = true;
                        loadListCoupon();
                        loadListDish();
                    }
                });

        listView = pullToRefreshListView.getRefreshableView();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against `listView` only for layout params (attach is false), then added as a
        // header before setAdapter, the order older Android versions require.
        viewHeader = (ViewGroup) inflater.inflate(R.layout.dish_list_header, listView, false);
        // The call button shows only if the device can place calls and a phone number exists;
        // either missing hides it with GONE.
        if (SystemUtil.hasPhone(this) && !TextUtils.isEmpty(restaurant.getPhone())) {
            viewHeader.findViewById(R.id.call).setVisibility(View.VISIBLE);
        } else {
            viewHeader.findViewById(R.id.call).setVisibility(View.GONE);
        }

        viewHeader.findViewById(R.id.restaurant_closed).setVisibility(restaurant.isOpening ? View.GONE : View.VISIBLE);

        lvCoupon = (LinearLayout) viewHeader.findViewById(R.id.coupon_list_of_restaurant);
        listView.addHeaderView(viewHeader);

        // The adapter and this activity share `listMenuDishExpand`, so later in-place changes to
        // it reach the adapter once it is notified.
        listAdapter = new ItemsAdapter(this, listMenuDishExpand, restaurant);
        listView.setAdapter(listAdapter);
        listAdapter.setRootActivity(rootActivty);

        findViewById(R.id.header_list_dish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the restaurant over through the details screen's static field, marked
                // `hasInfo`, together with the root-activity marker.
                restaurant.hasInfo = true;
                RestaurantDetailsActivity.resOriginal = restaurant;
                Intent intent = new Intent(ItemActivity.this, RestaurantDetailsActivity.class);
                intent.putExtra("root_activity", rootActivty);
                startActivity(intent);
            }
        });

        // Both requests are asynchronous, so their callbacks may arrive in either order and only
        // after the setup below has run.
        loadListCoupon();
        loadListDish();
        loadRestaurantInfo();
        // The dish-list callback calls mFrag.setData, so mFrag must be assigned here before that
        // callback arrives.
        initCategorySlide(savedInstanceState);
        initHeader();

        // A rating of zero or less hides both the "no rating" view and the reviews block.
        // Otherwise factoryReviewsUsers shows a single star bar, and the count reads, for example,
        // "12 Reviews".
        if (restaurant.getYelpRating() <= 0) {
            viewHeader.findViewById(R.id.no_rating).setVisibility(View.GONE);
            viewHeader.findViewById(R.id.reviews_content).setVisibility(View.GONE);
        } else {
            factoryReviewsUsers(viewHeader, restaurant.getYelpRating());
            ((TextView) viewHeader.findViewById(R.id.reviews_comment)).setText(String
                    .format("%s Reviews", restaurant.getYelpReviewsCount()));
        }
    }

    /**
     * Hides the cost button and sets the badge to 0 only when the stored price is at most zero and
     * no order row exists for this restaurant and location. Otherwise it shows the price, rounded
     * up by ParserUtility and formatted in the restaurant's currency, and the stored item count.
     */
    private void updateCost() {
        if (getCostRestaurant() <= 0
                && !LOCDatabase.INSTANCE.existOrderRestaurant(restaurant.id,
                        restaurant.location_id)) {
            findViewById(R.id.cost_order_restaurant).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.cart_bagge)).setText(String.format("%s", 0));
        } else {
            Theme.setTypeface((Button) findViewById(R.id.cost_order_restaurant), Theme.Style.ARIAL);
            String price = CurrencyUtil.getCurrencyPrice(restaurant.getCurrency(),
                    ParserUtility.roundDigitUp(this, getCostRestaurant()));
            ((Button) findViewById(R.id.cost_order_restaurant)).setText(price);

            findViewById(R.id.cost_order_restaurant).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cart_bagge)).setText(String.format("%s",
                    LOCDatabase.INSTANCE.getCountOrderFoodOfLocation(restaurant.id,
                            restaurant.location_id)));
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the cart icon's space in the header when this restaurant
     * can't take orders.
     */
    private void initHeader() {
        ((ImageView) findViewById(R.id.idShopHeader)).setVisibility(restaurant.isCanOrder() ? View.VISIBLE
                        : View.INVISIBLE);
        findViewById(R.id.cart_bagge).setVisibility(
                !restaurant.isCanOrder() ? View.INVISIBLE : View.VISIBLE);
        Theme.setTypeface((TextView) findViewById(R.id.category_coupon_title), Theme.Style.MEDIUM);
    }

    /**
     * Total price of the locally stored order, keyed by both restaurant id and location id.
     */
    private float getCostRestaurant() {
        return LOCDatabase.INSTANCE.getPriceOfOrderRestaurant(restaurant.id, restaurant.location_id);
    }

    /**
     * On first creation a new fragment is committed into the menu frame. After a restore the
     * framework has already re-added it, so it is only looked up, which avoids a second copy.
     */
    private void initCategorySlide(Bundle savedInstanceState) {
        setBehindContentView(R.layout.category_frame);
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = ItemCategoryFragment.newInstance();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (ItemCategoryFragment) this.getSupportFragmentManager().findFragmentById(
                    R.id.menu_frame);
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.RIGHT);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setBehindWidth((int) getResources().getDimension(R.dimen.sliding_width));
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Closing the panel hides any open soft keyboard.
        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                hideKeyboard();
            }
        });
    }

    /**
     * Same action as showCategory; this variant takes the View argument that an XML onClick
     * handler needs.
     */
    public void showCategoryEmpty(View view) {
        toggle();
    }

    public void showCategory() {
        toggle();
    }

    /**
     * Expands every group, then scrolls the list by a computed distance and closes the panel. For
     * index 2 with 3 and 4 children in the earlier groups, 5 groups and 1 coupon: 7*95 + 5*10 +
     * 1*110 = 825, plus 150 = 975 dp, converted to pixels and used as a negative top offset for
     * position 0.
     */
    public void categoryOnclick(int index) {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }

        int totalChild = 0;
        for (int i = 0; i < index; i++) {
            totalChild = totalChild + listAdapter.getChildrenCount(i);
        }

        // With at most one group, only the coupon rows count toward the offset.
        if (count > 1) {
            int totalCoupon = listCoupon != null ? listCoupon.size() : 0;
            int top = totalChild * 95 + count * 10 + totalCoupon * 110;
            listView.setSelectionFromTop(0,
                    (int) -SystemUtil.convertDipToPixels(this, top + 150));
        } else {
            int totalCoupon = listCoupon != null ? listCoupon.size() : 0;
            int top = totalCoupon * 110;
            listView.setSelectionFromTop(0,
                    (int) -SystemUtil.convertDipToPixels(this, top + 150));
        }

        toggle();
    }

    /**
     * The adapter filters its own data. This list then takes over the adapter's filtered groups,
     * and the empty view and category panel are updated to match.
     */
    public void filterDataListItems(String strSearch) {
        if (listAdapter != null) {
            listAdapter.filterData(strSearch);
            listMenuDishExpand.clear();
            listMenuDishExpand.addAll(listAdapter.getListManageMenu());

            if (listAdapter.getListManageMenu().isEmpty()) {
                viewHeader.findViewById(R.id.dish_empty_view).setVisibility(View.VISIBLE);
            } else {
                viewHeader.findViewById(R.id.dish_empty_view).setVisibility(View.GONE);
            }

            mFrag.setData(listAdapter.getListCategory());

        }

    }

    public void backOnclick(View view) {
        finish();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. Any exception from parsing or
     * starting it, such as no app handling the intent, is printed and otherwise ignored.
     */
    public void callOnclick(View view) {
        try {
            String restaurantNumber = "tel:" + restaurant.getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(restaurantNumber));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing CartActivity instance forward instead of stacking a new
     * one; the restaurant goes over through its static field.
     */
    public void shoppingOnclick(View view) {
        restaurant.hasInfo = true;
        CartActivity.restaurant = restaurant;
        Intent intent = new Intent(this, CartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("root_activity", rootActivty);
        startActivity(intent);
    }

    /**
     * Fills the top bar from `restaurant`; the thumbnail loads asynchronously through ImageLoader.
     * The phone row appears only for restaurants that can't take orders.
     */
    private void loadRestaurantInfo() {
        TextView txtTitle = (TextView) findViewById(R.id.restaurant_title);
        TextView txtRestaurantName = (TextView) findViewById(R.id.restaurant_name);
        TextView txtAddressRestaurant = (TextView) findViewById(R.id.restaurant_address);
        TextView txtPhoneNumber = (TextView) findViewById(R.id.restaurant_phone);
        ImageView imgThumb = (ImageView) findViewById(R.id.restaurant_thumb);

        txtTitle.setText(restaurant.getName());
        txtRestaurantName.setText(restaurant.getName());
        txtAddressRestaurant.setText(restaurant.getFullAddress());
        txtPhoneNumber.setText(ParserUtility.invalidPhoneNumber(restaurant.getPhone()));
        ImageLoader.getInstance().displayImage(restaurant.getThumbURL(), imgThumb);

        findViewById(R.id.id_phone).setVisibility(
                restaurant.isCanOrder() ? View.GONE : View.VISIBLE);
        ((ImageView) findViewById(R.id.id_deliver)).setImageResource(restaurant
                .getDrawableRestaurant());

        Theme.setTypeface(txtTitle, Theme.Style.BOLD);
        Theme.setTypeface(txtRestaurantName, Theme.Style.BOLD);
        Theme.setTypeface(txtAddressRestaurant, Theme.Style.NORMAL);
        Theme.setTypeface(txtPhoneNumber, Theme.Style.NORMAL);
    }

    /**
     * Same behaviour as shoppingOnclick; the two handlers are separate so different views can bind
     * to each in XML.
     */
    public void onClickToCart(View view) {
        restaurant.hasInfo = true;
        CartActivity.restaurant = restaurant;
        Intent intent = new Intent(this, CartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("root_activity", rootActivty);
        startActivity(intent);
    }

    /**
     * Shows the loading view until the callback ends, either with the parsed menu, an error toast,
     * or a redirect to the details screen.
     */
    private void loadListDish() {
        showLoadingView();
        ServiceManager.getListDish(restaurant.id, 10, 10, new AsyncCallback() {

            @Override
            public void onComplete(HttpResponse httpResponse) {
                // A missing or empty body goes to onError, which clears the loading and refresh
                // state and shows a network error toast.
                if (httpResponse == null
                        || TextUtils.isEmpty(httpResponse.getBodyAsString())) {
                    onError(null);
                } else {
                    try {
                        String response = httpResponse.getBodyAsString();
                        Log.i("ElleNix", "Test: " + response);
                        // Both lists are cleared before parsing so a reload can't duplicate groups
                        // or dishes. A JSON failure below leaves them empty.
                        listAllDishes.clear();
                        listMenuDishExpand.clear();

                        JSONObject result = new JSONObject(response);
                        // getString throws when "status" or "currency" is missing. The exception
                        // skips the adapter update, but the cost, loading and redirect steps below
                        // still run.
                        String status = result.getString("status");
                        String currency = null;
                        // The order matters: groups come from "tags_order" first, then dishes are
                        // parsed, then parserCategories files each dish under its groups and drops
                        // empty ones.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsResult = ParserUtility.getJsonArray(result, "result");
                            JSONArray jsTags = ParserUtility.getJsonArray(result, "tags_order");
                            currency = result.getString("currency");
                            parserRestaurantInfo(result, currency);
                            parserCategoriesOrder(jsTags);
                            listAllDishes.addAll(ParserUtility.parserListDish(jsResult));
                            parserCategories(currency);
                            listAdapter.addAll(listMenuDishExpand);
                            listAdapter.notifyDataSetChanged();
                            mFrag.setData(listAdapter.getListCategory());

                        } else {
                            // A non-success status still pushes the emptied list to the adapter
                            // and the category panel.
                            listAdapter.addAll(listMenuDishExpand);
                            listAdapter.notifyDataSetChanged();
                            mFrag.setData(listAdapter.getListCategory());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after success, non-success and parse failure alike, so the loading view
                    // and the refresh spinner always end here.
                    updateCost();
                    hideLoadingView();
                    pullToRefreshListView.onRefreshComplete();

                    // With no dishes on first load, show the restaurant details instead of the menu
                    if (listAllDishes.isEmpty() && !pullRefresh) {
                        RestaurantDetailsActivity.resOriginal = restaurant;
                        Intent intent = new Intent(ItemActivity.this,
                                RestaurantDetailsActivity.class);
                        intent.putExtra("restaurant_id", restaurant.id);
                        intent.putExtra("restaurant_name", restaurant.getName());
                        intent.putExtra("restaurant_menu", false);
                        startActivity(intent);
                        ItemActivity.this.finish();
                        return;
                    } else if (listAllDishes.isEmpty()) {
                        Toast.makeText(ItemActivity.this,
                                getString(R.string.msg_no_dish), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                hideLoadingView();
                pullToRefreshListView.onRefreshComplete();
                Toast.makeText(ItemActivity.this,
                        getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each tag object becomes an empty group with id, name and order. Entries that fail to parse
     * are skipped, and the rest are sorted by order.
     */
    private void parserCategoriesOrder(JSONArray jsTags) {
        for (int i = 0; i < jsTags.length(); i++) {
            try {
                JSONObject jsOb = jsTags.getJSONObject(i);
                ManageMenuDishExpand item = new ManageMenuDishExpand();
                item.id = ParserUtility.getStringValue(jsOb, "id");
                item.categoryName = ParserUtility.getStringValue(jsOb, "name");
                item.order = ParserUtility.getIntergerValue(jsOb, "order");
                listMenuDishExpand.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sort(listMenuDishExpand);
    }

    /**
     * Ascending by `order`. Collections.sort is stable, so groups with equal order keep their JSON
     * order.
     */
    private void sort(List<ManageMenuDishExpand> listMenuDishExpand) {
        Collections.sort(listMenuDishExpand, new Comparator<ManageMenuDishExpand>() {

            @Override
            public int compare(ManageMenuDishExpand lhs, ManageMenuDishExpand rhs) {
                return lhs.order - rhs.order;
            }
        });
    }

    /**
     * Each dish tag is a JSON string holding a category name and an index. For each group, a dish
     * joins at most once, taking the index from its first tag whose name matches. A tag
     * {"name":"Drinks","index":2} puts the dish in "Drinks" at position 2.
     */
    private void parserCategories(String currency) {
        for (ManageMenuDishExpand itemMenu : listMenuDishExpand) {
            List<Dish> listDishOfCategory = new ArrayList<Dish>();
            for (Dish d : listAllDishes) {
                for (String tag : d.listTags) {

                    try {
                        JSONObject js = new JSONObject(tag);
                        String category = ParserUtility.getStringValue(js, "name");
                        if (category.equals(itemMenu.categoryName)) {
                            int index = ParserUtility.getIntergerValue(js, "index");
                            // The same Dish object can sit in several groups, so after the loop
                            // `index` holds the value from the last group that matched it.
                            d.currency = currency;
                            d.index = index;
                            listDishOfCategory.add(d);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sorted right after collection, while each dish's `index` still holds this category's
            // value.
            sortDishIndex(listDishOfCategory);
            itemMenu.listMenuDish = listDishOfCategory;
        }
        // Groups that collected no dish are dropped here.
        cloneManageMenu();
    }

    private void sortDishIndex(List<Dish> listDishOfCategory) {
        Collections.sort(listDishOfCategory, new Comparator<Dish>() {

            @Override
            public int compare(Dish lhs, Dish rhs) {
                return lhs.index - rhs.index;
            }
        });
    }

    /**
     * Keeps clones of the groups that have at least one dish; a group whose clone fails is
     * dropped. The list is refilled in place so the adapter's reference stays valid.
     */
    private void cloneManageMenu() {
        List<ManageMenuDishExpand> listTemp = new ArrayList<ManageMenuDishExpand>();
        for (ManageMenuDishExpand item : listMenuDishExpand) {
            if (!item.listMenuDish.isEmpty()) {
                try {
                    listTemp.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        listMenuDishExpand.clear();
        listMenuDishExpand.addAll(listTemp);
    }

    /**
     * Copies the response's top-level currency, tax, delivery fee and minimum delivery into the
     * shared restaurant, where the cost display and other screens read them.
     */
    private void parserRestaurantInfo(JSONObject jsResult, String currency) {
        restaurant.setCurrency(currency);
        restaurant.setTax(ParserUtility.getFloatValue(jsResult, "tax"));
        restaurant.setDeliveryFee(ParserUtility.getFloatValue(jsResult, "delivery_fee"));
        restaurant.minDelivery = ParserUtility.getFloatValue(jsResult, "min_delivery_fee");
    }

    /**
     * Runs when the activity is brought back, for example by REORDER_TO_FRONT. It refreshes cost,
     * coupons and header but does not reload dishes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        rootActivty = intent.getIntExtra("root_activity", 0);
        // Same visibility and badge rule as updateCost.
        if (getCostRestaurant() <= 0
                && !LOCDatabase.INSTANCE.existOrderRestaurant(restaurant.id,
                        restaurant.location_id)) {
            findViewById(R.id.cost_order_restaurant).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.cart_bagge)).setText(String.format("%s", 0));
        } else {
            findViewById(R.id.cost_order_restaurant).setVisibility(View.VISIBLE);
            Theme.setTypeface((Button) findViewById(R.id.cost_order_restaurant), Theme.Style.ARIAL);
            String price = CurrencyUtil.getCurrencyPrice(restaurant.getCurrency(),
                    ParserUtility.roundDigitUp(this, getCostRestaurant()));
            ((Button) findViewById(R.id.cost_order_restaurant)).setText(price);

            ((TextView) findViewById(R.id.cart_bagge)).setText(String.format("%s",
                    LOCDatabase.INSTANCE.getCountOrderFoodOfLocation(restaurant.id,
                            restaurant.location_id)));
        }

        loadListCoupon();
        loadRestaurantInfo();
        if (listAdapter != null) {
            listAdapter.setRestaurant(restaurant);
        }
    }

    @Override
    protected void onResume() {
        // Cost is shown only once a currency is known, which the dish response sets, so the first
        // resume before that response skips it.
        if (restaurant != null && !TextUtils.isEmpty(restaurant.currency)) {
            updateCost();
        }

        // Registers for push messages only while no registration id is stored; registerDevice then
        // runs on every resume.
        if (TextUtils.isEmpty(AppPreferences.INSTANCE.getRegistrationId())) {
            C2DMRegistrationReceiver.registerPushNotification(this);
        }

        registerDevice();
        super.onResume();
    }

    private void registerDevice() {
        // Contacts the server only while the secret code, user id or registration id is still
        // empty. The response body goes to ParserUtility.getSecretCode, and errors are ignored.
        if (TextUtils.isEmpty(AppPreferences.INSTANCE.getSecretCode())
                || TextUtils.isEmpty(AppPreferences.INSTANCE.getUserID())
                || TextUtils.isEmpty(AppPreferences.INSTANCE.getRegistrationId())) {
            ServiceManager.registerDevice(AppPreferences.INSTANCE.getRegistrationId(),
                    SystemUtil.getIdDevice(this), new AsyncCallback() {

                        @Override
                        public void onComplete(HttpResponse httpResponse) {
                            if (httpResponse == null) {
                                onError(null);
                                return;
                            }

                            String response = httpResponse.getBodyAsString();
                            Log.i("ElleNix", "Register Device: " + response);
                            ParserUtility.getSecretCode(response);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Picks one of five bars by range: [1,2)→0, [2,3)→1, [3,4)→2, [4,5)→3, and any other value,
     * including 5 and above or below 1, →4. For 3.5 only rating_star_3 is shown, set to 3.5.
     */
    private static void factoryReviewsUsers(View v, double yelpRating) {
        v.findViewById(R.id.no_rating).setVisibility(View.GONE);
        v.findViewById(R.id.reviews_content).setVisibility(View.VISIBLE);
        int reviewRating;
        if (yelpRating >= 1 && yelpRating < 2) {
            reviewRating = 0;
        } else if (yelpRating >= 2 && yelpRating < 3) {
            reviewRating = 1;
        } else if (yelpRating >= 3 && yelpRating < 4) {
            reviewRating = 2;
        } else if (yelpRating >= 4 && yelpRating < 5) {
            reviewRating = 3;
        } else {
            reviewRating = 4;
        }

        // Hides every bar except the chosen one, so views left visible by an earlier call can't
        // remain.
        for (int i = 0; i < reivewUser.length; i++) {
            if (i != reviewRating) {
                v.findViewById(reivewUser[i]).setVisibility(View.GONE);
            } else {
                v.findViewById(reivewUser[i]).setVisibility(View.VISIBLE);
            }
        }
        ((RatingBar) v.findViewById(reivewUser[reviewRating]))
                .setRating((float) yelpRating);
        // Consume touches so the rating bar stays read-only
        ((RatingBar) v.findViewById(reivewUser[reviewRating]))
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
    }

    /**
     * Each row passes its own coupon and the restaurant to the details screen through static
     * fields, set just before startActivity.
     */
    private void initCouponOnClikListener(View view, final Coupon coupon) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CouponDetailsActivity.restaurant = restaurant;
                CouponDetailsActivity.coupon = coupon;
                Intent intent = new Intent(ItemActivity.this,
                        CouponDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the coupon rows from scratch. The title is empty, "Coupon" or "Coupons" depending
     * on the count.
     */
    private void initCoupon() {
        lvCoupon.removeAllViews();
        ((TextView) viewHeader.findViewById(R.id.category_coupon_title)).setText(listCoupon
                .isEmpty() ? "" : (listCoupon.size() > 1) ? "Coupons" : "Coupon");
        for (Coupon coupon : listCoupon) {
            View view = getLayoutInflater().inflate(R.layout.coupon_item_list, null);
            TextView txtMerchantName = (TextView) view.findViewById(R.id.coupon_merchant_name);
            TextView txtDetails = (TextView) view.findViewById(R.id.coupon_offer_details);
            TextView txtDiscount = (TextView) view.findViewById(R.id.coupon_discount);
            TextView txtDiscountDes = (TextView) view
                    .findViewById(R.id.coupon_discount_description);
            CustomImageView imgBackgroundDiscount = (CustomImageView) view
                    .findViewById(R.id.coupon_background_discount);

            imgBackgroundDiscount.setImageColor(R.drawable.bg_coupon_discount, coupon.bgColor());
            txtMerchantName.setTextColor(coupon.bgColor());
            txtMerchantName.setText(coupon.offer);
            // Start and end dates are in seconds; the 1000L multiplier makes the product a long in
            // milliseconds.
            String startDate = DateUtil.getStringTime(coupon.startdate * 1000L,
                    "MM/dd/yyyy");
            String expiredDate = DateUtil.getStringTime(coupon.enddate * 1000L,
                    "MM/dd/yyyy");
            // The two string resources are joined into one format string, so startDate and
            // expiredDate fill its placeholders in that order.
            txtDetails.setText(String.format(
                    getString(R.string.start_coupon_date) + "\n\n"
                            + getString(R.string.end_coupon_date),
                    startDate, expiredDate));

            String total = ParserUtility.floorDouble(coupon.discount);
            // discountType 0 renders as percent, such as "15%"; any other type puts the currency
            // symbol first, such as "$5".
            txtDiscount.setText(String.format("%s%s", (coupon.discountType == 0) ? total
                            : CurrencyUtil.getCurrencySymbol(coupon.currency),
                            (coupon.discountType == 0) ? "%" : total));

            txtDiscountDes.setText("Off");

            lvCoupon.addView(view);
            // A divider follows every row, including the last.
            View viewDivider = getLayoutInflater().inflate(R.layout.divider, null);
            lvCoupon.addView(viewDivider);
            initCouponOnClikListener(view, coupon);
        }
    }

    /**
     * Updates only the coupon section of the header and leaves the loading view and refresh
     * spinner alone.
     */
    private void loadListCoupon() {
        ServiceManager.getListCouponRestaurant(this, restaurant.id, restaurant.location_id,
                new AsyncCallback() {

                    @Override
                    public void onComplete(HttpResponse httpResponse) {
                        // A missing or empty body hides the coupon section through onError.
                        if (httpResponse == null
                                || TextUtils.isEmpty(httpResponse.getBodyAsString())) {
                            onError(null);
                            return;
                        }

                        String response = httpResponse.getBodyAsString();
                        Log.i("ElleNix", "Coupon: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = ParserUtility.getStringValue(jsonObject, "status");
                            if (status.equals("success")) {
                                JSONArray jsCoupon = jsonObject.getJSONArray("result");
                                // Replaces `listCoupon` with a new list, which initCoupon and
                                // categoryOnclick then read.
                                listCoupon = ParserUtility.parserCouponRestaurant(jsCoupon, false);
                                viewHeader.findViewById(R.id.header_coupon_content)
                                        .setVisibility(
                                                listCoupon.isEmpty() ? View.GONE : View.VISIBLE);
                                initCoupon();
                            } else {
                                // A non-success status removes old rows before hiding the section,
                                // so stale coupons aren't shown.
                                lvCoupon.removeAllViews();
                                onError(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        viewHeader.findViewById(R.id.header_coupon_content)
                                .setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shown by loadListDish and hidden by either of its callbacks.
     */
    private void showLoadingView() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Does nothing when no view has focus. It also sets the window's soft input mode to always
     * hidden, which lasts beyond this call.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Called instead of recreation only for configuration changes the manifest declares; the
     * activity and its loaded data survive, and onContentChanged is invoked.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onContentChanged();
    }
}
