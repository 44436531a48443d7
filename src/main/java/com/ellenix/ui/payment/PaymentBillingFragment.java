/*
 * Shows a full-screen dialog with one of two forms. Form 1 edits a billing address. Form 2
 * collects a name, phone and email, an address, and two promotion opt-ins. initView chooses which
 * rows and titles show, then fillBillingAddress loads the chosen source JSON object; form 1 falls
 * back to saved billing preferences when that object is null. On submit, checkInfoInput validates
 * the input, saveInfoInput writes the values into jsFillAddress and AppPreferences, and the
 * listener receives that object as a string.
 */
package com.ellenix.ui.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.R;
import com.ellenix.interfaces.OnDismissFragmentListener;
import com.ellenix.manage.Theme;
import com.ellenix.session.AppPreferences;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.StringUtil;
import com.ellenix.util.SystemUtil;
import com.ellenix.view.BaseDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBillingFragment extends BaseDialogFragment {

    private EditText fullName;
    private EditText city;
    private EditText address;
    private EditText stateNonUsa;
    private EditText zipcode;
    private Spinner state;
    private Spinner country;
    private EditText phone;
    private EditText email;
    private JSONObject jsBilling;
    private JSONObject jsDelivery;
    private JSONObject jsFillAddress;
    private OnDismissFragmentListener listener;
    /**
     * Form selector: 1 is the billing form and hides the contact and opt-in rows; any other value
     * shows them, but only 2 also loads jsDelivery opt-ins and the saved contact values.
     */
    private int TYPE_ADDRESS = 1;
    /**
     * In form 2, chooses jsBilling (true) or jsDelivery (false) as the source to fill from and
     * write into. The container click toggles it, and it is handed back to the listener on submit.
     */
    private boolean useBillingInfo = true;
    /**
     * Both opt-in flags default to true. In form 2 they are replaced from jsDelivery (true only
     * for the value 1) and saved back as 1 or 0.
     */
    private boolean receiveEmailRes = true;
    private boolean receiveEmailLoc = true;
    private String orderType;
    private String restaurantName;

    /**
     * Inputs are stored straight into fields rather than an arguments Bundle, so a dialog the
     * system rebuilds closes itself (see onCreateDialog). orderType must not be null, because
     * deliveryType() calls equals on it.
     */
    public static PaymentBillingFragment newInstance(JSONObject jsBilling, JSONObject jsDelivery, int type, String orderType, boolean useBilling, String restaurantName) {
        PaymentBillingFragment frag = new PaymentBillingFragment();
        frag.jsBilling = jsBilling;
        frag.jsDelivery = jsDelivery;
        frag.useBillingInfo = useBilling;
        frag.orderType = orderType;
        frag.TYPE_ADDRESS = type;
        frag.restaurantName = restaurantName;
        return frag;
    }

    public void setOnDismissListener(OnDismissFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.frag_payment_billing);
        // Sizes the window to the full screen size reported by SystemUtil; onViewCreated later
        // resets it to MATCH_PARENT.
        dialog.getWindow().setLayout(SystemUtil.getScreenSize(getActivity()).x,
                  SystemUtil.getScreenSize(getActivity()).y);
        // Rebuilt by the system (a rotation or a process restore), the dialog has lost its form
        // type, source objects, order type and listener, so it closes.
        if (savedInstanceState != null)
            dismiss();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_payment_billing, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the dialog and its window are checked for null before resizing.
        if (getDialog() != null && getDialog().getWindow() != null)
             getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Order matters: the header and the field lookups in initView must be done before the
        // click handlers run, because those handlers read the EditText fields that initView
        // assigns. All three steps use getView, so they can only run here, after the view exists.
        initHeader();
        initView();
        setOnClickListner();
    }

    private void initHeader() {
        findViewById(R.id.idBackHeader).setVisibility(View.VISIBLE);
        findViewById(R.id.idShopHeader).setVisibility(View.GONE);
        findViewById(R.id.idShareOption).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.restaurant_title)).setText(TYPE_ADDRESS == 1 ? R.string.billing_address : R.string.your_info);
    }

    private void initView() {
        fullName = (EditText)findViewById(R.id.info_full_name);
        phone = (EditText)findViewById(R.id.info_phone);
        email = (EditText)findViewById(R.id.info_email);
        city = (EditText)findViewById(R.id.info_city);
        stateNonUsa = (EditText)findViewById(R.id.info_state);
        state = (Spinner)findViewById(R.id.spnState);
        zipcode = (EditText)findViewById(R.id.info_zipcode);
        address = (EditText)findViewById(R.id.info_address);
        country = (Spinner)findViewById(R.id.spnCountry);

        ((TextView)findViewById(R.id.info_promotion_restaurant)).setText(String.format(getString(R.string.notice_promotion_restaurant), restaurantName));
        findViewById(R.id.use_billing_address_container).setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.container_receive_restaurant).setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.container_receive_ellenix).setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        // Set before fillBillingAddress picks a country, so later user picks keep the state
        // spinner and the free-text state field in step with the country.
        country.setOnItemSelectedListener(new CountrySelectedListener());
        setFonts();
        setTitleBillingAddress();
        fillBillingAddress();
        // In form 2 the name, phone and email come from preferences, not from the source object.
        // The opt-ins come from jsDelivery even when useBillingInfo is set.
        if (TYPE_ADDRESS == 2) {
            if (jsDelivery != null) {
                receiveEmailRes = ParserUtility.getIntergerValue(jsDelivery, "receive_restaurant_promotion") == 1;
                receiveEmailLoc = ParserUtility.getIntergerValue(jsDelivery, "receive_ellenix_promotion") == 1;
            }
            final String valuefullName = AppPreferences.INSTANCE.getFullName();
            final String valueEmail = AppPreferences.INSTANCE.getEmail();
            final String valuePhone = AppPreferences.INSTANCE.getPhone();
            fullName.setText(valuefullName);
            email.setText(valueEmail);
            phone.setText(valuePhone);
        }
        // Runs after the form-2 overrides, so the checkboxes show the flags loaded from jsDelivery
        // rather than the defaults.
        initCheckBoxReceiveEmail();
    }

    private void setFonts() {
        Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.BOLD);
        Theme.setTypeface((TextView) findViewById(R.id.title_full_name), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_phone), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_info_email), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_address), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_city), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_state), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_zipcode), Theme.Style.MEDIUM);
        Theme.setTypeface((TextView) findViewById(R.id.title_country), Theme.Style.MEDIUM);
        Theme.setTypeface((Button) findViewById(R.id.btn_submit_your_info), Theme.Style.BOLD);
    }

    private void initCheckBoxReceiveEmail() {
        ((CheckBox)findViewById(R.id.check_email_restaurant)).setChecked(receiveEmailRes);
        ((CheckBox)findViewById(R.id.check_email_ellenix)).setChecked(receiveEmailLoc);
    }

    private void setTitleBillingAddress() {
        // require marks the address rows and norequire the contact rows. For example, form 1 gives
        // require " *" and norequire ""; form 2 with orderType "deliver" gives " *" for both; form
        // 2 with any other order type gives "" and " *". This matches the checks in
        // checkInfoInput.
        String require = TYPE_ADDRESS == 1 || deliveryType() ? " *" : "";
        String norequire = TYPE_ADDRESS == 1 ? "" : " *";
        // A format string that takes a label and a marker; each result goes through Html.fromHtml,
        // so the marker can carry markup from the resource.
        String yourInfoValid = getString(R.string.your_info_value);
        ((TextView)findViewById(R.id.title_full_name)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.full_name), norequire)));
        ((TextView)findViewById(R.id.title_phone)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.phone), norequire)));
        ((TextView)findViewById(R.id.title_info_email)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.email_info), norequire)));
        ((TextView)findViewById(R.id.title_address)).setText(Html.fromHtml(String.format(yourInfoValid, getString(TYPE_ADDRESS == 1 ? R.string.billing_address : deliveryType() ? R.string.address_delivery : R.string.address), require)));
        ((TextView)findViewById(R.id.title_city)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.city), require)));
        ((TextView)findViewById(R.id.title_state)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.state), require)));
        ((TextView)findViewById(R.id.title_zipcode)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.zipcode), require)));
        ((TextView)findViewById(R.id.title_country)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.country), require)));

        // Form 1 hides both the titles and the inputs for name, phone and email, so their text is
        // empty on submit.
        findViewById(R.id.title_full_name).setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.title_phone).setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.title_info_email).setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);

        fullName.setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        phone.setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
        email.setVisibility(TYPE_ADDRESS == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the source object and copies it into the fields. In form 2 this is jsBilling when
     * useBillingInfo is set, otherwise jsDelivery. It runs again on every toggle, so typed address
     * text is overwritten. jsFillAddress is the caller's own object, and saveInfoInput later writes
     * into it.
     */
    private void fillBillingAddress() {
        if (TYPE_ADDRESS == 2) {
            ((CheckBox)findViewById(R.id.use_billing_address)).setChecked(useBillingInfo);
            // The choice is a reference, not a copy, so saveInfoInput later changes the caller's
            // jsBilling or jsDelivery in place.
            jsFillAddress = useBillingInfo ? jsBilling : jsDelivery;
        }
        if (TYPE_ADDRESS == 1) {
            jsFillAddress = jsBilling;
        }
        if (jsFillAddress != null) {
            final String valueAddress = ParserUtility.getStringValue(jsFillAddress, "address");
            final String valueZipcode = ParserUtility.getStringValue(jsFillAddress, "zip_code");
            final String valueCity = ParserUtility.getStringValue(jsFillAddress, "city");
            final String valueState = ParserUtility.getStringValue(jsFillAddress, "state");
            final String valueCountry = ParserUtility.getStringValue(jsFillAddress, "country");
            address.setText(valueAddress);
            stateNonUsa.setText(valueState);
            city.setText(valueCity);
            zipcode.setText(valueZipcode);
            final String[] countryArray = getResources().getStringArray(R.array.country_arrays);
            // StringUtil.indexOf yields the matching index, or -1 when nothing matches. An
            // unmatched country falls back to position 0.
            final int indexCountry = StringUtil.indexOf(countryArray, valueCountry);
            if (indexCountry != -1) {
                country.setSelection(indexCountry);
                // Position 0 shows the state spinner and hides the free-text state; any other
                // country does the reverse, as in CountrySelectedListener.
                if (indexCountry == 0) {
                    stateNonUsa.setVisibility(View.GONE);
                    getView().findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
                } else {
                    stateNonUsa.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.content_spinner_state).setVisibility(View.GONE);
                }
            } else {
                country.setSelection(0);
                stateNonUsa.setVisibility(View.GONE);
                getView().findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
            }
            final String[] stateArray = getResources().getStringArray(R.array.state_arrays);
            final String[] keyStateArray = getResources().getStringArray(R.array.key_state_arrays);
            // The state may be stored as a display name or as a key, because saveInfoInput saves
            // the key for the spinner case. Names are tried first, then keys, then position 0.
            final int indexState = StringUtil.indexOf(stateArray, valueState);
            if (indexState != -1)
                state.setSelection(indexState);
            else {
                final int indexKeyState = StringUtil.indexOf(keyStateArray, valueState);
                state.setSelection(indexKeyState == -1 ? 0 : indexKeyState);
            }
        } else {
            // With no source object the fields are cleared. Only form 1 then refills them from the
            // saved billing preferences; form 2 stays blank.
            address.setText("");
            stateNonUsa.setText("");
            city.setText("");
            zipcode.setText("");
            country.setSelection(0);
            state.setSelection(0);
            // Repeats the JSON branch against preferences, including the name-then-key state
            // lookup, because saveInfoInput may have saved a state key.
            if (TYPE_ADDRESS == 1) {
                address.setText(AppPreferences.INSTANCE.getBillingAddress());
                stateNonUsa.setText(AppPreferences.INSTANCE.getBillingState());
                city.setText(AppPreferences.INSTANCE.getBillingCity());
                zipcode.setText(AppPreferences.INSTANCE.getBillingZipcode());
                final String[] countryArray = getResources().getStringArray(R.array.country_arrays);
                final int indexCountry = StringUtil.indexOf(countryArray, AppPreferences.INSTANCE.getBillingCountry());
                if (indexCountry != -1) {
                    country.setSelection(indexCountry);
                    if (indexCountry == 0) {
                        stateNonUsa.setVisibility(View.GONE);
                        findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
                    } else {
                        stateNonUsa.setVisibility(View.VISIBLE);
                        findViewById(R.id.content_spinner_state).setVisibility(View.GONE);
                    }
                } else {
                    country.setSelection(0);
                    stateNonUsa.setVisibility(View.GONE);
                    findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
                }
                final String[] stateArray = getResources().getStringArray(R.array.state_arrays);
                final String[] keyStateArray = getResources().getStringArray(R.array.key_state_arrays);
                final int indexState = StringUtil.indexOf(stateArray, AppPreferences.INSTANCE.getBillingState());
                if (indexState != -1)
                    state.setSelection(indexState);
                else {
                    final int indexKeyState = StringUtil.indexOf(keyStateArray, AppPreferences.INSTANCE.getBillingState());
                    state.setSelection(indexKeyState == -1 ? 0 : indexKeyState);
                }
            }
        }
    }

    /**
     * Returns either the sentinel "success" or the message for the first failed check. Contact
     * checks come first (form 2 only), then address checks.
     */
    private String checkInfoInput() {
        if (TYPE_ADDRESS == 2) {
            // Name and phone are trimmed for the empty check, but the phone format and both email
            // checks use the untrimmed text, so a stray space can fail validity.
            if (StringUtil.isEmptyOrNull(fullName.getText().toString().trim()))
                return getResources().getString(R.string.err_full_name);
            else if (StringUtil.isEmptyOrNull(phone.getText().toString().trim()))
                return getResources().getString(R.string.err_phone);
            else if (!StringUtil.isValidPhone(phone.getText().toString()))
                return getResources().getString(R.string.err_phone_invalid);
            else if (StringUtil.isEmptyOrNull(email.getText().toString()))
                return getResources().getString(R.string.err_email_empty);
            else if (!StringUtil.isValidEmail(email.getText().toString()))
                return getResources().getString(R.string.err_email_invalid);
        }
        // Address rows are required in form 1 and for delivery in form 2. For example, a form-2
        // order with orderType "pickup" skips all five address checks.
        if (TYPE_ADDRESS == 1 || deliveryType()) {
            if (StringUtil.isEmptyOrNull(address.getText().toString().trim()))
                return getResources().getString(R.string.err_address);
            else if (StringUtil.isEmptyOrNull(city.getText().toString().trim()))
                return getResources().getString(R.string.err_city);
            else if (StringUtil.isEmptyOrNull(ParserUtility.convertValueCountry(getActivity(), country.getSelectedItemPosition()).equals("United States") ? ParserUtility.convertValueState(getActivity(), state.getSelectedItemPosition()) : stateNonUsa.getText().toString().trim()))
                return getResources().getString(R.string.err_state);
            else if (StringUtil.isEmptyOrNull(zipcode.getText().toString().trim()))
                return getResources().getString(R.string.err_zipcode);
            else if (StringUtil.isEmptyOrNull(ParserUtility.convertValueCountry(getActivity(), country.getSelectedItemPosition())))
                return getResources().getString(R.string.err_country);
        }
        // The submit handler compares against this exact string, so an error message must never
        // equal it.
        return "success";
    }

    private void saveInfoInput() {
        // Without a source object a new one is made, so the listener always gets an object, even
        // on the first entry.
        if (jsFillAddress == null)
            jsFillAddress = new JSONObject();
        final String valuefullName = fullName.getText().toString().trim();
        final String valuePhone = phone.getText().toString().trim();
        final String valueEmail = email.getText().toString().trim();
        final String valueCity = city.getText().toString().trim();
        final String valueZipcode = zipcode.getText().toString().trim();
        final String valueAddress = address.getText().toString().trim();
        final String valueCountry = ParserUtility.convertValueCountry(getActivity(), country.getSelectedItemPosition());
        // For the United States the saved state is the key for the spinner position rather than
        // its display name, and fillBillingAddress accepts either. For other countries it is the
        // raw text, not trimmed.
        final String valueState = ParserUtility.convertValueCountry(getActivity(), country.getSelectedItemPosition()).equals("United States") ?
                  ParserUtility.convertKeyState(getActivity(), state.getSelectedItemPosition()) :
                          stateNonUsa.getText().toString();
        try {

            // Name, phone, email and country are written only when non-empty, so an earlier value
            // in the source object survives. The address fields below are always overwritten, even
            // with empty strings.
            if (!TextUtils.isEmpty(valuefullName))
                jsFillAddress.put("fullname", valuefullName);

            if (!TextUtils.isEmpty(valuePhone))
                jsFillAddress.put("phone", valuePhone);
            if (!TextUtils.isEmpty(valueEmail))
                jsFillAddress.put("email", valueEmail);
            if (!TextUtils.isEmpty(valueCountry))
                jsFillAddress.put("country", valueCountry);

            jsFillAddress.put("address", valueAddress);
            jsFillAddress.put("zip_code", valueZipcode);
            jsFillAddress.put("city", valueCity);
            jsFillAddress.put("state", valueState);

            // The opt-in flags are written only in form 2, the only form where their rows show.
            if (TYPE_ADDRESS == 2) {
                jsFillAddress.put("receive_restaurant_promotion", receiveEmailRes ? 1 : 0);
                jsFillAddress.put("receive_ellenix_promotion", receiveEmailLoc ? 1 : 0);
            }
        } catch (final JSONException e) {e.printStackTrace();}

        // Form 1 updates only the billing preferences; any other form updates the contact and
        // delivery preferences, which initView reads back next time.
        if (TYPE_ADDRESS == 1) {
            AppPreferences.INSTANCE.saveBillingAddress(valueAddress);
            AppPreferences.INSTANCE.saveBillingCity(valueCity);
            AppPreferences.INSTANCE.saveBillingState(valueState);
            AppPreferences.INSTANCE.saveBillingZipcode(valueZipcode);
            AppPreferences.INSTANCE.saveBillingCountry(valueCountry);
        } else {
            AppPreferences.INSTANCE.saveFullName(valuefullName);
            AppPreferences.INSTANCE.saveCountry(valueCountry);
            AppPreferences.INSTANCE.saveDeliveryAddress(valueAddress);
            AppPreferences.INSTANCE.saveEmail(valueEmail);
            AppPreferences.INSTANCE.savePhone(valuePhone);
            AppPreferences.INSTANCE.saveState(valueState);
            AppPreferences.INSTANCE.saveCity(valueCity);
            AppPreferences.INSTANCE.saveZipcode(valueZipcode);
        }
    }

    private void setOnClickListner() {
        findViewById(R.id.btn_submit_your_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Validation runs before anything is written, so a failed check leaves the source
                // object and the preferences unchanged.
                final String checkResult = checkInfoInput();
                if (checkResult.equals("success")) {
                    saveInfoInput();
                    Log.i("ElleNix", jsFillAddress.toString() + " Billing");
                    // The dialog closes and reports only when a listener is set; without one, a
                    // valid submit saves but stays open.
                    if (listener != null) {
                        dismiss();
                        // The first argument is always true here; the listener gets the JSON as a
                        // string, plus the form type and the current source choice.
                        listener.onDismissBilling(true, jsFillAddress.toString(), TYPE_ADDRESS, useBillingInfo);
                    }
                } else
                    Toast.makeText(getActivity(), checkResult, Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.idBackHeader).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((LinearLayout)findViewById(R.id.use_billing_address_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling reloads every address field from the other source object, discarding
                // typed address text; the name, phone and email are left untouched.
                useBillingInfo = !useBillingInfo;
                ((CheckBox)findViewById(R.id.use_billing_address)).setChecked(useBillingInfo);
                fillBillingAddress();
            }
        });
        findViewById(R.id.container_view_billing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        findViewById(R.id.container_receive_restaurant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opt-in row flips its flag, then both checkboxes are reset from the flags.
                receiveEmailRes = !receiveEmailRes;
                initCheckBoxReceiveEmail();
            }
        });
        findViewById(R.id.container_receive_ellenix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveEmailLoc = !receiveEmailLoc;
                initCheckBoxReceiveEmail();
            }
        });
    }

    /**
     * True only in form 2 when the order type is exactly "deliver"; it throws if orderType is
     * null.
     */
    private boolean deliveryType() {
        return orderType.equals("deliver") && TYPE_ADDRESS == 2;
    }

    /**
     * Looks up views through getView, so it is usable only between view creation and view
     * destruction.
     */
    private View findViewById(final int id) {
        return getView().findViewById(id);
    }

    /**
     * Switches the state input by position: 0 shows the spinner, any other position shows the
     * free-text field.
     */
    public class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (pos == 0) {
                stateNonUsa.setVisibility(View.GONE);
                findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
            } else {
                stateNonUsa.setVisibility(View.VISIBLE);
                findViewById(R.id.content_spinner_state).setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the fragment is torn down.
        hideKeyboard();
        super.onDestroy();
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide uses fullName's window token even while that field is hidden in form 1.
        imm.hideSoftInputFromWindow(fullName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Also sets the activity's soft-input mode, so the keyboard stays hidden for the host
        // activity after this call.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
