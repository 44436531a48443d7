/*
 * Shows a single-choice list of DateSubmit entries, one row each, reusing rows through a Holder
 * kept in the view tag. The DateType given at construction picks the label style: in Today mode
 * each label gets an English ordinal suffix, and in other modes the label is a time. In 24-hour
 * mode that time is rewritten in 24-hour form, and a row that is neither ASAP nor passes
 * DateUtil.compareCurrentTime is struck through and greyed. A row click unchecks every entry in
 * the shared list, checks the clicked one and redraws, so one entry stays checked.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.DateSubmit;
import com.ellenix.util.DateUtil;
import com.ellenix.view.dialog.DialogTimePicker;

import java.util.List;

public class ListDatePickerAdapter extends ArrayAdapter<DateSubmit> {
	
	
	/**
	 * The same list object handed to ArrayAdapter, so check flags changed here are what every
	 * later getView call reads.
	 */
	private List<DateSubmit> list;
	private LayoutInflater	inflater ;
	/**
	 * Fixed for the adapter's life; chooses between day labels and time labels in getView.
	 */
	private DialogTimePicker.DateType dateType;
	private Activity mContext;
	
	

	public ListDatePickerAdapter(Activity context, List<DateSubmit> objects, DialogTimePicker.DateType dateType) {
		super(context, R.layout.date_picker_item, objects);

		this.mContext = context;
		this.inflater = context.getLayoutInflater();
		this.list = objects;
		this.dateType = dateType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.date_picker_item, null);
			holder = new Holder();

			holder.title = (TextView) convertView.findViewById(R.id.date_picker_name);
			holder.choise = (ImageView) convertView.findViewById(R.id.date_picker_check);

			Theme.setTypeface(holder.title, Theme.Style.BOLD);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		final DateSubmit date = list.get(position);

		// The day's ordinal suffix is appended to every label except the one equal to
		// R.string.today, e.g. "12" becomes "12th" and "21" becomes "21st".
		if (dateType.equals(DialogTimePicker.DateType.Today)) {
			// currently, show today's number;
			String day = date.getDate();
			// The digit must not follow a 1, so "11" and "13" fall through to "th" while "3" gives
			// "rd"; the suffix is computed even for the today label, where it is then dropped.
			String suffix = day.matches(".*(^|[^1])1") ? "st" : day.matches(".*(^|[^1])2") ? "nd" : day.matches(".*(^|[^1])3") ? "rd" : "th";
			holder.title
					.setText(String.format("%s%s", date.getDate(), date.getDate().equalsIgnoreCase(getContext().getString(R.string.today)) ? "" : suffix));

		} else {

			if (DateFormat.is24HourFormat(mContext)) {

				if (!date.getDate().equalsIgnoreCase(mContext.getResources().getString(R.string.asap))) {
					
					// The stored label is parsed with a 12-hour pattern and re-formatted with a
					// 24-hour one, so a label like 02:30 PM would show as 14:30; the ASAP label is
					// shown as is because it holds no time.
					long l = DateUtil.getLongFromString(date.getDate(), "hh:mm a");
					String time = DateUtil.getStringTime(l, "HH:mm");
					holder.title.setText(time);
				} else {
					holder.title.setText(date.getDate());
				}

			} else {
				holder.title.setText(date.getDate());
			}

			// ASAP rows are always shown as selectable; other rows depend on
			// DateUtil.compareCurrentTime for this entry.
			if (date.getDate().equalsIgnoreCase(mContext.getResources().getString(R.string.asap)) || DateUtil.compareCurrentTime(date)) {

				// Rows are recycled, so a row last used for a struck-through entry must have only
				// that flag cleared, keeping the others.
				holder.title.setPaintFlags(holder.title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
				convertView.setEnabled(true);
				convertView.setClickable(true);
			} else {

				holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.title.setTextColor(mContext.getResources().getColor(R.color.grey));
				convertView.setEnabled(false);
				convertView.setClickable(false);
			}
		}

		// Set on every bind, since a recycled row still shows the previous entry's icon.
		if (date.isCheck()) {

			holder.choise.setImageResource(R.drawable.single_choice_selected);
		} else {

			holder.choise.setImageResource(R.drawable.single_choice_normal);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (DateSubmit dataSubmit : list) {

					dataSubmit.setCheck(false);
				}
				
				date.setCheck(true);

				// Redraws all visible rows so the old selection's icon goes back to normal.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class Holder {

		TextView title;
		ImageView choise;
	}
}
