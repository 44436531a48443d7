/*
 * Shows Option entries as a checkbox list with an optional cap on how many can be checked. Each
 * row shows the option's name, a checkbox mirroring isChecked, and a price that is hidden when the
 * modifier type is per_modifiers. The price comes from getPriceOption for the current instance id
 * and is formatted with the currency pattern. A row click toggles the option, except when a
 * positive maxChoice is already reached and the option is unchecked, in which case a toast names
 * the limit.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.Option;

import java.util.List;

public class MultiChoiceAdapter extends ArrayAdapter<Option> {
	
	private List<Option> listExtrasOption;
	private LayoutInflater	inflater;
	/**
	 * Zero, the default, means no limit is enforced.
	 */
	private int maxChoice;
	private String idChoiseInstance;
	/**
	 * Used as the format pattern for the price, so setCurrency must be called before rows are
	 * bound; a pattern such as "$%s" turns "1.50" into "$1.50".
	 */
	private String currency;
	private DishDetailExtras.ModifierType modifierType;

	public MultiChoiceAdapter(Activity context,LayoutInflater inflater, List<Option> objects) {
		super(context, R.layout.multi_choice_item, objects);

    this.inflater = inflater;
		this.listExtrasOption = objects;
		// Defaults to per_option, which keeps the price visible until setModifierType says
		// otherwise.
		modifierType = DishDetailExtras.ModifierType.per_option;
	}
	
	
	
	public DishDetailExtras.ModifierType getModifierType() {
		return modifierType;
	}



	public void setModifierType(DishDetailExtras.ModifierType modifierType) {
		this.modifierType = modifierType;
	}



	private String getIdInstance(){
		
		return idChoiseInstance ;
	}
	
	public void setIdChoiseInstance(String idStringValue){
		
		this.idChoiseInstance = idStringValue ;
	}
	
	public int getMaxChoice() {
		return maxChoice;
	}

	public void setMaxChoice(int maxChoice) {
		this.maxChoice = maxChoice;
	}
	
	
	
	public String getCurency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.multi_choice_item, null);
			holder = new Holder();
			
			holder.title = (TextView) convertView.findViewById(R.id.multi_choise_name);
			holder.bonus = (TextView) convertView.findViewById(R.id.id_bonus_option);
			holder.choise = (CheckBox) convertView.findViewById(R.id.multi_choise_checkbox);
			
			Theme.setTypeface(holder.title, Theme.Style.MEDIUM);
			Theme.setTypeface(holder.bonus, Theme.Style.ARIAL);
			
			convertView.setTag(holder);
		
		} else{
			
			holder = (Holder) convertView.getTag();
		}
		
		final Option option = listExtrasOption.get(position);
		
		holder.title.setText(option.getName());
		
		// Set both ways because a recycled row keeps the previous option's checkbox state.
		if(option.isChecked()){
			
			holder.choise.setChecked(true);
		} else {
			
			holder.choise.setChecked(false);
		}
		
		String price = option.getPriceOption(getIdInstance()) ;
		holder.bonus.setText(String.format(currency, price)) ;
		holder.bonus.setVisibility(modifierType.equals(DishDetailExtras.ModifierType.per_modifiers) ? View.GONE : View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With maxChoice 2 and two options checked, tapping a third only shows the toast,
				// while tapping a checked one still unchecks it. The singular message is chosen
				// when maxChoice is 1.
				if(maxChoice > 0 && (numberChoice() >= maxChoice) && !option.isChecked()){
					
					Toast.makeText(getContext(), String.format(
							getContext().getResources().getString(maxChoice > 1 ? R.string.max_choice_notices : R.string.max_choice_notice), maxChoice),
							Toast.LENGTH_SHORT).show();
				}else{
					
					option.setChecked(!option.isChecked());
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Counts checked options across the whole list on each click, not just the visible rows.
	 */
	private int numberChoice(){
		
		int choice = 0;
		
		for(Option extras : listExtrasOption){
			
			if(extras.isChecked()){
				
				choice ++;
			}
		}
		
		return choice;
	}
	
	static class Holder{
		
		TextView title;
		TextView bonus;
		CheckBox choise;
	}

}
