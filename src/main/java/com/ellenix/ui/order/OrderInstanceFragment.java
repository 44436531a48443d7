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
import com.ellenix.adapter.SingleChoiceInstanceAdapter;
import com.ellenix.interfaces.OnDismissFragmentListener;
import com.ellenix.manage.Theme;
import com.ellenix.model.DishDetail;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.SystemUtil;
import com.ellenix.view.BaseDialogFragment;

/**
 * Class Fragment instance order
 * 
 */
public class OrderInstanceFragment extends BaseDialogFragment {

	private SingleChoiceInstanceAdapter instanceAdapter;
	private ListView listViewSingleInstance;
	private DishDetail dishDetail;

	private OnDismissFragmentListener listener;

	/**
	 * -1 means no instance chosen; Done reports nothing while it stays -1.
	 */
	private int position = -1;

	// create new instance edit order dialog
	public static OrderInstanceFragment newInstance(DishDetail dishDetail) {
		OrderInstanceFragment fragment = new OrderInstanceFragment();
		fragment.dishDetail = dishDetail;
		return fragment;
	}

	// set on option order controller
	public void setOnDismissListener(OnDismissFragmentListener listener) {
		this.listener = listener;
	}

	// set style for dialog order
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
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

		// Overrides the screen-size layout from onCreateDialog so the dialog fills its window.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// dishDetail is a plain field, not an argument, so only newInstance sets it. A dialog the
		// system recreated (after a change of language or theme) has none, so it closes. It leaves
		// dialog mode first: dismiss drops the dialog, and DialogFragment would still put this view
		// into it.
		if (dishDetail == null) {
			setShowsDialog(false);
			dismiss();
			return;
		}
		initView();

		// Preselects the first checked instance; later checked ones are ignored, and with none
		// position stays -1.
		for (int i = 0; i < dishDetail.getListDishInstances().size(); i++) {
			if (dishDetail.getListDishInstances().get(i).isChecked) {
				position = i;
				break;
			}
		}

		listViewSingleInstance = (ListView) getView().findViewById(
				R.id.single_choise_list);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The adapter gets the dish's own instance list, not a copy.
		instanceAdapter = new SingleChoiceInstanceAdapter(getActivity(),
				inflater, dishDetail.getListDishInstances());
		listViewSingleInstance.setAdapter(instanceAdapter);
		instanceAdapter.setCurrency(CurrencyUtil
				.getCurrencySymbolUp(dishDetail.getCurrency()));
		instanceAdapter
				.onActionClickSingleChoise(new SingleChoiceInstanceAdapter.onClickSingleChoise() {

					@Override
					public void onClickSingle(int position) {
						// Each tap replaces the stored index with the tapped row.
						OrderInstanceFragment.this.position = position;
					}
				});

		// go back dialog
		findViewById(R.id.ic_back_instance).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

		// action done add instance order
		findViewById(R.id.btn_done_singlechoise_instance).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Back never calls the listener, so an earlier tap is dropped unless Done
						// is pressed.
						if (listener != null && position != -1) {
							// The chosen index is sent as a string; the other arguments are fixed
							// for this dialog.
							listener.onDismissBilling(true,
									String.valueOf(position), -1, false);
						}
						dismiss();
					}
				});

	}

	// set data to view instance
	private void initView() {
		((TextView) findViewById(R.id.id_instance_title)).setText(dishDetail
				.getName());

		((TextView) findViewById(R.id.choice_instance_option))
				.setText(TextUtils.isEmpty(dishDetail.instanceLabel) ? getString(R.string.title_instance)
						: dishDetail.instanceLabel);

		Theme.setTypeface((TextView) findViewById(R.id.id_instance_title),
				Theme.Style.BOLD);
		Theme.setTypeface(
				(TextView) findViewById(R.id.choice_instance_option),
				Theme.Style.BOLD);
	}

	// call function find id in dialog
	private View findViewById(int id) {
		// Needs getView(), so valid only from onViewCreated onward.
		return getView().findViewById(id);
	}

}
