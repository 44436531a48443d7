/*
 * Edits one item already in the cart. It fetches the dish's full JSON from the service, or on an
 * error or empty body uses the JSON saved with the cart row. It then overlays the cart's quantity,
 * instance, prices, tax and checked options, and builds rows for instance, extras and instruction.
 * Choices come back from OrderInstanceFragment through onDismissBilling and from
 * OrderExtraFragment through onExtraOrder, and each change ends in updateCost, which writes the
 * unit price into dishDetail and the line total into finalCost. The static cart must be set before
 * launch; addOrderDishRestaurant checks required extras, writes the row to LOCDatabase and
 * finishes with a result code.
 */
package com.ellenix.ui.order;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.interfaces.OnDismissFragmentListener;
import com.ellenix.manage.Theme;
import com.ellenix.model.Cart;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.model.Option;
import com.ellenix.model.OptionInstance;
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

/**
 * The callbacks share their state through fields. dishDetail is the working copy of the dish and
 * the option check flags. finalCost holds the last computed price. The view arrays map each extras
 * group to its on-screen row.
 */
public class OrderItemUpdateActivity extends BaseActivity implements OnDismissFragmentListener, OrderExtraFragment.onUpdateExtraOrder {
	/**
	 * This must be set before the activity starts. When it is null (the process was restarted
	 * since), onCreate finishes at once.
	 */
	public static Cart			cart						= null;

	/** Chi muc click chon additional option */
	private int					INDEX_EXTRAS				= -1;
	/**
	 * Copied from the cart in onCreate and shown in the header by initDishes.
	 */
	private String				restaurant_name;
	/**
	 * Container that initAddionOption fills in this order: instance selector, extras rows,
	 * instruction box.
	 */
	private LinearLayout		frameAddion;
	/**
	 * viewExtras, extrasDesc and extrasTitle are parallel arrays indexed by position in
	 * getListDishExtras. The slot stays null for an extras group with no options, so code that
	 * touches rows checks viewExtras[i] for null.
	 */
	private View[]				viewExtras;
	private TextView[]			extrasDesc;
	private TextView[]			extrasTitle;
	/**
	 * The three instance fields stay null when the dish has one instance or none, because no
	 * selector row is built then. updateSingleChoiseIntance checks instanceDesc for null for this
	 * reason.
	 */
	private TextView			instanceDesc;
	private TextView			instanceTitle;
	private View				viewInstaces;


	/** Gia quoi file */
	private double				finalCost;

	/** Chi tiet mon an */
	private DishDetail			dishDetail;

	/** Chuoi du lieu json nguyen goc cua mon an */
	private String				responseDish;

