/*
 * Shows one dish extra's options in a full-screen dialog, as single or multiple choice depending
 * on the extra's isSingleChoise flag. newInstance stores the dish and the extra. onViewCreated
 * writes the header, fills listOption with clones of the extra's options and binds the matching
 * adapter to that list. Done hands this clone list to the listener, with type -1 for single choice
 * or -2 for multiple choice, and then dismisses. Back dismisses without calling the listener.
 */
package com.ellenix.ui.order;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.adapter.MultiChoiceAdapter;
import com.ellenix.adapter.SingleChoiceMultiAdapter;
import com.ellenix.manage.Theme;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.Option;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.SystemUtil;
import com.ellenix.view.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Fragment extra order
 * 
 */
public class OrderExtraFragment extends BaseDialogFragment {

	private SingleChoiceMultiAdapter extrasAdapter;
	private MultiChoiceAdapter multiAdapter;

	private ListView listViewSingleExtras;
	private List<Option> listOption;
	private ListView listViewMultiChoice;

	/**
	 * Defaults to single choice, but newInstance overwrites it from the extra; it decides both the
	 * header format and which adapter is used.
	 */
	private boolean isSingleChoice = true;

	
	private DishDetail dishDetail;
	private DishDetailExtras dishExtra;

	/**
	 * Optional; when none is set, Done only dismisses.
	 */
	private onUpdateExtraOrder listener;

	public interface onUpdateExtraOrder {
		public void onExtraOrder(int type, List<Option> listOption);
	}

	// create new instance edit order dialog
	public static OrderExtraFragment newInstance(DishDetail dishDetail,
			DishDetailExtras dishExtra) {
		OrderExtraFragment fragment = new OrderExtraFragment();
		fragment.dishDetail = dishDetail;
		fragment.dishExtra = dishExtra;

		// dishExtra is read here at once, so newInstance needs a non-null extra.
		fragment.isSingleChoice = dishExtra.isSingleChoise;
		return fragment;
	}

	// set on option order controller
	public void setOnUpdateExtraOrder(onUpdateExtraOrder listener) {
		this.listener = listener;
	}

