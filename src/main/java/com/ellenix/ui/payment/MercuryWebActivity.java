/*
 * Runs a card payment for an order inside a WebView and hands the verified result back to the
 * screen that started it. On create, a background thread asks the app's server to initialize a
 * payment for the order total; the returned payment id is posted to a hosted checkout page. A
 * WebViewClient watches each request URL for the completion or cancel markers given at
 * initialization. Completion triggers a server-side verification, and approval returns the payment
 * id with RESULT_OK. Every other exit simply finishes the activity.
 */
package com.ellenix.ui.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.ui.BaseActivity;
import com.ellenix.ui.order.YourInfoActivity;
import com.ellenix.util.LogUtils;
import com.ellenix.util.ToastUtils;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MercuryWebActivity extends BaseActivity{

    private static final String TAG = MercuryWebActivity.class.getSimpleName();
    private WebView webViewMercury;
    private double totalPrice;
    private int invoice;
    private String paymentId;
    private JSONObject verifyPaymentResult;

    /**
     * Must be assigned before this activity starts, since both initPayment and verifyPayment read
     * its location_id.
     */
    public static Restaurant restaurant;
    public static JSONObject jsSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mercury_web);
        // Milliseconds divided by 1000, then truncated to int; for example 1,234,567,890,123 ms
        // gives invoice 1,234,567,890.
        invoice = (int) (new Date().getTime()/1000); // invoice number is current time in seconds
        // Falls back to 0 when the starting intent carries no "total_price" extra.
        totalPrice = getIntent().getDoubleExtra("total_price",0);
        initView();
    }


    private void initView() {
        webViewMercury = (WebView) findViewById(R.id.webViewMercury);
        TextView titleTxt = (TextView) findViewById(R.id.restaurant_title);
        titleTxt.setText("Credit Card");
        findViewById(R.id.idShopHeader).setVisibility(View.GONE);
        // The loading indicator stays up until the checkout page first finishes loading or
        // initialization fails.
        showLoading();

        WebSettings webSettings = webViewMercury.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webViewMercury.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.d(TAG,"shouldInterceptRequest: " + url);

                if (url != null && !TextUtils.isEmpty(url)){
                    // initPayment sets ProcessCompleteUrl and ReturnUrl to these marker strings,
                    // so the checkout page's final navigation is recognized by the URL suffix.
                    if(url.endsWith("COMPLETED")){
                        //checkout finished, confirm the payment with the server
                        final String completedPaymentId = paymentId;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MercuryWebActivity.this.verifyPayment(completedPaymentId);
                            }
                        });
                    }else if (url.endsWith("CANCELED")){
                        MercuryWebActivity.this.handleBack();
                    }
                }

                // Returning the default response lets the WebView load the request normally;
                // interception is used only to observe URLs.
                return super.shouldInterceptRequest(view, url);
            }
        });

        // Initialization runs off the UI thread, and its callback ends by loading the checkout
        // page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MercuryWebActivity.this.initPayment();
            }
        }).start();

    }

    private void initPayment() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Keypad", "Off");
            // The invoice number is the creation time in seconds, set once in onCreate.
            obj.put("Invoice", invoice);
            obj.put("TotalAmount", totalPrice);
            obj.put("TaxAmount", "0.0");
            obj.put("TranType", "Sale");
            obj.put("Frequency", "OneTime");
            obj.put("Memo", "ELLENIX");
            obj.put("ProcessCompleteUrl", "COMPLETED");
            obj.put("ReturnUrl", "CANCELED");
            obj.put("CardEntryMethod", "Manual");
            obj.put("AVSFields", "Off");
            obj.put("PartialAuth", "Off");
            obj.put("OperatorID", "test");
        }catch (Exception e){
            e.printStackTrace();
        }

        LogUtils.d(TAG,obj.toString());

        ServiceManager.mercuryInitPayment(restaurant.location_id, obj, new AsyncCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                if (httpResponse == null) {
                    onError(null);
                } else {
                    String responseString = httpResponse.getBodyAsString();
                    if (TextUtils.isEmpty(responseString))
                        onError(null);
                    else {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // Only a body whose "status" is "success" is treated as initialized; a
                            // missing "result" or "InitializePaymentResult" throws
                            // NullPointerException, which the generic catch maps to the default
                            // error.
                            if ("success".equals(json.optString("status"))) {
                                JSONObject result = json.optJSONObject("result");
                                JSONObject initPaymentResult = result.optJSONObject("InitializePaymentResult");
                                paymentId = initPaymentResult.optString("PaymentID");
                                payWithMercury();

                            } else {
                                onError(new Exception(json.optString("error_msg")));
                            }
                        } catch (JSONException e) {
                            onError(null);
                        } catch (Exception e) {
                            onError(null);
                        }
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                // Posted to the UI thread because this can be reached from the background
                // initialization thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        String message = "Init payment failed!";
                        if (e != null)
                            message = e.getMessage();
                        ToastUtils.quickToast(MercuryWebActivity.this, message);
                    }
                });

            }
        });
    }

    public void payWithMercury(){
        // Sends a form-encoded body with the single field PaymentID, UTF-8 encoded, so the hosted
        // page can look up the initialized payment.
        String postData  = "PaymentID="+paymentId;
        LogUtils.d(TAG,postData);
        webViewMercury.postUrl("https://hc.mercurypay.com/mobile/mCheckout.aspx", EncodingUtils.getBytes(postData, "UTF-8"));
    }


    public void backOnclick(View view) {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED; only an approved
     * verification sets RESULT_OK first.
     */
    private void handleBack(){
        finish();
    }

    /**
     * Takes the id captured at completion time rather than reading the field, and asks the app's
     * server to confirm the payment's final status.
     */
    private void verifyPayment(final String paymentId) {
        showLoading();
        ServiceManager.mercuryVerifyPayment(restaurant.location_id,paymentId, new AsyncCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                if (httpResponse == null) {
                    onError(null);
                } else {
                    String responseString = httpResponse.getBodyAsString();
                    if (TextUtils.isEmpty(responseString))
                        onError(null);
                    else {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            if ("success".equals(json.optString("status"))) {
                                LogUtils.d(TAG,json.toString());
                                JSONObject result = json.optJSONObject("result");
                                verifyPaymentResult = result.optJSONObject("VerifyPaymentResult");
                                // The Status comparison ignores case, so "APPROVED" or "approved"
                                // also count as paid; any other status, or a missing
                                // VerifyPaymentResult, falls to the generic error dialog.
                                if (verifyPaymentResult !=null && "Approved".equalsIgnoreCase(verifyPaymentResult.optString("Status"))){
                                    //paid
                                    YourInfoActivity.verifyPaymentResult = verifyPaymentResult;
                                    Intent intent = new Intent();
                                    intent.putExtra("payment_id",paymentId);
                                    setResult(RESULT_OK,intent);
                                    MercuryWebActivity.this.handleBack();

                                }else {
                                    onError(null);
                                }


                            } else {
                                onError(new Exception(json.optString("error_msg")));
                            }
                        } catch (JSONException e) {
                            onError(null);
                        } catch (Exception e) {
                            onError(null);
                        }
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                hideLoading();
                // Server-reported failures appear as a short toast, while unparseable or
                // non-approved responses show a dialog with the string resource
                // msg_verify_payment.
                if (e != null ){
                    String message = e.getMessage();
                    ToastUtils.quickToast(MercuryWebActivity.this,message);
                }else {
                    new AlertDialog.Builder(MercuryWebActivity.this)
                            .setTitle("Error")
                            .setMessage(getString(R.string.msg_verify_payment))
                            .show();
                }
            }
        });
    }
}
