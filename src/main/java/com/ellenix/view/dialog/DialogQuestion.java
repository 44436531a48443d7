/*
 * Shows a message dialog that offers either a yes and cancel pair or a single ok button, with
 * labels taken from constructor strings, and reports the choice through QuestionListener. The
 * first constructor always uses the pair; the second lets isShowOkButton pick the single button.
 * onCreate inflates the layout, wires the buttons through setUpView, then sets the texts and
 * narrows the window. Each button calls its listener method only when a listener is set, then
 * dismisses.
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
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.util.SystemUtil;

public class DialogQuestion extends Dialog {
    private View mContent;
    private Activity mContext;
    private boolean isShowOkButton;
    protected QuestionListener listener;
    private int offsetX = 20;
    private String message;
    private String yesMessage;
    private String cancelMessage;

    public DialogQuestion(Activity context, String message, String yesMessage, String cancelMessage, QuestionListener listener) {
        super(context);
        // Requested in the constructor because Android needs window features set before onCreate
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        isShowOkButton = false;
        mContext = context;
        this.listener = listener;
        this.message = message;
        this.yesMessage = yesMessage;
        this.cancelMessage = cancelMessage;
    }

    public DialogQuestion(Activity context, boolean isShowOkButton, String message, String yesMessage, String cancelMessage, QuestionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.isShowOkButton = isShowOkButton;
        mContext = context;
        this.listener = listener;
        this.message = message;
        this.yesMessage = yesMessage;
        this.cancelMessage = cancelMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContent = factory.inflate(R.layout.dialog_remove_to_order, null);
        setUpView(mContent);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(mContent, params);

        // The texts are applied after setUpView, so each button carries its constructor label
        // whichever set ends up visible.
        TextView text = (TextView) mContent.findViewById(R.id.message);
        text.setText(this.message);

        Button yesButton = (Button) mContent.findViewById(R.id.removeOrder);
        yesButton.setText(this.yesMessage);

        Button cancelOrder = (Button) mContent.findViewById(R.id.cancelOrder);
        cancelOrder.setText(this.cancelMessage);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        Point size = SystemUtil.getScreenSize(mContext);
        // The width is the screen width less 20 pixels on each side; for example, 720 - 2 * 20 =
        // 680.
        param.width = size.x - offsetX * 2;
        getWindow().setAttributes(param);

    }

    public void setMessage(String message) {

    }

    /**
     * When isShowOkButton is true, the yes and cancel buttons become INVISIBLE and only okButton
     * shows; when it is false, the reverse holds. INVISIBLE still takes up layout space, unlike
     * GONE.
     */
    private void showOkButton() {
        mContent.findViewById(R.id.removeOrder).setVisibility(isShowOkButton == true ? View.INVISIBLE : View.VISIBLE);
        mContent.findViewById(R.id.cancelOrder).setVisibility(isShowOkButton == true ? View.INVISIBLE : View.VISIBLE);
        mContent.findViewById(R.id.okButton).setVisibility(isShowOkButton == false ? View.INVISIBLE : View.VISIBLE);
    }

    private void setUpView(final View view) {
        // showOkButton looks buttons up through mContent rather than the view argument, so
        // onCreate must assign mContent before calling setUpView, as it does.
        showOkButton();
        Button yesButton = (Button) view.findViewById(R.id.removeOrder);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.btnOkClick();
                }
                dismiss();
            }
        });

        Button cancelOrder = (Button) view.findViewById(R.id.cancelOrder);
        cancelOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.btnCancleClick();
                }
                dismiss();
            }
        });

        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {

            // The single ok button reports through btnCancleClick, the same callback the cancel
            // button uses, so a listener gets the same call from either button.
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.btnCancleClick();
                }
                dismiss();
            }
        });

    }

    public interface QuestionListener {

        public void btnOkClick();

        public void btnCancleClick();
    }

}
