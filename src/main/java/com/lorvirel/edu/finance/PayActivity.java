/*
 * Shows a price popup for the package carried by the Finance extra and runs the purchase from it.
 * The popup is the screen's only UI: its dismiss listener finishes the activity, and QRCodePay is
 * handed the dialog along with the package. The online path posts an order request and passes the
 * returned order number, with the same price string, to DoMyPayUtil. A static finish flag read in
 * onResume closes the screen when that flow comes back.
 */
package com.lorvirel.edu.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.finance.bean.Finance;
import com.lorvirel.edu.finance.bean.PackageInfo;
import com.lorvirel.edu.finance.util.AsyncTaskUtil;
import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.finance.util.DoMyPayUtil;
import com.lorvirel.edu.finance.util.GlobalMethod;
import com.lorvirel.edu.finance.util.QRCodePay;
import com.lorvirel.edu.finance.util.UpdateTagSingleton;

/**
 * Pay screen for the package in the extra currentFinance: QR-code pay, and in the DOMY channel
 * online pay through the DOMY cashier. Closing the price dialog closes the screen.
 */
public class PayActivity extends BaseActivity {
    private PackageInfo packageInfo;
    private AlertDialog priceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a Finance with a package; a missing one fails with a
        // NullPointerException here or on the next line.
        Finance finance = (Finance) getIntent().getSerializableExtra("currentFinance");
        packageInfo = finance.getPackageInfo();

        View priceView = LayoutInflater.from(this).inflate(R.layout.popup_price, null);
        ((TextView) priceView.findViewById(R.id.item_title)).setText(packageInfo.getPname());
        ((TextView) priceView.findViewById(R.id.buy_price)).setText(String.format(getString(R.string.pkg_price), packageInfo.getPrice()));
        priceDialog = new AlertDialog.Builder(this).create();
        // Any dismissal ends the activity, including one by other code that holds the dialog.
        priceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        priceView.findViewById(R.id.pop_qrcode_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodePay.getInstance().QRPay(PayActivity.this, packageInfo, priceDialog);
            }
        });
        View onlineBuy = priceView.findViewById(R.id.pop_online_buy);
        // This is a substring test, so any update tag that contains the DOMY tag shows the button;
        // otherwise the button keeps the layout's visibility and gets no click handler.
        if (UpdateTagSingleton.getUPDATE_TAG(this).contains(ConstantUtil.UPDATE_TAG_DOMY)) {
            onlineBuy.setVisibility(View.VISIBLE);
            onlineBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlinePay();
                }
            });
        }
        priceDialog.show();
        // Set after show because AlertDialog installs its own layout when first shown, which would
        // replace content set earlier.
        priceDialog.setContentView(priceView, new ViewGroup.LayoutParams(popupWidth, popupHeight));
    }

    /**
     * Creates an order with the fields that QR-code pay sends, then hands its number to the DOMY
     * cashier.
     */
    private void onlinePay() {
        final String huanId = GlobalMethod.getPreferences(this, "huanId");
        // getPreferences gives "" for a missing key, so this one check covers both unset and
        // empty.
        if (TextUtils.isEmpty(huanId)) {
            showToastMessage(R.string.huanId_failture);
            return;
        }
        // Float text: 9.9f gives "9.9" and 10f gives "10.0". The same string goes into the order
        // and to the cashier, so both see one price.
        final String price = String.valueOf(packageInfo.getPrice());
        Bundle params = new Bundle();
        params.putString(ConstantUtil.PARAM_HUANID, huanId);
        params.putString(ConstantUtil.PARAM_ENTITYID, String.valueOf(packageInfo.getPid()));
        params.putString(ConstantUtil.ENTITY_NAME, packageInfo.getPname());
        params.putString(ConstantUtil.BUYTYPE_KEY, ConstantUtil.BUYTYEP_PRODUCT);
        params.putString(ConstantUtil.PARAM_PRICE, price);
        params.putString(ConstantUtil.PARAM_PAYMODE, packageInfo.getPaymode());
        params.putString(ConstantUtil.CLIENTCODE, ConstantUtil.CLIENT_CODE_FINANCE_ANDROID);
        params.putString(ConstantUtil.PARAM_CHANNEL, UpdateTagSingleton.getUPDATE_TAG(this));
        params.putString(ConstantUtil.PARAM_VERSION, GlobalMethod.getVersionName(this));
        AsyncTaskUtil.doPost(this, ConstantUtil.PRE_URL_FOR_ANDROID + ConstantUtil.GET_BUY_ORDER, params, new AsyncTaskUtil.Callback() {
            @Override
            public void postResult(String result) {
                // An answer that is not a JSON object, such as an HTML error page, or an object
                // without the order number, leaves orderNum null and ends in the failure toast.
                String orderNum = !JSON.isValidObject(result) ? null : JSON.parseObject(result).getString(ConstantUtil.ORDERNUM);
                if (TextUtils.isEmpty(orderNum)) {
                    showToastMessage(R.string.buy_order_failture);
                } else {
                    DoMyPayUtil.startDoMyPay(PayActivity.this, huanId, orderNum, packageInfo.getPaymode(), price, packageInfo.getPname());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the DOMY cashier.
        if (ConstantUtil.isFinish) {
            // Cleared before finishing so that a later pay screen is not closed on its first
            // resume.
            ConstantUtil.isFinish = false;
            finish();
        }
    }

    @Override
    protected void netConnect() {
    }

    @Override
    protected void netUnConnect() {
    }
}
