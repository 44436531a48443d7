/*
 * Hosts the payment-type screen. On first creation it reads the order details from the launching
 * intent and adds a PaymentTypeFragment built from them, together with the two static fields.
 */
package com.ellenix.ui.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ellenix.R;
import com.ellenix.model.Restaurant;

import org.json.JSONObject;

public class PaymentTypeActivity extends FragmentActivity {
    /**
     * Static, so they are shared by every instance; the fragment gets whatever values these hold
     * when onCreate runs.
     */
    public static JSONObject jsSubmitOrder;
    public static Restaurant restaurant;
    private int location_id;
    private double totalPrice;
    private String restaurant_id;
    private boolean pick_up;
    private int rootActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Skipped on recreation, when the fragment manager restores the existing fragment and
        // these instance fields keep their defaults.
        if (savedInstanceState == null) {
            pick_up = getIntent().getBooleanExtra("pick_up", true);
            rootActivity = getIntent().getIntExtra("root_activity", 0);
            restaurant_id = getIntent().getStringExtra("restaurant_id");
            location_id = getIntent().getIntExtra("location_id", -1);
            totalPrice = getIntent().getDoubleExtra("total_price", 0.0);
            final PaymentTypeFragment frag = PaymentTypeFragment.newInstance(totalPrice,
                      jsSubmitOrder, rootActivity, location_id, restaurant_id, restaurant, pick_up);

            getSupportFragmentManager().beginTransaction()
            .add(R.id.root_layout_for_fragment, frag , "FragPaymentType").commit();
        }
    }

}
