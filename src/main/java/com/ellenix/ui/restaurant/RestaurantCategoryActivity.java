/*
 * Hosts a category filter fragment in a sliding menu that opens from the right, and reports the
 * filter choices to a listener each time that menu closes. The fragment's list holds groups: the
 * group with id 1 supplies the checked categories, and the group with id 0 holds the delivery and
 * online-ordering toggles, which are found by their localized names. The listener is the activity
 * itself cast to OnSlidingMenuListener, so a subclass that does not implement it makes onCreate
 * throw ClassCastException. The fragment's view must be set up before the menu closes, because the
 * close callback reads its search text and list.
 */
package com.ellenix.ui.restaurant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ellenix.R;
import com.ellenix.model.Category;
import com.ellenix.model.GroupCategory;

import java.util.ArrayList;
import java.util.List;

public class RestaurantCategoryActivity extends SlidingFragmentActivity {
    protected RestaurantCategoryFragment mFrag;
    private OnSlidingMenuListener slidingMenuListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenuListener = (OnSlidingMenuListener) this;
        setBehindContentView(R.layout.category_frame);
        // On first creation a new fragment is built with the "can_delivery" intent extra, which
        // defaults to false. After recreation the fragment manager has already restored the
        // fragment, so it is looked up by its container id and no duplicate is added.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = RestaurantCategoryFragment.newInstance(getIntent().getBooleanExtra("can_delivery", false));
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
            mFrag.onSaveInstanceState(savedInstanceState);
        } else {
            mFrag = (RestaurantCategoryFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // The menu opens from the right, and its offset and width come from dimension resources.
        // Full-screen touch mode lets a drag anywhere on the content open it.
        sm.setMode(SlidingMenu.RIGHT);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setBehindWidth(getResources().getDimensionPixelSize(R.dimen.sliding_width));
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // closeListener
        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                // The keyboard is hidden before the listener runs, so the search field's keyboard
                // does not stay up over the content.
                hideKeyboard();
                if (slidingMenuListener != null) {
                    slidingMenuListener.onCloseCategory(getCategoryChecked(), mFrag.getKeySearch(), getDeliveryOrOrdering(getString(R.string.sliding_menu_delivery)), getDeliveryOrOrdering(getString(R.string.sliding_menu_online_ordering)));
                }
            }
        });
    }

    /**
     * Takes checked categories only from the first group with id 1 and then stops scanning. It
     * returns an empty list, never null, when the fragment's list or that group's categories are
     * null or empty. For example, a group 1 holding A (checked), B and C (checked) yields [A, C].
     */
    private List<Category> getCategoryChecked() {
        List<Category> categoryChecked = new ArrayList<Category>();
        if (mFrag.getListCategories() != null && !mFrag.getListCategories().isEmpty()) {
            for (GroupCategory group : mFrag.getListCategories()) {
                if (group.getIdGroup() == 1) {
                    if (group.getListCategory() != null && !group.getListCategory().isEmpty()) {
                        for (Category cate : group.getListCategory()) {
                            if (cate.isCheck()) {
                                categoryChecked.add(cate);
                            }
                        }
                    }
                    break;
                }
            }
        }
        return categoryChecked;
    }

    /**
     * Returns 1 if the category in a group with id 0 whose name equals type is checked, and 0
     * otherwise, including when no such group or name exists. Unlike getCategoryChecked, it keeps
     * scanning later groups with id 0 when the first one has no match.
     */
    private int getDeliveryOrOrdering(String type) {
        if (mFrag.getListCategories() != null && !mFrag.getListCategories().isEmpty()) {
            for (GroupCategory group : mFrag.getListCategories()) {
                if (group.getIdGroup() == 0) {
                    if (group.getListCategory() != null && !group.getListCategory().isEmpty()) {
                        for (Category cate : group.getListCategory()) {
                            if (cate.getName().equals(type)) {
                                return cate.isCheck() ? 1 : 0;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard and also sets the
     * window's soft-input state to always hidden.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Receives the checked categories, the trimmed search text (empty when blank), and the
     * delivery and ordering flags as 1 for checked or 0 otherwise.
     */
    public interface OnSlidingMenuListener {
        void onCloseCategory(List<Category> categoryChecked, String keySearch, int delivery, int ordering);
    }

}
