/*
 * Shows a list of options as single-choice rows, each with the option's name, its price for the
 * chosen instance and a checked or unchecked icon. State lives on the Option objects themselves.
 * getView reads isChecked to pick the icon, and the row click handler writes isChecked across the
 * whole list. It then calls notifyDataSetChanged so the rows redraw, and notifies the registered
 * listener. Set the currency pattern and instance id before the list is shown, since every row
 * binding reads them.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.Option;

import java.util.List;

public class SingleChoiceMultiAdapter extends ArrayAdapter<Option> {
    private LayoutInflater inflater;
    /**
     * The same list handed to ArrayAdapter. The click handler flips isChecked on its elements
     * directly, so the change is seen by whoever else holds this list.
     */
    private List<Option> listOption;
    private onClickSingleChoise singleListener;
    private String currency;

    /**
     * Defaults to per_option, which shows the price on each row; per_modifiers hides it.
     */
    private DishDetailExtras.ModifierType modifierType;
    /**
     * Key passed to Option.getPriceOption, so each row's price matches the selected instance.
     */
    private String idChoiseInstance;

    public SingleChoiceMultiAdapter(Activity context, LayoutInflater inflater, List<Option> listOption) {
        super(context, R.layout.single_choice_item, listOption);
        this.inflater = inflater;
        this.listOption = listOption;
        modifierType = DishDetailExtras.ModifierType.per_option;
    }

    public DishDetailExtras.ModifierType getModifierType() {
        return modifierType;
    }

    public void setModifierType(DishDetailExtras.ModifierType modifierType) {
        this.modifierType = modifierType;
    }

    private String getIdInstance() {
        return idChoiseInstance;
    }

    public void setIdChoiseInstance(String id) {
        this.idChoiseInstance = id;
    }

    public String getCurency() {
        return currency;
    }

    /**
     * Used as a format pattern with the price as its argument, e.g. "$%s" with "4.50" shows
     * "$4.50"; it must be set before rows bind.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            // Typefaces are applied only here, on a fresh inflation, because recycled rows keep
            // them and get their views back from the tagged Holder.
            convertView = inflater.inflate(R.layout.single_choice_item, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.single_choise_name);
            holder.desc = (TextView) convertView.findViewById(R.id.single_choise_desc);
            holder.bonus = (TextView) convertView.findViewById(R.id.id_bonus_option);
            holder.choise = (ImageView) convertView.findViewById(R.id.single_choise_check);

            Theme.setTypeface(holder.title, Theme.Style.MEDIUM);
            Theme.setTypeface(holder.bonus, Theme.Style.ARIAL);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Hidden on every bind, so a recycled row never shows a description.
        holder.desc.setVisibility(View.GONE);

        final Option option = listOption.get(position);
        String price = option.getPriceOption(getIdInstance());

        holder.title.setText(option.getName());
        holder.bonus.setText(String.format(currency, price));

        holder.bonus.setVisibility(modifierType.equals(DishDetailExtras.ModifierType.per_modifiers) ? View.GONE : View.VISIBLE);

        if (option.isChecked()) {
            holder.choise.setImageResource(R.drawable.single_choice_selected);
        } else {
            holder.choise.setImageResource(R.drawable.single_choice_normal);
        }

        // A new listener is attached on every bind because a recycled row may now show a different
        // option.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an unchecked row clears every option and then checks this one; tapping a
                // checked row only unchecks it, leaving none selected.
                if (!option.isChecked()) {
                    for (Option opt : listOption) {
                        opt.setChecked(false);
                    }

                    option.setChecked(true);
                } else {
                    option.setChecked(false);
                }

                // Redraws the rows so the previously checked row loses its icon; the listener is
                // optional and runs after the state change.
                notifyDataSetChanged();
                if (singleListener != null) {
                    singleListener.onClickSingle();
                }
            }
        });
        return convertView;
    }

    public void onActionClickSingleChoise(onClickSingleChoise singleListener) {
        this.singleListener = singleListener;
    }

    static class Holder {
        TextView title;
        TextView desc;
        TextView bonus;
        ImageView choise;
    }

    public interface onClickSingleChoise {
        void onClickSingle();
    }
}