	/**
	 * Format string filled with the extras name and, for required groups, " *". The result is
	 * rendered as HTML in each extras title.
	 */
	private String				titleExtrasFormat;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_dishes);
		if (cart == null) {
			finish();
			return;
		}
		// The spinner stays up until updateOrderDishes calls hideLoading at its end.
		showLoading();
		titleExtrasFormat = getString(R.string.extras_required);

		restaurant_name = cart.getRestaurantName();

		// Placeholder holding only the restaurant and dish ids. updateOrderDishes replaces it with
		// the parsed dish.
		dishDetail = new DishDetail();
		dishDetail.setId_restaurant(cart.getRestaurant_id());
		dishDetail.setId(cart.getDish_id());

		// Passes the cart row id, which is used only for the offline lookup. The service call
		// itself uses the dish id.
		getDishDetail(cart.getId());
	}



	/**
	 * Must run after updateOrderDishes has parsed and overlaid dishDetail, since it reads the
	 * name, quantity, tax and prices from it. It ends by building the option rows.
	 */
	private void initDishes() {

		((ImageView) findViewById(R.id.idShopHeader)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.idBackHeader)).setVisibility(View.VISIBLE);

		Theme.setTypeface(((TextView) findViewById(R.id.restaurant_title)), Theme.Style.BOLD);
		Theme.setTypeface(((TextView) findViewById(R.id.title_header_order_dish)), Theme.Style.BOLD);
		Theme.setTypeface(((TextView) findViewById(R.id.id_name_restaurant)), Theme.Style.BOLD);
		Theme.setTypeface(((TextView) findViewById(R.id.id_name_dish)), Theme.Style.BOLD);
		Theme.setTypeface(((TextView) findViewById(R.id.id_total_cost)), Theme.Style.ARIAL);
		Theme.setTypeface(((TextView) findViewById(R.id.id_total_dish)), Theme.Style.BOLD);
		Theme.setTypeface(((Button) findViewById(R.id.id_save_to_database)), Theme.Style.BOLD);
		Theme.setTypeface(((TextView) findViewById(R.id.id_dish_tax)), Theme.Style.ARIAL);

		((TextView) findViewById(R.id.restaurant_title)).setText(R.string.add_to_cart);
		((Button) findViewById(R.id.id_save_to_database)).setText(getString(R.string.btn_update));

		ImageView imageView = (ImageView) findViewById(R.id.id_dish);
		if (!TextUtils.isEmpty(cart.getThumb())) {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(cart.getThumb(), imageView);
		} else {
			imageView.setVisibility(View.GONE);
		}

		// hien thi nh ahang
		((TextView) findViewById(R.id.id_name_restaurant)).setText(restaurant_name);

		// hien thi mon an
		((TextView) findViewById(R.id.id_name_dish)).setText(dishDetail.getName());
		((TextView) findViewById(R.id.id_total_dish)).setText(String.valueOf(dishDetail.getTotalbuy()));

		//tax
		((TextView) findViewById(R.id.id_dish_tax)).setText(new StringBuilder(String.format("%s", dishDetail.tax)).append("%").toString());
		findViewById(R.id.id_dish_tax_title).setVisibility(View.VISIBLE);

		// promotion() sets finalCost to the base unit price only. The cost shown here leaves out
		// extras and quantity until updateOrderDishes calls updateCost right after.
		promotion();
		String cost = CurrencyUtil.getCurrencyPrice(dishDetail.getCurrency(), ParserUtility.roundDigitUp(this, finalCost));
		((TextView) findViewById(R.id.id_total_cost)).setText(cost);

		// instance && option
		initAddionOption();

	}

	/**
	 * Khoi tao menu instructions option
	 */
	private void initAddionOption() {

		// Rows are appended, not replaced, so this must run once per layout.
		frameAddion = (LinearLayout) findViewById(R.id.content_addion_option);
		LayoutInflater inflater = getLayoutInflater();
		/**
		 * instance
		 */
		if (dishDetail.getListDishInstances().size() > 0) {
			DishDetailInstance dishDefault = null;
			String nameDefault = "";
			for (DishDetailInstance dishDetailInstance : dishDetail.getListDishInstances()) {
				// The saved instance is preselected. If no id matches, the first instance is used
				// and becomes the chosen one, so updateCost reloads its price.
				if (dishDetailInstance.getId().equalsIgnoreCase(dishDetail.getIdInstanceChoiced())) {
					dishDefault = dishDetailInstance;
					dishDefault.setChecked(true);
					break;
				}
			}

			// Example: the saved id is "b" but the instances are "x" and "y". Then "x" is checked
			// and becomes the chosen id.
			if (dishDefault == null) {
				dishDefault = dishDetail.getListDishInstances().get(0);
				dishDefault.setChecked(true);
				dishDetail.setIdInstanceChoiced(dishDefault.getId());
			}

			nameDefault = dishDefault.getName();
			// A selector row appears only when there is something to choose. With a single
			// instance, it is still checked and stored, but no row is shown.
			if (dishDetail.getListDishInstances().size() > 1) {
				addViewInstances(inflater, nameDefault);
			}
		}

		/**
		 * additional
		 */
		if (dishDetail.getListDishExtras().size() > 0) {
			addViewExtras(inflater);
		}

		/**
		 * instruction
		 */
		addViewInstruction(inflater);

	}

	/**
	 * Them view menu additional additional
	 * 
	 * @param inflater
	 *            {@link LayoutInflater}
	 */
	private void addViewExtras(LayoutInflater inflater) {
		String titleDefault;
		// Sizing by the full extras list keeps the array index equal to the list index, so
		// INDEX_EXTRAS and indexOf address the same row.
		extrasTitle = new TextView[dishDetail.getListDishExtras().size()];
		extrasDesc = new TextView[dishDetail.getListDishExtras().size()];
		viewExtras = new View[dishDetail.getListDishExtras().size()];

		for (int i = 0, len = dishDetail.getListDishExtras().size(); i < len; i++) {
			final DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(i);

			// extras without options get no view
			if (dishExtras.getListOption().isEmpty()) {
				// Skips both the view and the click listener, leaving the null slots described at
				// the field.
				continue;
			} else {
				viewExtras[i] = inflater.inflate(R.layout.addion_option_item, null);
				frameAddion.addView(viewExtras[i]);

				extrasTitle[i] = (TextView) viewExtras[i].findViewById(R.id.addion_option_title);
				extrasDesc[i] = (TextView) viewExtras[i].findViewById(R.id.addion_option_desc);

				Theme.setTypeface(extrasTitle[i], Theme.Style.MEDIUM);
				Theme.setTypeface(extrasDesc[i], Theme.Style.NORMAL);

				titleDefault = dishExtras.getName();
				// Example: a required group named Sauce produces the format filled with "Sauce"
				// and " *".
				extrasTitle[i].setText(Html.fromHtml(String.format(titleExtrasFormat, titleDefault, dishExtras.isRequired() ? " *" : "")));

				// Hidden until updateOrderDishes or an extras callback writes the chosen option
				// names.
				extrasDesc[i].setVisibility(View.GONE);

			}

			viewExtras[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard();

					// Recorded so that onExtraOrder, which gets only the option list back, knows
					// which group to update. indexOf yields the same value as i here.
					INDEX_EXTRAS = dishDetail.getListDishExtras().indexOf(dishExtras);
					// The fragment reports back through onExtraOrder. Its result code picks single
					// or multi handling.
					OrderExtraFragment extrFragment = OrderExtraFragment.newInstance(dishDetail, dishExtras);
					extrFragment.setOnUpdateExtraOrder(OrderItemUpdateActivity.this);
					extrFragment.show(getSupportFragmentManager(), "Update_Extra_Order");
				}
			});
		}

	}



	/**
	 * Them view menu instance
	 * 
	 * @param inflater
	 *            {@link LayoutInflater}
	 * @param titleDefault
	 *            Title mac dinh cua view khi khong co selected option nao duoc
	 *            chon.
	 */
	private void addViewInstances(LayoutInflater inflater, String titleDefault) {
		// Uses the same item layout as the extras rows, so it looks the same and sits first in
		// frameAddion.
		viewInstaces = inflater.inflate(R.layout.addion_option_item, null);
		frameAddion.addView(viewInstaces);

		instanceTitle = (TextView) viewInstaces.findViewById(R.id.addion_option_title);
		instanceDesc = (TextView) viewInstaces.findViewById(R.id.addion_option_desc);


		Theme.setTypeface(instanceTitle, Theme.Style.MEDIUM);
		Theme.setTypeface(instanceDesc, Theme.Style.NORMAL);

		// Falls back to the default title string when the dish has no instanceLabel.
		instanceTitle.setText(TextUtils.isEmpty(dishDetail.instanceLabel) ? getString(R.string.title_instance) : dishDetail.instanceLabel);

		instanceDesc.setText(titleDefault);
		instanceDesc.setVisibility(TextUtils.isEmpty(titleDefault) ? View.GONE : View.VISIBLE);

		viewInstaces.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();

				// The chosen index comes back through onDismissBilling.
				OrderInstanceFragment instanceFragment = OrderInstanceFragment.newInstance(dishDetail);
				instanceFragment.setOnDismissListener(OrderItemUpdateActivity.this);
				instanceFragment.show(getSupportFragmentManager(), "Update_Instance_Order");
			}
		});


	}

	/**
	 * Prefilled with the cart's saved instruction. addOrderDishRestaurant later reads this
	 * EditText by id, trims it and saves it.
	 */
	private void addViewInstruction(LayoutInflater inflater) {
		View view;
		view = inflater.inflate(R.layout.addion_option_instruction, null);
		Theme.setTypeface((TextView) view.findViewById(R.id.id_title_instruction), Theme.Style.MEDIUM);

		((EditText) view.findViewById(R.id.id_instruction_order)).setText(cart.getInstrucstion() != null && !TextUtils.isEmpty(cart.getInstrucstion()) ? cart.getInstrucstion() : "");

		frameAddion.addView(view);

		// hien thi so luong mon an
		findViewById(R.id.id_sub_dish).setVisibility(View.VISIBLE);
		findViewById(R.id.id_add_dishes).setVisibility(View.VISIBLE);
	}

	/**
	 * Switching instance invalidates earlier extras choices. It copies the instance's price,
	 * promotion price and date into dishDetail, then unchecks every option and blanks every
	 * description. It recomputes the cost and finally shows only the extras groups the new
	 * instance lists.
	 */
	private void updateSingleChoiseIntance(DishDetailInstance dishDetailInstance) {

		String nameDef = dishDetailInstance.getName();
		if (instanceDesc != null) {
			instanceDesc.setText(nameDef != null && !TextUtils.isEmpty(nameDef) ? nameDef : "");
			instanceDesc.setVisibility(TextUtils.isEmpty(nameDef) ? View.GONE : View.VISIBLE);
		}

		// cap nhat lai gia
		dishDetail.setIdInstanceChoiced(dishDetailInstance.getId());
		dishDetail.setPrice(dishDetailInstance.getPrice());
		dishDetail.setPromotion_price(dishDetailInstance.getPromotion_price());
		dishDetail.setPromotion_date(dishDetailInstance.getExpiration_date());


		// reset extras
		for (int i = 0; i < dishDetail.getListDishExtras().size(); i++) {
			DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(i);

			for (int j = 0; j < dishExtras.getListOption().size(); j++) {
				dishExtras.getListOption().get(j).setChecked(false);
			}
		}

		// cap nhat lai title view extras
		if (viewExtras != null) {
			for (int i = 0; i < viewExtras.length; i++) {
				if (extrasDesc[i] != null) {
					extrasDesc[i].setText("");
				}
			}
		}
		updateCost();

		for (int i = 0; i < dishDetail.getListDishExtras().size(); i++) {
			DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(i);

			// An instance with a null or empty extras list hides every extras row.
			if (dishDetailInstance.getListIdExtras() == null || dishDetailInstance.getListIdExtras().isEmpty()) {
				if (viewExtras != null && viewExtras[i] != null) {
					viewExtras[i].setVisibility(View.GONE);
				}

			} else if (dishDetailInstance.getListIdExtras().contains(dishExtras.getId())) {
				if (viewExtras != null && viewExtras[i] != null) {
					viewExtras[i].setVisibility(View.VISIBLE);
				}
			} else {
				if (viewExtras != null && viewExtras[i] != null) {
					viewExtras[i].setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Cap nhat lai menu Additional neu dang o che do single choise.
	 * 
	 * @param listOption
	 *            Danh sach option cu khi vao man tu chon menu Additional.
	 */
	private void updateSingleChoiseExtras(List<Option> listOption) {



		// Options are matched to the group's options by position, not by id. listOption must
		// therefore keep the group's order. If several are checked, the description shows the last
		// one's name.
		String txtExtrasDesc = "";

		// Uses the group index stored when its row was clicked.
		DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(INDEX_EXTRAS);

		for (int i = 0; i < listOption.size(); i++) {
			if (listOption.get(i).isChecked()) {

				dishExtras.getListOption().get(i).setChecked(true);
				txtExtrasDesc = dishExtras.getListOption().get(i).getName();
			} else {
				dishExtras.getListOption().get(i).setChecked(false);
			}
		}

		extrasDesc[INDEX_EXTRAS].setText(txtExtrasDesc);
		extrasDesc[INDEX_EXTRAS].setVisibility(TextUtils.isEmpty(txtExtrasDesc) ? View.GONE : View.VISIBLE);
		updateCost();
	}

	/**
	 * Cap nhat lai menu Additional neu dang o che do multi choise.
	 * 
	 * @param listOption
	 *            Danh sach option cu khi vao man tu chon menu Additional.
	 */
	private void updateMultiChoiseExtras(List<Option> listOption) {
		// No row has been clicked yet, so there is no group to update.
		if (INDEX_EXTRAS == -1)
			return;

		DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(INDEX_EXTRAS);

		// Clearing all flags first, then rechecking by id (case-insensitive), makes the result
		// independent of the order of listOption.
		for (Option option : dishExtras.getListOption()) {
			option.setChecked(false);
		}

		//Lay danh sach chon option
		for (int i = 0; i < listOption.size(); i++) {
			if (listOption.get(i).isChecked()) {
				String idChecked = listOption.get(i).getId();

				for (Option option : dishExtras.getListOption()) {
					if (idChecked.equalsIgnoreCase(option.getId())) {
						option.setChecked(true);
						break;
					}
				}
			}
		}

		// Empties the caller's list once its flags have been copied.
		listOption.clear();

		StringBuilder descDefault = new StringBuilder();

		List<Option> checkedOptions = new ArrayList<Option>();
		for (Option option : dishExtras.getListOption()) {
			if (option.isChecked())
				checkedOptions.add(option);
		}

		// Example: checked names A, B and C give "A, B, C". One name is shown alone, and none
		// gives an empty, hidden description.
		if (checkedOptions.size() == 1) {
			descDefault.append(checkedOptions.get(0).getName());

		} else if (checkedOptions.size() > 1) {

			for (int i = 0; i < checkedOptions.size() - 1; i++) {
				descDefault.append(checkedOptions.get(i).getName() + ", ");
			}
			descDefault.append(checkedOptions.get(checkedOptions.size() - 1).getName());
		}

		// set lai view additional option
		extrasDesc[INDEX_EXTRAS].setText(descDefault.toString());
		extrasDesc[INDEX_EXTRAS].setVisibility(TextUtils.isEmpty(descDefault.toString()) ? View.GONE : View.VISIBLE);

		// update lai gia cho item hoac details option
		updateCost();
	}

	/**
	 * Ap dung so luong so luong mon an de tinh lai gia.
	 */
	private void updateCost() {

		// Reloads price, promotion price and date from the chosen instance by exact id match. This
		// replaces the per-unit price stored at the end of a previous call, so extras are not
		// added twice.
		for (int i = 0, len = dishDetail.getListDishInstances().size(); i < len; i++) {
			if (dishDetail.getListDishInstances().get(i).getId().equals(dishDetail.getIdInstanceChoiced())) {
				dishDetail.setPromotion_date(dishDetail.getListDishInstances().get(i).getExpiration_date());
				dishDetail.setPrice(dishDetail.getListDishInstances().get(i).getPrice());
				dishDetail.setPromotion_price(dishDetail.getListDishInstances().get(i).getPromotion_price());
				break;

			}

		}

		// Resets finalCost to the base unit price before extras are added.
		promotion();
		// cap nhat gia additional cost than
		for (int i = 0, len = dishDetail.getListDishExtras().size(); i < len; i++) {
			DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(i);

			// A per_option group adds each checked option's price for the chosen instance. Any
			// other group adds its modifierPrice once if at least one option is checked. Example:
			// base 10.0, one per_option option at 2.5, and a flat group at 1.0 with two options
			// checked give 13.5.
			if (dishExtras.modifierType.equals(DishDetailExtras.ModifierType.per_option)) {
				for (int j = 0; j < dishExtras.getListOption().size(); j++) {
					Option option = dishExtras.getListOption().get(j);

					if (option.isChecked()) {
						String costOption = option.getPriceOption(dishDetail.getIdInstanceChoiced());
						finalCost += ParserUtility.doubleFromString(costOption);
					}
				}

			} else {
				boolean isChoice = false;
				for (int j = 0; j < dishExtras.getListOption().size(); j++) {
					if (dishExtras.getListOption().get(j).isChecked()) {
						isChoice = true;
						break;
					}
				}
				// neu co option duoc chon thi them gia cua extra vao final cost
				if (isChoice) {
					finalCost += dishExtras.modifierPrice;
				}
			}

		}

		// Stores the unit price including extras. addOrderDishRestaurant saves this string as the
		// total cost.
		dishDetail.setPrice(String.valueOf(finalCost));

		// cap nhat gia
		TextView id_total_cost = (TextView) findViewById(R.id.id_total_cost);
		TextView id_total_dish = (TextView) findViewById(R.id.id_total_dish);


		id_total_dish.setText(String.valueOf(dishDetail.getTotalbuy()));
		// From here finalCost is the line total. Example: 13.5 × 3 = 40.5, then rounded and
		// formatted with the dish currency.
		finalCost = finalCost * dishDetail.getTotalbuy();

		String cost = CurrencyUtil.getCurrencyPrice(dishDetail.getCurrency(), ParserUtility.roundDigitUp(this, finalCost));
		id_total_cost.setText(cost);
		Theme.setTypeface(id_total_cost, Theme.Style.ARIAL);

	}

	/**
	 * Tai chi tiet mon an tu server, neu loi thi lay tu database.
	 * 
	 * @param id
	 *            Id cua mon trong gio hang.
	 */
	private void getDishDetail(final String id) {
		// The service is asked by dish id. The id parameter is kept only for the database fallback
		// in onError.
		ServiceManager.getDishDetail(cart.getDish_id(), new AsyncCallback() {

			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse == null) {
					// A null response is treated as a failed request and goes down the offline
					// path.
					onError(null);

				} else {
					responseDish = httpResponse.getBodyAsString();
					// Only a non-empty body is parsed; an empty one takes the offline path.
					if (!TextUtils.isEmpty(responseDish)) {
						updateOrderDishes(responseDish);
					} else {
						onError(null);
					}
				}
			}

			@Override
			public void onError(Exception e) {

				// Falls back to the JSON saved with this cart row. If that is empty too, nothing
				// is parsed and the screen keeps its loading state.
				responseDish = LOCDatabase.INSTANCE.getDishDetailFromOrderFood(id);
				if (!TextUtils.isEmpty(responseDish)) {
					updateOrderDishes(responseDish);
				}

				// Shown on every error path, including when the offline copy loaded.
				Toast.makeText(OrderItemUpdateActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Cap nhat lai menu khi co JSON tu server tra ve.
	 * 
	 * @param response
	 *            Chuoi JSON tra ve.
	 */
	private void updateOrderDishes(String response) {
		try {

			JSONObject jsResponse = new JSONObject(response);
			// Replaces the placeholder from onCreate with the full dish, including its instances
			// and extras.
			dishDetail = ParserUtility.parseDishDetail(jsResponse);

			dishDetail.setId_restaurant(cart.getRestaurant_id());
			// The cart's saved values override the server's price, promotion, instance, quantity
			// and tax, so the screen opens on what was ordered.
			dishDetail.setPrice(cart.getTotalCost());
			dishDetail.setPromotion_price(cart.getTotalPromotion());
			dishDetail.setPromotion_date(cart.getDishInstance().getExpiration_date());
			dishDetail.setIdInstanceChoiced(cart.getDishInstance().getId());
			dishDetail.setTotalbuy(Integer.valueOf(cart.getTotalBuy()));
			dishDetail.tax = cart.tax;

			// Restores the saved checks by matching the extras id first, then the option id. Saved
			// options that no longer exist in the fetched dish are dropped.
			for (DishDetailExtras dishExtrasOld : cart.getDishExtras()) {

				for (DishDetailExtras dishExtras : dishDetail.getListDishExtras()) {

					//group option
					if (dishExtrasOld.getId().equals(dishExtras.getId())) {
						for (Option optOld : dishExtrasOld.getListOption()) {
							//option
							if (optOld.isChecked()) {
								for (Option opt : dishExtras.getListOption()) {

									//check
									if (opt.getId().equals(optOld.getId())) {
										opt.setChecked(true);
										break;
									}
								}
							}
						}

						// Each saved group matches at most one fetched group, so the search stops
						// at the first match.
						break;

					}

				}

			}

			// Must follow the overlay, because the rows and the preselected instance are built
			// from dishDetail as it now stands.
			initDishes();

			//reset lai description option
			for (DishDetailExtras dishExtras : dishDetail.getListDishExtras()) {

				// Fills the description of each group that has a checked option. A single-choice
				// group shows the first checked name; a multi-choice group joins every checked
				// name.
				for (int index = 0; index < dishExtras.getListOption().size(); index++) {
					if (dishExtras.getListOption().get(index).isChecked()) {
						if (dishExtras.isSingleChoise()) {
							String txtExtrasDesc = dishExtras.getListOption().get(index).getName();
							extrasDesc[dishDetail.getListDishExtras().indexOf(dishExtras)].setText(txtExtrasDesc);
							extrasDesc[dishDetail.getListDishExtras().indexOf(dishExtras)].setVisibility(TextUtils.isEmpty(txtExtrasDesc) ? View.GONE : View.VISIBLE);

						} else {
							StringBuilder descDefault = new StringBuilder();

							List<Option> checkedOptions = new ArrayList<Option>();
							for (Option option : dishExtras.getListOption()) {
								if (option.isChecked())
									checkedOptions.add(option);
							}

							if (checkedOptions.size() == 1) {
								descDefault.append(checkedOptions.get(0).getName());

							} else if (checkedOptions.size() > 1) {

								for (int i = 0; i < checkedOptions.size() - 1; i++) {
									descDefault.append(checkedOptions.get(i).getName() + ", ");
								}
								descDefault.append(checkedOptions.get(checkedOptions.size() - 1).getName());
							}

							// set lai view additional option
							extrasDesc[dishDetail.getListDishExtras().indexOf(dishExtras)].setText(descDefault.toString());
							extrasDesc[dishDetail.getListDishExtras().indexOf(dishExtras)].setVisibility(TextUtils.isEmpty(descDefault.toString()) ? View.GONE : View.VISIBLE);
						}

						// One checked option is enough to trigger the description, which already
						// covers the whole group.
						break;
					}
				}

			}

			// update lai gia cho item hoac details option
			updateCost();

			// from cart
			for (int i = 0; i < dishDetail.getListDishExtras().size(); i++) {
				DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(i);

				// Visibility follows the instance saved in the cart rather than the one
				// initAddionOption may have fallen back to.
				if (cart.getDishInstance().getListIdExtras() == null || cart.getDishInstance().getListIdExtras().isEmpty()) {
					if (viewExtras != null && viewExtras[i] != null) {
						viewExtras[i].setVisibility(View.GONE);
					}

				} else if (cart.getDishInstance().getListIdExtras().contains(dishExtras.getId())) {
					if (viewExtras != null && viewExtras[i] != null) {
						viewExtras[i].setVisibility(View.VISIBLE);
					}
				} else {
					if (viewExtras != null && viewExtras[i] != null) {
						viewExtras[i].setVisibility(View.GONE);
					}
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
		}
		// Runs after both success and a parse failure, ending the spinner started in onCreate.
		hideLoading();
	}


	/**
	 * Has no upper limit. updateCost recomputes the total from the unit price.
	 */
	public void onClickAddDish(View view) {
		int totalBuy = dishDetail.getTotalbuy();
		totalBuy++;
		dishDetail.setTotalbuy(totalBuy);
		updateCost();
	}



	public void onClickSubDish(View view) {
		int totalBuy = dishDetail.getTotalbuy();
		// Keeps the quantity at 1 or more.
		if (totalBuy >= 2) {
			totalBuy--;
			dishDetail.setTotalbuy(totalBuy);
			updateCost();
		}
	}

	/**
	 * Finishes without setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public void backOnclick(View v) {
		hideKeyboard();
		finish();
	}

	/**
	 * Deleget back on pressed.
	 */
	@Override
	public void onBackPressed() {
		hideKeyboard();
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}


	/**
	 * Validates required extras and collects each checked option as JSON. On success it writes the
	 * row to LOCDatabase and finishes with RESULT_OK, or with -2 if the write fails. If a required
	 * choice is missing it stays open and shows a toast.
	 */
	public void addOrderDishRestaurant(View v) {
		String totalBuy = String.valueOf(dishDetail.getTotalbuy());
		// Unit price including extras, as last written by updateCost, not the multiplied total.
		String totalCost = dishDetail.getPrice();
		String totalPromotion = dishDetail.getPromotion_price();
		String idInstance = dishDetail.getIdInstanceChoiced();
		JSONObject jsObj;
		JSONArray jsArrExtras = new JSONArray();
		String instruction = ((TextView) findViewById(R.id.id_instruction_order)).getText().toString().trim();
		boolean isSaved = true;
		List<OptionInstance> optInstance;
		String nameRequired = "";

		for (int i = 0; i < dishDetail.getListDishExtras().size(); i++) {
			DishDetailExtras dishExtras = dishDetail.getListDishExtras().get(i);

			// A required group counts only when the chosen instance lists it. Groups hidden for
			// this instance cannot block saving.
			if (dishExtras.isRequired()) {
				DishDetailInstance dishDefault = null;
				for (DishDetailInstance dishDetailInstance : dishDetail.getListDishInstances()) {
					if (dishDetailInstance.getId().equalsIgnoreCase(dishDetail.getIdInstanceChoiced())) {
						dishDefault = dishDetailInstance;

						break;
					}
				}

				if (dishDefault != null && dishDefault.getListIdExtras().contains(dishExtras.getId())) {
					boolean isChoice = false;
					for (int j = 0; j < dishExtras.getListOption().size(); j++) {
						if (dishExtras.getListOption().get(j).isChecked()) {
							isChoice = true;
							break;
						}
					}

					if (!isChoice) {
						isSaved = false;
						nameRequired = dishExtras.getName();
						// Stops the whole scan at the first unmet required group, and nothing is
						// saved.
						break;
					}

				}
			}

			for (int j = 0; j < dishExtras.getListOption().size(); j++) {
				if (dishExtras.getListOption().get(j).isChecked()) {
					// Example entry: {"id_extras": group id, "id_option": option id}, plus
					// "id_option_instance" when the option has an entry for the chosen instance.
					jsObj = new JSONObject();
					try {
						jsObj.put("id_extras", dishExtras.getId());
						jsObj.put("id_option", dishExtras.getListOption().get(j).getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}


					optInstance = dishExtras.getListOption().get(j).getListOptionInstance();

					// The added value is the chosen instance id itself, written only if one of the
					// option's OptionInstance entries has that id.
					for (int k = 0; k < optInstance.size(); k++) {
						if (optInstance.get(k).getId_instance().equals(idInstance)) {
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
			boolean issuccess = false;
			hideKeyboard();
			// Saves the raw dish JSON along with the row, so a later edit can load it offline in
			// getDishDetail.
			issuccess = LOCDatabase.INSTANCE.updateOrderFood(cart.id, totalBuy, totalCost, totalPromotion, idInstance, jsArrExtras.toString(), instruction, responseDish);
			Intent returnIntent = new Intent();
			if (issuccess) {
				setResult(RESULT_OK, returnIntent);
				Toast.makeText(getApplicationContext(), getString(R.string.msg_update_to_cart_success), Toast.LENGTH_LONG).show();
			} else {
				// -2 is a custom result code that tells the caller the database update failed.
				setResult(-2, returnIntent);
				Toast.makeText(getApplicationContext(), getString(R.string.msg_update_to_cart_failed), Toast.LENGTH_LONG).show();
			}

			finish();

		} else {
			// Uses "*" in the message when the missing group has an empty name.
			Toast.makeText(getApplicationContext(), String.format(getString(R.string.msg_add_to_cart_required_extras), TextUtils.isEmpty(nameRequired) ? "*" : nameRequired), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Uses the promotion price when DateUtil.isStatisPromotion accepts the promotion date and that
	 * price is non-empty; otherwise it uses the regular price. Example: price "10", promotion "8"
	 * gives 8.0 in the first case and 10.0 otherwise.
	 */
	private void promotion() {
		if (DateUtil.isStatisPromotion(dishDetail.getPromotion_date())) {
			if (dishDetail.getPromotion_price() == null || TextUtils.isEmpty(dishDetail.getPromotion_price())) {
				finalCost = ParserUtility.doubleFromString(dishDetail.getPrice());
			} else {
				finalCost = ParserUtility.doubleFromString(dishDetail.getPromotion_price());
			}
		} else {
			finalCost = ParserUtility.doubleFromString(dishDetail.getPrice());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only for configuration changes the activity declares it handles. In
		// that case it is not recreated, so the fields and added rows persist.
		onContentChanged();
	}

	@Override
	public void onExtraOrder(int resultCode, List<Option> listOption) {
		// The fragment signals a single-choice group with RESULT_OK. Any other code is handled as
		// multi-choice.
		if (resultCode == RESULT_OK) {
			updateSingleChoiseExtras(listOption);

		} else {
			updateMultiChoiseExtras(listOption);
		}
	}

	@Override
	public void onDismissBilling(boolean result, String response, int resultCode, boolean useBilling) {
		if (result) {
			if (resultCode == RESULT_OK) {
				// The response string is the position of the chosen instance in
				// getListDishInstances, the list OrderInstanceFragment was given.
				int index = Integer.valueOf(response);

				DishDetailInstance dishDefault = dishDetail.getListDishInstances().get(index);
				updateSingleChoiseIntance(dishDefault);
			}
		}
	}


}
