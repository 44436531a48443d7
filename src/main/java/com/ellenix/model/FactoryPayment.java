/*
 * Builds the order submission JSON from cart items as one "dishes" array. Each dish holds its id,
 * amount, chosen instance id and instruction, plus an "extras" array. Each extra holds its own id
 * and the ids of its checked options.
 */
package com.ellenix.model;

import android.content.Context;
import android.widget.Toast;

import com.ellenix.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryPayment {
	
	
	public static JSONObject getJsonSubmit(List<Cart> listCart, Context context) {
		JSONObject obSubmit = new JSONObject();
		JSONArray jrrDishes = new JSONArray();
		for (Cart cart: listCart) {
			JSONObject obDish = new JSONObject();
			try {
				// A cart item without an instance aborts the whole build: a toast is shown and
				// null is returned, discarding dishes already added, so callers must check for
				// null.
				if (cart.getDishInstance() != null) {
					
					obDish.put("id", Integer.valueOf(cart.getDish_id()));
					obDish.put("amount", Integer.valueOf(cart.getTotalBuy()));
					obDish.put("id_instance", Integer.valueOf(cart.getDishInstance().getId()));
					obDish.put("instruction", cart.getInstrucstion());
					JSONArray jrrExtras = new JSONArray();
					// set extras
					for (int i = 0; i < cart.getDishExtras().size(); i++) {
						JSONObject obExtras = new JSONObject();
						DishDetailExtras dishExtras = cart.getDishExtras().get(i);
						obExtras.put("id", Integer.valueOf(dishExtras.getId()));
						
						// get Option
						JSONArray jrrOptions = new JSONArray();
						for (Option option: dishExtras.getListOption()) {
							if (option.isChecked()) {
								jrrOptions.put(Integer.valueOf(option.getId()));
							}
						}
						
						// The "options" key is written only when at least one option is checked,
						// so an extra with none checked is submitted with its id alone.
						if (jrrOptions.length() != 0) {
							obExtras.put("options", jrrOptions);
						}

						jrrExtras.put(obExtras);
					}
					// end extras
					obDish.put("extras", jrrExtras);

					jrrDishes.put(obDish);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.item_not_available), Toast.LENGTH_SHORT).show();
					return null;
				}
				
			} catch (JSONException e) {
				// A JSON error drops only the current dish, since the dish is added to the array
				// last; the loop carries on with the next cart item.
				e.printStackTrace();
			}
		}
		
		try {
			obSubmit.put("dishes", jrrDishes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obSubmit;
	}
}
