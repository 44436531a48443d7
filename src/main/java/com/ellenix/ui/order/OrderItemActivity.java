/*
 * Shows one restaurant dish and lets the user pick a variant (instance), option extras, a quantity
 * and an instruction, then saves the choice as a cart line in the local database. onCreate reads
 * the two static fields set by the caller and fetches the dish detail. On a success response,
 * initDishes fills the header and price, and initAddionOption builds the instance row, the extras
 * rows and the instruction box. Clicks on those rows open dialog fragments; their callbacks
 * (onDismissBilling, onExtraOrder) update the check flags in dishDetail and call updateCost, which
 * recomputes finalCost and the shown total. addOrderDishRestaurant checks the required extras of
 * the chosen instance before it writes the order rows and finishes with a result code.
 */
package com.ellenix.ui.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.interfaces.OnDismissFragmentListener;
import com.ellenix.manage.Theme;
import com.ellenix.model.Dish;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.model.Option;
import com.ellenix.model.OptionInstance;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.ui.BaseActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemActivity extends BaseActivity implements OnDismissFragmentListener,
		OrderExtraFragment.onUpdateExtraOrder {

	/**
	 * Both must be set by the caller before launch. When either is null (the process was restarted
	 * since), onCreate finishes at once.
	 */
	public static Dish dishes = null;
	public static Restaurant restaurant = null;

	private LinearLayout frameAddion;
	/**
	 * viewExtras, extrasTitle and extrasDesc are parallel arrays indexed like
	 * dishDetail.getListDishExtras(); an entry stays null for an extras group that has no options,
	 * so code that reads them checks for null.
	 */
	private View[] viewExtras;
	private TextView[] extrasTitle;
	private TextView[] extrasDesc;
	/**
	 * Format string with two arguments: the extras name and either " *" (required) or an empty
	 * string; the result is rendered as HTML.
	 */
	private String titleExtrasFormat;

	private TextView instanceTitle;
	private TextView instanceDesc;
	private String restaurant_name;
	private boolean isDelevery;
	private DishDetail dishDetail;
	/**
	 * Index of the extras group whose dialog was opened last; it stays -1 until a row is clicked,
	 * and the extras update methods do nothing while it is -1.
	 */
	private int INDEX_EXTRAS = -1;
	/**
	 * Scratch price shared by promotion() and updateCost(): first the base unit price, then extras
	 * are added, and at the end of updateCost it is multiplied by the quantity, so it then holds
	 * the shown line total.
	 */
	private double finalCost;
	private View viewInstaces;
	/**
	 * Raw response body; it is stored with the food row when the dish is added to the cart.
	 */
	private String responseDish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_dishes);
		if (dishes == null || restaurant == null) {
			finish();
			return;
		}
		// The loading indicator is hidden in both callback paths of getDishDetail.
		showLoading();

		titleExtrasFormat = getString(R.string.extras_required);
		restaurant_name = restaurant.getName();
		isDelevery = restaurant.isCanDelivery();

		// Placeholder holding only the ids; getDishDetail replaces it with the parsed object on
		// success.
		dishDetail = new DishDetail();
		dishDetail.setId_restaurant(restaurant.id);
		dishDetail.setId(dishes.getId());

		getDishDetail(dishes.getId());
	}

	/**
	 * Adds the single row that opens the instance picker; it is only called when the dish has more
	 * than one instance, so instanceTitle and instanceDesc stay null otherwise.
	 */
	private void addViewInstances(LayoutInflater inflater, String titleDefault) {
		viewInstaces = inflater.inflate(R.layout.addion_option_item, null);

		frameAddion.addView(viewInstaces);

		instanceTitle = (TextView) viewInstaces
				.findViewById(R.id.addion_option_title);
		instanceDesc = (TextView) viewInstaces
				.findViewById(R.id.addion_option_desc);
		Theme.setTypeface(instanceTitle, Theme.Style.BOLD);
		Theme.setTypeface(instanceDesc, Theme.Style.NORMAL);

		// Falls back to a generic string resource when the dish gives no label of its own.
		instanceTitle
				.setText(TextUtils.isEmpty(dishDetail.instanceLabel) ? getString(R.string.title_instance)
						: dishDetail.instanceLabel);

		instanceDesc.setText(titleDefault);
		instanceDesc.setVisibility(TextUtils.isEmpty(titleDefault) ? View.GONE
				: View.VISIBLE);
		viewInstaces.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// The fragment reports back through onDismissBilling with the picked position as a
				// string.
				OrderInstanceFragment instanceFragment = OrderInstanceFragment
						.newInstance(dishDetail);
				instanceFragment.setOnDismissListener(OrderItemActivity.this);
				instanceFragment.show(getSupportFragmentManager(),
						"Update_Instance_Order");

			}
		});
	}

	/**
	 * Adds one clickable row per extras group that has at least one option, then applies the
	 * chosen instance, which also decides which rows are visible.
	 */
	private void addViewExtras(LayoutInflater inflater) {

		extrasTitle = new TextView[dishDetail.getListDishExtras().size()];
		extrasDesc = new TextView[dishDetail.getListDishExtras().size()];

		viewExtras = new View[dishDetail.getListDishExtras().size()];
		for (int index = 0; index < dishDetail.getListDishExtras().size(); index++) {
			final DishDetailExtras dishExtras = dishDetail
					.getListDishExtras().get(index);
			if (!dishExtras.getListOption().isEmpty()) {
				viewExtras[index] = inflater.inflate(R.layout.addion_option_item,
						null);

				frameAddion.addView(viewExtras[index]);
				extrasTitle[index] = (TextView) viewExtras[index]
						.findViewById(R.id.addion_option_title);
				extrasDesc[index] = (TextView) viewExtras[index]
						.findViewById(R.id.addion_option_desc);
				Theme.setTypeface(extrasTitle[index], Theme.Style.BOLD);
				Theme.setTypeface(extrasDesc[index], Theme.Style.NORMAL);

				String titleDefault =  dishExtras.getName();
				

				// For a required group named "Sauce", the arguments are "Sauce" and " *"; the
				// final text depends on the format resource.
				extrasTitle[index].setText(Html.fromHtml(String.format(
						titleExtrasFormat, titleDefault,
						dishExtras.isRequired() ? " *" : "")));
				
				// The description starts hidden; updateSingleChoiseExtras or
				// updateMultiChoiseExtras fills it in after the dialog returns.
				extrasDesc[index].setVisibility(View.GONE);
				viewExtras[index].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideKeyboard();
						// Records which group the dialog edits so that the onExtraOrder callback
						// knows which row and options to update.
						INDEX_EXTRAS = dishDetail.getListDishExtras().indexOf(
								dishExtras);
						OrderExtraFragment extraFragment = OrderExtraFragment
								.newInstance(dishDetail, dishExtras);

						extraFragment.setOnUpdateExtraOrder(OrderItemActivity.this);
						extraFragment.show(getSupportFragmentManager(),
								"Update_Extra_Order");
					}
				});

			}
		}
		
		// Reapplies the previously chosen instance, or the first one when no id matches; this
		// clears every option check, runs updateCost and hides the extras rows that do not belong
		// to it.
		boolean ischoiced = false;
		for (DishDetailInstance instance : dishDetail.getListDishInstances()) {
			if  (instance.getId().equalsIgnoreCase(dishDetail.getIdInstanceChoiced()))
			{
				ischoiced = true;
				updateSingleChoiseIntance(instance);
				break;
			}
		}
		
		if (!ischoiced)
		updateSingleChoiseIntance(dishDetail.getListDishInstances().get(0));
	}

	/**
	 * The quantity controls id_sub_dish and id_add_dishes are made visible here, so they appear
	 * only after the dish detail has loaded.
	 */
	private void addViewInstruction(LayoutInflater inflater) {
		View viewInstruction = inflater.inflate(
				R.layout.addion_option_instruction, null);
		TextView txtTitle = (TextView) viewInstruction
				.findViewById(R.id.id_title_instruction);
		Theme.setTypeface(txtTitle, Theme.Style.BOLD);
		frameAddion.addView(viewInstruction);

		findViewById(R.id.id_sub_dish).setVisibility(View.VISIBLE);
		findViewById(R.id.id_add_dishes).setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the header, image, name, quantity and tax, sets the base unit price, then builds the
	 * option rows; getDishDetail calls it only after a success response.
	 */
	private void initDishes() {
		ImageView idShopHeader = (ImageView) findViewById(R.id.idShopHeader);
		idShopHeader.setVisibility(View.INVISIBLE);
		(findViewById(R.id.idBackHeader)).setVisibility(View.VISIBLE);
		TextView titleHeader = (TextView) findViewById(R.id.title_header_order_dish);
		Theme.setTypeface(titleHeader, Theme.Style.BOLD);

		titleHeader = (TextView) findViewById(R.id.restaurant_title);
		Theme.setTypeface(titleHeader, Theme.Style.BOLD);

		Theme.setTypeface((TextView) findViewById(R.id.id_name_restaurant), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.id_name_dish), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.id_total_dish), Theme.Style.BOLD);

		Button btnAddOrderDish = (Button) findViewById(R.id.id_save_to_database);
		Theme.setTypeface(btnAddOrderDish, Theme.Style.BOLD);

		((TextView) findViewById(R.id.restaurant_title)).setText(R.string.add_to_cart);

		ImageView imageView = (ImageView) findViewById(R.id.id_dish);
		// Without a thumbnail the image view is removed from the layout instead of left empty.
		if (!TextUtils.isEmpty(dishes.thumb)) {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(dishes.getThumb(), imageView);
		} else {
			imageView.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.id_name_restaurant))
				.setText(restaurant_name);

		((TextView) findViewById(R.id.id_name_dish)).setText(dishDetail.getName());

		((TextView) findViewById(R.id.id_total_dish)).setText(String
				.valueOf(dishDetail.getTotalbuy()));

		titleHeader = (TextView) findViewById(R.id.id_dish_tax);
		Theme.setTypeface(titleHeader, Theme.Style.ARIAL);
		// For example, tax 8.25 is shown as "8.25%".
		titleHeader.setText(String.format("%s",
				dishDetail.tax) + "%");
		(findViewById(R.id.id_dish_tax_title)).setVisibility(View.VISIBLE);

		// Computes the base unit price without extras; it is stored back so dishDetail holds a
		// price even when no extras row later runs updateCost.
		promotion();
		dishDetail.setPrice(String.valueOf(finalCost));

		TextView txtCost = (TextView) findViewById(R.id.id_total_cost);
		Theme.setTypeface(txtCost, Theme.Style.ARIAL);
		String priceValue = CurrencyUtil.getCurrencyPrice(
				dishDetail.getCurrency(),
				ParserUtility.roundDigitUp(this, finalCost));
		((TextView) findViewById(R.id.id_total_cost)).setText(priceValue);

		initAddionOption();
	}

	/**
	 * Marks one instance as checked, adds the instance row only when there is a real choice (two
	 * or more instances), adds the extras rows when any exist, and always adds the instruction
	 * box.
	 */
	private void initAddionOption() {
		frameAddion = (LinearLayout) findViewById(R.id.content_addion_option);

		LayoutInflater inflater = getLayoutInflater();
		
		if (dishDetail.getListDishInstances().size() > 0) {

			DishDetailInstance dishInstance = null;
			for (DishDetailInstance instance : dishDetail.getListDishInstances()) {
				if (instance.getId().equalsIgnoreCase(dishDetail.getIdInstanceChoiced()))
				{
					instance.setChecked(true);
					dishInstance = instance;
					break;
				}
			}
			
			// No stored id matched, so the first instance becomes the default.
			if (dishInstance == null)
			{
				dishInstance = dishDetail.getListDishInstances().get(0);
				dishInstance.setChecked(true);
			}
			
			String titleDefault = dishInstance.getName(); 
					
			if (dishDetail.getListDishInstances().size() > 1) {
				addViewInstances(inflater, titleDefault);
			}
		}

		if (dishDetail.getListDishExtras().size() > 0) {
			addViewExtras(inflater);
		}

		addViewInstruction(inflater);
	}

	/**
	 * Makes dishInstance the chosen one: it copies its price and promotion fields into dishDetail,
	 * clears every option check in every group (extras prices can depend on the instance),
	 * recomputes the cost, and then shows only the extras rows that the instance lists.
	 */
	private void updateSingleChoiseIntance(DishDetailInstance dishInstance) {

		String titleDefault = dishInstance.getName(); 

		// instanceDesc is null when the dish has a single instance, because no instance row was
		// built.
		if (instanceDesc != null) {
			instanceDesc.setText(titleDefault != null
					&& !TextUtils.isEmpty(titleDefault) ? titleDefault : "");
			instanceDesc.setVisibility(TextUtils.isEmpty(titleDefault) ? View.GONE
					: View.VISIBLE);
		}
		
		dishDetail.setIdInstanceChoiced(dishInstance.getId());
		
		dishDetail.setPrice(dishInstance.getPrice());
		dishDetail.setPromotion_price(dishInstance.getPromotion_price());
		dishDetail.setPromotion_date(dishInstance.getExpiration_date());

		for (int index = 0; index < dishDetail.getListDishExtras().size(); index++) {
			final DishDetailExtras dishExtras = dishDetail
					.getListDishExtras().get(index);
			for (int i = 0; i < dishExtras.getListOption().size(); i++) {
				dishExtras.getListOption().get(i).setChecked(false);
			}
		}

		if (viewExtras != null) {
			for (int i = 0; i < viewExtras.length; i++) {
				// Only the text is cleared; the visibility of the description is left as it was.
				if (extrasDesc[i] != null)
					extrasDesc[i].setText("");
			}
		}

		updateCost();
		
		// Only show the extras that belong to the chosen instance
		for (int index = 0; index < dishDetail.getListDishExtras().size(); index++) {
			final DishDetailExtras dishExtras = dishDetail
					.getListDishExtras().get(index);
			
			// An instance with no extras ids hides every extras row.
			if (dishInstance.getListIdExtras() == null
					|| dishInstance.getListIdExtras().isEmpty())
			{
				if (viewExtras != null && viewExtras[index] != null)
				viewExtras[index].setVisibility(View.GONE);
				
				continue;
			}
			
			if (dishInstance.getListIdExtras().contains(dishExtras.getId())) {
				if (viewExtras != null && viewExtras[index] != null)
					viewExtras[index].setVisibility(View.VISIBLE);
				
			} else {
				if (viewExtras != null && viewExtras[index] != null)
					viewExtras[index].setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Copies the check flags from the dialog's list into the current group by position, so
	 * listOption must be in the same order as the group's options; if several come back checked,
	 * the last one's name becomes the description.
	 */
	private void updateSingleChoiseExtras(List<Option> listOption) {
		if (INDEX_EXTRAS != -1) {

			DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(
					INDEX_EXTRAS);
			String txtExtrasDesc = "";
			for (int index = 0; index < listOption.size(); index++) {
				if (listOption.get(index).isChecked()) {
					dishExtras.getListOption().get(index).setChecked(true);
					txtExtrasDesc = dishExtras.getListOption().get(index)
							.getName();
				} else {
					dishExtras.getListOption().get(index).setChecked(false);
				}
			}

			extrasDesc[INDEX_EXTRAS].setText(txtExtrasDesc);

			extrasDesc[INDEX_EXTRAS]
					.setVisibility(TextUtils.isEmpty(txtExtrasDesc) ? View.GONE
							: View.VISIBLE);

			updateCost();
		}

	}

	/**
	 * Resets the group, then checks each option whose id matches, case-insensitively, a checked
	 * entry from the dialog. The caller's list is cleared afterwards. The description joins the
	 * checked names, e.g. "Cheese, Bacon, Onion".
	 */
	private void updateMultiChoiseExtras(List<Option> listOption) {

		if (INDEX_EXTRAS != -1) {

			DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(
					INDEX_EXTRAS);

			for (Option option : dishExtras.getListOption()) {
				option.setChecked(false);
			}

			for (int j = 0; j < listOption.size(); j++) {
				if (listOption.get(j).isChecked()) {
					String idChecked = listOption.get(j).getId();
					for (Option opt : dishExtras.getListOption()) {
						if (idChecked.equalsIgnoreCase(opt.getId())) {
							opt.setChecked(true);
							break;
						}
					}
				}
			}

			listOption.clear();

			StringBuilder descDefault = new StringBuilder();
			List<Option> checkedOptions = new ArrayList<Option>();
			for (Option opt : dishExtras.getListOption()) {
				if (opt.isChecked()) {
					checkedOptions.add(opt);
				}
			}

			if (checkedOptions.size() == 1) {
				descDefault.append(checkedOptions.get(0).getName());
			} else if (checkedOptions.size() > 1) {

				for (int i = 0; i < checkedOptions.size() - 1; i++) {
					descDefault.append(checkedOptions.get(i).getName() + ", ");
				}

				descDefault.append(checkedOptions.get(checkedOptions.size() - 1).getName());

			}

			extrasDesc[INDEX_EXTRAS].setText(descDefault.toString());
			extrasDesc[INDEX_EXTRAS].setVisibility(TextUtils
					.isEmpty(descDefault.toString()) ? View.GONE
					: View.VISIBLE);
			updateCost();
		}

	}

	/**
	 * Reloads the base price from the chosen instance first, because the last run stored the
	 * extras-inclusive unit price in dishDetail's price, and reusing it would add the extras
	 * again.
	 */
	private void updateCost() {

			for (int index = 0; index < dishDetail.getListDishInstances().size(); index++)
			{
				if (dishDetail.getListDishInstances().get(index).getId().equals(dishDetail.getIdInstanceChoiced()))
				{
					dishDetail.setPromotion_date(dishDetail.getListDishInstances().get(index).getExpiration_date());
					dishDetail.setPrice(dishDetail.getListDishInstances().get(index).getPrice());
					dishDetail.setPromotion_price(dishDetail.getListDishInstances().get(index).getPromotion_price());
					break;
				}
			}

		
		promotion();
		for (int index = 0; index < dishDetail.getListDishExtras().size(); index++) {
			final DishDetailExtras dishExtras = dishDetail
					.getListDishExtras().get(index);
			// A per_option group adds the price of every checked option for the chosen instance.
			// Any other type adds modifierPrice once when at least one option is checked. Example:
			// base 10 with options 1.5 and 2 checked gives 13.5; a flat group with modifierPrice 3
			// adds 3 whatever the number of checked options.
			if (dishExtras.modifierType
					.equals(DishDetailExtras.ModifierType.per_option)) {
				for (int i = 0; i < dishExtras.getListOption().size(); i++) {
					if (dishExtras.getListOption().get(i).isChecked()) {
						String price = dishExtras.getListOption().get(i)
								.getPriceOption(dishDetail.getIdInstanceChoiced());
						finalCost += ParserUtility.doubleFromString(price);
					}
				}
			} else {

				boolean isChoice = false;
				for (int i = 0; i < dishExtras.getListOption().size(); i++) {
					if (dishExtras.getListOption().get(i).isChecked()) {
						isChoice = true;
						break;
					}
				}

				if (isChoice) {
					finalCost += dishExtras.modifierPrice;
				}

			}
		}

		// The unit price, extras included but quantity not, is stored here; addOrderDishRestaurant
		// saves this value as the cost.
		dishDetail.setPrice(String.valueOf(finalCost));

		TextView txtCost = (TextView) findViewById(R.id.id_total_cost);
		TextView txtTotalDish = (TextView) findViewById(R.id.id_total_dish);
		txtTotalDish.setText(String.valueOf(dishDetail.getTotalbuy()));
		// With a unit price of 13.5 and a quantity of 2, the total shown is 27.0, rounded by
		// roundDigitUp.
		finalCost = finalCost * dishDetail.getTotalbuy();
		String costValue = CurrencyUtil.getCurrencyPrice(
				dishDetail.getCurrency(),
				ParserUtility.roundDigitUp(this, finalCost));
		txtCost.setText(costValue);
		Theme.setTypeface(txtCost, Theme.Style.ARIAL);
	}

	private void getDishDetail(String id) {

		ServiceManager.getDishDetail(id, new AsyncCallback() {
			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse == null)
					onError(null);
				else {
					responseDish = httpResponse.getBodyAsString();
					Log.i("ElleNix", responseDish + " Response");
					try {

						JSONObject jsResponse = new JSONObject(responseDish);
						// On a non-success status or a JSON error, no views are built and the
						// error is shown.
						if (jsResponse.getString("status")
								.equals("success")) {
							dishDetail = ParserUtility
									.parseDishDetail(jsResponse);
							// A tax of -1 from the parser means the dish has none of its own, so
							// the restaurant's tax is used.
							if (dishDetail.tax == -1) {
								dishDetail.tax = restaurant.tax;
							}
							// Set again because the parsed object replaced the one built in
							// onCreate.
							dishDetail.setId_restaurant(restaurant.id);
							initDishes();
						} else
							onError(null);
					} catch (JSONException e) {
						e.printStackTrace();
						onError(null);
					}
					hideLoading();
				}
			}

			@Override
			public void onError(Exception e) {
				hideLoading();
				Toast.makeText(OrderItemActivity.this,
						getString(R.string.error_network_connection),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	public void onClickAddDish(View v) {
		int total = dishDetail.getTotalbuy();
		total++;
		dishDetail.setTotalbuy(total);

		updateCost();
	}

	/**
	 * The quantity never drops below 1; at 1 the click does nothing.
	 */
	public void onClickSubDish(View v) {
		int total = dishDetail.getTotalbuy();
		if (total >= 2) {
			total--;
			dishDetail.setTotalbuy(total);
			updateCost();
		}
	}

	public void backOnclick(View v) {
		hideKeyboard();
		finish();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
	}

	/**
	 * Validates the required extras, builds the chosen options as a JSON array of {id_extras,
	 * id_option[, id_option_instance]}, then finds or creates the restaurant order row and adds
	 * the food row to it.
	 */
	public void addOrderDishRestaurant(View v) {
		String idDish = dishes.getId();
		String totalBuy = String.valueOf(dishDetail.getTotalbuy());
		// Per-unit price as last stored by updateCost or initDishes, not multiplied by the
		// quantity.
		String totalCost = dishDetail.getPrice();
		String totalPromotion = dishDetail.getPromotion_price();
		String idInstance = dishDetail.getIdInstanceChoiced();
		JSONArray jsArrExtras = new JSONArray();
		String instruction = ((TextView) findViewById(R.id.id_instruction_order))
				.getText().toString().trim();
		boolean isSaved = true;

		String nameRequired = "";
		
		for (int index = 0; index < dishDetail.getListDishExtras().size(); index++) {
			final DishDetailExtras dishExtras = dishDetail
					.getListDishExtras().get(index);
			
			// A required group only blocks saving when it belongs to the chosen instance and none
			// of its options is checked; the break stops at the first such group, whose name is
			// used in the message.
			if (dishExtras.isRequired()) {
				
				DishDetailInstance dishInstance = null;
				for (DishDetailInstance instance : dishDetail.getListDishInstances()) {
					if (instance.getId().equalsIgnoreCase(dishDetail.getIdInstanceChoiced()))
					{
						dishInstance = instance;
						break;
					}
				}
				
				if (dishInstance != null)
				{
					if (dishInstance.getListIdExtras().contains(dishExtras.getId()))
					{
						boolean isChoice = false;
						for (int i = 0; i < dishExtras.getListOption().size(); i++) {
							if (dishExtras.getListOption().get(i).isChecked()) {
								isChoice = true;
								break;
							}
						}
			
						if (!isChoice) {
							isSaved = false;
							nameRequired = dishExtras.getName();
							break;
						}
					}
				}
				
			}

			for (int i = 0; i < dishExtras.getListOption().size(); i++) {
				if (dishExtras.getListOption().get(i).isChecked()) {
					JSONObject jsObj = new JSONObject();
					try {
						jsObj.put("id_extras", dishExtras.getId());
						jsObj.put("id_option", dishExtras.getListOption()
								.get(i).getId());

					} catch (JSONException e) {
						e.printStackTrace();
					}

					List<OptionInstance> optInstance = dishExtras.getListOption()
							.get(i).getListOptionInstance();
					for (int j = 0; j < optInstance.size(); j++) {
						// id_option_instance is added only when the option has a price entry for
						// the chosen instance.
						if (optInstance.get(j).getId_instance()
								.equals(idInstance)) {
							try {
								jsObj.put("id_option_instance", idInstance);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}

					jsArrExtras.put(jsObj);
				}
			}
		}

		if (isSaved) {
			hideKeyboard();
			// With a single instance there is no picker, so its id is used directly.
			if (dishDetail.getListDishInstances().size() == 1) {
				idInstance = dishDetail
						.getListDishInstances().get(0).getId();
			}

			Intent intent = new Intent();

			int idOrderRes = LOCDatabase.INSTANCE.getIdOrderRestaurant(
					dishDetail.getId_restaurant(), restaurant.location_id);
			// -1 means no order row exists yet for this restaurant and location; the location name
			// is built as "address, city, state zipcode".
			if (idOrderRes == -1) {
				String locationName = String.format("%s, %s, %s %s", restaurant.getAddress(),
						restaurant.getCity(),
						restaurant.getState(), restaurant.getZipcode());
				idOrderRes = LOCDatabase.INSTANCE.addOrderRestaurant(
						dishDetail.getId_restaurant(),
						restaurant_name,
						restaurant.location_id,
						locationName, 
						restaurant.getDeliveryFee(), 
						restaurant.minDelivery,
						dishDetail.getCurrency(), 
						restaurant.getThumbURL(), isDelevery, Constants.PICK_UP);
			}

			Log.i("ElleNix", totalBuy+" - "+totalCost);
			boolean isSuccess = LOCDatabase.INSTANCE.addOrderFood(
					idOrderRes, idDish, totalBuy, totalCost, totalPromotion, dishDetail.tax,
					idInstance, jsArrExtras.toString(), responseDish, instruction);
			if (isSuccess) {
				setResult(RESULT_OK, intent);
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_add_to_cart_success),
						Toast.LENGTH_LONG).show();
			} else {
				// -2 tells the caller that the database write failed, as distinct from RESULT_OK.
				setResult(-2, intent);
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_add_to_cart_failed),
						Toast.LENGTH_LONG).show();
			}
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					String.format(getString(R.string.msg_add_to_cart_required_extras), 
							TextUtils.isEmpty(nameRequired) ? "*" : nameRequired),
					Toast.LENGTH_LONG).show();
		}
	}

	// Uses the promotion price while the promotion is running, otherwise the regular price
	private void promotion() {

			// The promotion price applies only while the date check passes and the price is
			// non-empty; otherwise the regular price is used.
			if (DateUtil
					.isStatisPromotion(dishDetail
							.getPromotion_date())) {
				if ((dishDetail.getPromotion_price() != null && !TextUtils
						.isEmpty(dishDetail
								.getPromotion_price()))) {
					finalCost = ParserUtility.doubleFromString(dishDetail
							.getPromotion_price());
				} else {
					finalCost = ParserUtility.doubleFromString(dishDetail
							.getPrice());
				}
			} else {
				finalCost = ParserUtility.doubleFromString(dishDetail
						.getPrice());
			}

	}

	/**
	 * When this callback runs, the activity is not recreated, so the loaded dish state in the
	 * fields is kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		onContentChanged();
	}

	@Override
	public void onExtraOrder(int type, List<Option> options) {
		// BUTTON1 is the positive-button constant and marks a single-choice group; any other type
		// is handled as multi-choice.
		if (type == AlertDialog.BUTTON1) {
			updateSingleChoiseExtras(options);
		} else {
			updateMultiChoiseExtras(options);
		}
	}

	@Override
	public void onDismissBilling(boolean isSave, String data, int typeDialog,
			boolean isSingle) {

		// data holds the picked position as a decimal string, which is used as an index into the
		// instance list.
		if (isSave && typeDialog == AlertDialog.BUTTON1) {
			int position = Integer.valueOf(data);
			final DishDetailInstance dishInstance = dishDetail
					.getListDishInstances().get(position);
			updateSingleChoiseIntance(dishInstance);
		}
	}

	
}
