/*
 * Shows DateSubmit entries as a pick list in one of two modes: choosing a day (DateType.Today) or
 * choosing a time or ASAP (DateType.Asap). Each constructor copies the entries into its own list,
 * marks the matching one as checked and records the mode. onCreate hands the list and the mode to
 * ListDatePickerAdapter. On Done, setUpView takes the first checked entry and reports it to the
 * listener for the current mode; Cancel calls that listener's btnCancleClick. A null listener
 * skips the callback, and the dialog closes either way.
 */
package com.ellenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.adapter.ListDatePickerAdapter;
import com.ellenix.manage.Theme;
import com.ellenix.model.DateSubmit;
import com.ellenix.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogTimePicker extends Dialog {
	private View mContent;
	private Activity mContext;
	private int offsetX = 50;
	protected QuestionListener listener;
	protected QuestionTimeListener listTimeListener;
	private int year, month, day, hour, minute;
	private DateType dateType = DateType.Today;
	private List<DateSubmit> listDate;
	private ListView listView;
	private ListDatePickerAdapter dateAdapter;
	private boolean flagAsap;

	public DialogTimePicker(Activity context, List<DateSubmit> listDate,
			int year, int month, int dayOfMonth, QuestionListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dateType = DateType.Today;
		mContext = context;
		this.listener = listener;

		// Only the list itself is copied; its DateSubmit objects are shared with the caller, so
		// the setCheck calls below change the caller's entries as well.
		this.listDate = new ArrayList<DateSubmit>();
		this.listDate.addAll(listDate);

		// check selected date
		for (DateSubmit date : this.listDate) {
			// Every entry is reset, so only entries matching the given day stay checked; if none
			// matches, year, month and day keep their default of 0.
			if(date.getYear() == year && date.getMonth() == month && date.getDay() == dayOfMonth){
				date.setCheck(true);
				//set date selected
				this.year = year;
				this.month = month;
				this.day = dayOfMonth;
			}else{
				date.setCheck(false);
			}
		}
	}

	public DialogTimePicker(Activity context, List<DateSubmit> listDate,
			boolean flagAsap, int hour, int minute, QuestionTimeListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dateType = DateType.Asap;
		mContext = context;
		this.listTimeListener = listener;
		this.listDate = new ArrayList<DateSubmit>();
		this.listDate.addAll(listDate);
		this.flagAsap = flagAsap;
		
		if(flagAsap){
			// In ASAP mode only the first entry is touched, and the others keep whatever check
			// state they already had; an empty list makes get(0) throw IndexOutOfBoundsException.
			this.listDate.get(0).setCheck(true);
		}else{
			for (DateSubmit date : this.listDate) {
				if(date.getHour() == hour && date.getMinute() == minute){
					date.setCheck(true);
					//set date selected
					this.hour = hour;
					this.minute = minute;
				}else{
					date.setCheck(false);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = factory.inflate(R.layout.dialog_time_picker, null);
		dateAdapter = new ListDatePickerAdapter(mContext,listDate, dateType);
		listView = (ListView) mContent.findViewById(R.id.list_date); 
		listView.setAdapter(dateAdapter);
		setUpView(mContent);
		// apply type face for this dialog
		Theme.setTypeface((TextView) mContent.findViewById(R.id.title_dialog), Theme.Style.BOLD);
		Theme.setTypeface((Button) mContent.findViewById(R.id.cancelAsap), Theme.Style.BOLD);
		Theme.setTypeface((Button) mContent.findViewById(R.id.doneAsap), Theme.Style.BOLD);		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(mContent, params);

		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point size = SystemUtil.getScreenSize(mContext);
		// The width is the screen width less 50 pixels per side; for example, 1080 - 2 * 50 = 980.
		param.width = size.x - offsetX * 2;
		getWindow().setAttributes(param);

	}

	public void setMessage(String message) {

	}

	private void setUpView(final View view) {
		if (dateType.equals(DateType.Today)) {
			Button doneButton = (Button) view.findViewById(R.id.doneAsap);
			doneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// If no entry is checked, the listener gets the fields as they stand: the
						// constructor's matched day, or zeros, and position 0.
						int pos = 0;
						for (DateSubmit date : listDate) {
							if(!date.isCheck()){
								continue;
							}
							
							year = date.getYear();
							month = date.getMonth();
							day = date.getDay();
							// indexOf gives the first position whose element equals this one,
							// which is the loop's current entry unless an earlier entry equals it.
							pos = listDate.indexOf(date);
							break;
						}
						listener.btnOkClick(year, month, day, pos);
					}
					dismiss();
				}
			});

			Button cancelButton = (Button) view.findViewById(R.id.cancelAsap);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.btnCancleClick();
					}
					dismiss();
				}
			});
		} else {
			Button doneButton = (Button) view.findViewById(R.id.doneAsap);
			doneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listTimeListener != null) {
						
						for (DateSubmit date : listDate) {
							if(!date.isCheck()){
								continue;
							}
							// A checked entry whose date text equals the asap string resource
							// means ASAP; any other checked entry supplies hour and minute. If
							// nothing is checked, flagAsap, hour and minute keep the values set by
							// the constructor.
							if(date.getDate().equals(mContext.getString(R.string.asap))){
								flagAsap = true;
							}else{
								flagAsap = false;
								hour = date.getHour();
								minute = date.getMinute();
							}
							break;
						}
						listTimeListener.btnOkClick(flagAsap, hour,
								minute);
					}
					dismiss();
				}
			});
			Button cancelButton = (Button) view.findViewById(R.id.cancelAsap);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listTimeListener != null) {
						listTimeListener.btnCancleClick();
					}
					dismiss();
				}
			});
		}

	}

	public enum DateType {
		Today, Asap
	}

	public interface QuestionListener {
		void btnOkClick(int year, int month, int dayOfMonth, int position);

		void btnCancleClick();
	}

	public interface QuestionTimeListener {
		void btnOkClick(boolean flagAsap, int hour, int minute);

		void btnCancleClick();
	}
}
