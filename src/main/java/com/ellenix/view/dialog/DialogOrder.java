/*
 * Shows a quantity picker for one named dish and hands the final count to a listener. The
 * constructor stores the starting count twice: the plus and minus buttons edit orderValue, while
 * orderValueOnCancel keeps the start value. The close button and cancel() restore orderValue from
 * that saved value. Submit reads the count from the label, calls btnOkClick with it and dismisses.
 * getOrder returns whatever orderValue holds at that moment: the chosen count after submit, the
 * starting count after a close or cancel.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.util.SystemUtil;

public class DialogOrder extends Dialog {
	private View mContent;
	Activity mContext;
	private int orderValue;
	private int orderValueOnCancel;
	private int offsetX = 50;
	protected DialogQuestionListener listener;
	private String dishedName; 

	public DialogOrder(Activity context, int order, String name,
			DialogQuestionListener listener) { 
		super(context);
		// Android needs window features requested before content is set, so this runs here, ahead
		// of the setContentView call in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mContext = context;
		this.orderValue = order;
		orderValueOnCancel = order;
		dishedName=name;
		this.listener = listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = factory.inflate(R.layout.dialog_add_to_order, null);
		setUpView(mContent);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(mContent, params);
		WindowManager.LayoutParams param = getWindow().getAttributes();
		Point size = SystemUtil.getScreenSize(mContext);
		// The dialog spans the screen width less offsetX on each side; on a 1080-pixel-wide screen
		// that is 1080 - 2 * 50 = 980.
		param.width = size.x - offsetX * 2;
		getWindow().setAttributes(param);
	}

	private void setUpView(final View view) {
		((TextView) view.findViewById(R.id.tvOrder)).setText(orderValue + "");
		((ImageButton) view.findViewById(R.id.reduceOrder))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This button never takes the count below 1: at 2 it goes to 1, and at 1 a
						// tap does nothing.
						if (orderValue >= 2) {
							orderValue--;
							((TextView) view.findViewById(R.id.tvOrder))
									.setText(orderValue + "");
						}
					}
				});
		((ImageButton) view.findViewById(R.id.addOrder))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						orderValue++;
						((TextView) view.findViewById(R.id.tvOrder))
								.setText(orderValue + "");
					}
				});
		((Button) view.findViewById(R.id.submitOrder))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label always shows orderValue, so parsing it back yields the same
						// number.
						orderValue = Integer
								.valueOf(((TextView) view
										.findViewById(R.id.tvOrder)).getText()
										.toString());
						// With no listener the dialog just closes and the count stays readable
						// through getOrder.
						if (listener != null) {
							listener.btnOkClick(orderValue);
						}
						dismiss();
					}
				});
		((ImageButton) view.findViewById(R.id.closeDialog))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						orderValue = orderValueOnCancel;
						dismiss();
					}
				});
		((TextView)view.findViewById(R.id.dishes_name)).setText(dishedName);
	}

	public interface DialogQuestionListener {
		public void btnOkClick(int order);
	}

	@Override
	public void cancel() {
		// The back key and a tap outside cancel; like the close button, they put the count back.
		orderValue = orderValueOnCancel;
		super.cancel();
	}

	public int getOrder() {
		return orderValue;
	}
}