	// set style for dialog order
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog starts at the screen size that SystemUtil reports; onViewCreated later widens
		// its window to MATCH_PARENT.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.frag_instance_order);
		dialog.getWindow().setLayout(
				SystemUtil.getScreenSize(getActivity()).x,
				SystemUtil.getScreenSize(getActivity()).y);
		return dialog;
	}

	// create option order view
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_instance_order, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// dishDetail and dishExtra are plain fields, not arguments, so only newInstance sets them. A
		// dialog the system recreated (after a change of language or theme) has neither, so it
		// closes. It leaves dialog mode first: dismiss drops the dialog, and DialogFragment would
		// still put this view into it.
		if (dishDetail == null) {
			setShowsDialog(false);
			dismiss();
			return;
		}
		initView();
		// A fresh list on each view creation; initAdapter binds the adapter to this same object,
		// which is why it runs only after the list is filled.
		listOption = new ArrayList<Option>();

		listOption.clear();
		try {
			// If any clone throws, cloneOptionList returns nothing, addAll never runs and the
			// dialog shows an empty list.
			listOption.addAll(cloneOptionList(dishExtra.getListOption()));
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		initAdapter();

		// click back option order click
		findViewById(R.id.ic_back_instance).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

		// click on done option order: -1 for single choice, -2 for multi choice
		findViewById(R.id.btn_done_singlechoise_instance).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (listener != null) {
							// Sends the cloned list that the adapter was bound to, not dishExtra's
							// own list.
							listener.onExtraOrder(
									isSingleChoice ? -1 : -2,
									listOption);
						}
						dismiss();
					}
				});
	}

	// set data for view
	private void initView() {
		if (isSingleChoice) {
			((TextView) getView().findViewById(R.id.id_instance_title))
					.setText(dishDetail.getName());
			// Single choice: only per_modifiers extras get a suffix, with the price put into the
			// currency pattern when above 0, else the free label. For example, a price of 0 shows
			// the extra name plus " (", the free label and ")".
			String tempAdd = "";
			if (dishExtra.modifierType
					.equals(DishDetailExtras.ModifierType.per_modifiers)) {
				double price = dishExtra.modifierPrice;
				tempAdd += String
						.format(" (%s)",
								price > 0 ? String.format(CurrencyUtil
										.getCurrencySymbolUp(dishDetail
												.getCurrency()),
										ParserUtility.roundDigitUp(
												getActivity(), price)) : getResources().getString(R.string.price_free));
			}
			((TextView) getView().findViewById(R.id.choice_instance_option))
					.setText(dishExtra.getName() + tempAdd);
		} else {
			((TextView) getView().findViewById(R.id.id_instance_title))
					.setText(dishDetail.getName());
			String tempAdd = "";
			// Multiple choice: a maxChoice above 0 adds a space and the max-choice text; 0 or
			// below adds nothing.
			int maxChoice = dishExtra.maxChoice;
			if (maxChoice > 0)
				tempAdd = " " + String.format(
						getString(R.string.max_choice_extra), maxChoice);
			if (dishExtra.modifierType
					.equals(DishDetailExtras.ModifierType.per_modifiers)) {
				double price = dishExtra.modifierPrice;
				// The price part depends on whether max text came first. With maxChoice 0 it reads
				// " (price)", and with maxChoice 2 it reads the max text followed by " for price".
				// The price shows as the free label when modifierPrice is 0 or less.
				tempAdd += String
						.format(" %s%s%s",
								TextUtils.isEmpty(tempAdd) ? "(" : "for ",
								price > 0 ? String.format(CurrencyUtil
										.getCurrencySymbolUp(dishDetail
												.getCurrency()),
										ParserUtility.roundDigitUp(
												getActivity(), price)) : getResources().getString(R.string.price_free),
								TextUtils.isEmpty(tempAdd) ? ")" : "");
			}
			((TextView) getView().findViewById(R.id.choice_instance_option))
					.setText(dishExtra.getName() + tempAdd);
		}

		Theme.setTypeface((TextView) findViewById(R.id.id_instance_title),
				Theme.Style.BOLD);
		Theme.setTypeface(
				(TextView) findViewById(R.id.choice_instance_option),
				Theme.Style.BOLD);
	}

	// set adapter for type option
	private void initAdapter() {
		// Both branches bind to the same single_choise_list view, and notifyDataSetChanged comes
		// after the setters so rows are drawn with the currency, modifier type and chosen instance
		// id.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		if (isSingleChoice) {
			listViewSingleExtras = (ListView) findViewById(R.id.single_choise_list);
			extrasAdapter = new SingleChoiceMultiAdapter(getActivity(),
					inflater, listOption);
			listViewSingleExtras.setAdapter(extrasAdapter);
			extrasAdapter.setCurrency(CurrencyUtil
					.getCurrencySymbolUp(dishDetail.getCurrency()));
			extrasAdapter.setIdChoiseInstance(dishDetail
					.getIdInstanceChoiced());
			extrasAdapter.setModifierType(dishExtra.modifierType);
			extrasAdapter.notifyDataSetChanged();
		} else {
			listViewMultiChoice = (ListView) findViewById(R.id.single_choise_list);
			multiAdapter = new MultiChoiceAdapter(getActivity(), inflater,
					listOption);
			listViewMultiChoice.setAdapter(multiAdapter);
			multiAdapter.setCurrency(CurrencyUtil
					.getCurrencySymbolUp(dishDetail.getCurrency()));

			multiAdapter.setMaxChoice(dishExtra.maxChoice);
			multiAdapter.setModifierType(dishExtra.modifierType);
			multiAdapter
					.setIdChoiseInstance(dishDetail.getIdInstanceChoiced());
			multiAdapter.notifyDataSetChanged();
		}
	}

	// call function find id in dialog
	private View findViewById(int id) {
		return getView().findViewById(id);
	}

	// clone all object list
	private List<Option> cloneOptionList(List<Option> optionList)
			throws CloneNotSupportedException {
		// Clones each option in order into a list sized to the input; an empty input yields an
		// empty list.
		List<Option> list = new ArrayList<Option>(optionList.size());
		for (Option option : optionList) {
			list.add(option.clone());
		}
		return list;
	}

}
