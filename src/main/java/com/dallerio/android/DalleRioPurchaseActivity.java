/*
 * Shows a payment dialog for the product in the GaeaPayInfo intent extra and lets the user choose
 * Google Play or, when DalleRio.PAYCHANNEL is 15, MyCard. onCreate sets the layout, then initView
 * builds a one-page ViewPager that holds the method buttons and fills in the name, currency symbol
 * and price, and setClickListener wires the buttons. The choice is kept in the static payType,
 * which initBtn resets before each selection. Confirming starts DalleRioMyCardPayActivity or
 * DalleRioGooglePlayV3Activity with the same GaeaPayInfo and finishes; the back key and outside
 * touches are ignored, so the dialog closes only through confirm or the close button.
 */
package com.dallerio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.android.activitygooglepurchase.DalleRioGooglePlayV3Activity;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.mycard.DalleRioMyCardPayActivity;
import com.dallerio.android.utils.DalleRioRhelperUtil;

import java.util.ArrayList;
import java.util.List;

public class DalleRioPurchaseActivity extends Activity {
    /**
     * Read from the "gaeaPayInfo" extra in onCreate and passed on unchanged to whichever payment
     * activity is started.
     */
    GaeaPayInfo gaeaPayInfo;
    private static final String TAG = "DalleRioPurchaseActivity";


    TextView tv_pay_goodname, tv_currency_symbo, tv_pay_amount;
    ImageView btn_pay_google, btn_pay_mycard;

    Button pay_confirm;
    ImageView pay_close;

    //用来选择支付方式
    static int payType = 0;

    /**
     * Values of payType; 0 means nothing is selected and makes the confirm button do nothing.
     */
    static final int GOOGLEPAY_TYPE = 2001;
    static final int MYCARDPAY_TYPE = 2002;

    FrameLayout pay_viewpager_container;
    ViewPager viewPager;

    /**
     * Holds exactly one page, the inflated button view; the adapter reads its size and entries.
     */
    List<View> pageviewList;

    /**
     * First bound to a stub in the activity layout, then on channel 15 replaced by the stub found
     * inside the pager page, which is the one that gets inflated.
     */
    ViewStub vs_pay_maycard;
    /**
     * Root of the inflated MyCard stub; set only when the channel is 15.
     */
    View iv_vsContent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DalleRioRhelperUtil.getLayoutResIDByName(
                DalleRioPurchaseActivity.this, "com_dallerio_paydialog"));
        // Must come before initView, which reads the product name, currency and price from this
        // object.
        gaeaPayInfo = (GaeaPayInfo) getIntent().getSerializableExtra("gaeaPayInfo");

        initView();
        // Runs after initView because it attaches listeners to the views that initView looked up.
        setClickListener();
        setFinishOnTouchOutside(false);

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    void initView() {
        tv_pay_goodname = (TextView) findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "tv_pay_goodname"));
        tv_currency_symbo = (TextView) findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "tv_currency_symbo"));
        tv_pay_amount = (TextView) findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "tv_pay_amount"));

        pay_confirm = (Button) findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "pay_confirm"));
        pay_close = (ImageView)findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this,"pay_close"));
        vs_pay_maycard = (ViewStub) findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "vs_pay_maycard"));

        pay_viewpager_container = (FrameLayout) findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "pay_viewpager_container"));


        // The ViewPager is built in code, given an id from resources and added to the container
        // frame.
        viewPager = new ViewPager(DalleRioPurchaseActivity.this);
        viewPager.setId(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "myViewPager_storebuy"));
        pay_viewpager_container.addView(viewPager);

        LayoutInflater mInflater = getLayoutInflater();
        // Inflated without a parent; the adapter adds it to the pager when the page is
        // instantiated.
        View pay_viewpagerView = mInflater.inflate(DalleRioRhelperUtil.getLayoutResIDByName(
                DalleRioPurchaseActivity.this, "com_dallerio_paydialog_vpitem"), null);

        // Looked up on the page view, not the activity, because the buttons live inside the pager
        // item.
        btn_pay_google = (ImageView) pay_viewpagerView.findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "btn_pay_google"));
        //mycard 采用 懒加载
        if (DalleRio.PAYCHANNEL == 15) {
            // Inflating this inner stub puts the MyCard button into the page. On other channels
            // btn_pay_mycard stays null, which the click setup and initBtn check.
            vs_pay_maycard = (ViewStub) pay_viewpagerView.findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "vs_pay_maycard"));
            iv_vsContent = vs_pay_maycard.inflate();
            btn_pay_mycard = (ImageView) iv_vsContent.findViewById(DalleRioRhelperUtil.getIdResIDByName(DalleRioPurchaseActivity.this, "btn_pay_mycard"));
        }

        pageviewList = new ArrayList<View>();
        pageviewList.add(pay_viewpagerView);
        viewPager.setAdapter(new GaeaPayPagerAdapter());
        viewPager.setCurrentItem(0);


        //默认选择支付平台
        btn_pay_google.setSelected(true);
        // Google is preselected, so confirming without touching a button still opens the Google
        // Play flow.
        payType = GOOGLEPAY_TYPE;

        //初始化数据
        tv_pay_goodname.setText(gaeaPayInfo.getProductName());
        String currency_code = gaeaPayInfo.getProductCurrency();
        String paysymbo = "$";
        // Maps the currency code to a symbol; for example TWD shows NT$, while USD or any unlisted
        // code falls back to $.
        switch (currency_code) {
            case "CNY":
                paysymbo = "¥";
                break;
            case "HKD":
                paysymbo = "HK$";
                break;
            case "TWD":
                paysymbo = "NT$";
                break;
            default:
                paysymbo = "$";
        }
        tv_currency_symbo.setText(paysymbo);
        // The price string is shown as given, with no number formatting.
        tv_pay_amount.setText(gaeaPayInfo.getProductPrice());

    }

    /**
     * Formats a numeric string without a trailing .0: "12.0" gives "12", "12.5" gives "12.5", and
     * an empty or null input gives "0". Non-numeric text makes Double.valueOf throw
     * NumberFormatException.
     */
    String getIntOrDouble(String input) {
        double number = 0;
        if (TextUtils.isEmpty(input)) {

        } else {
            number = Double.valueOf(input);
        }
        // The int cast saturates, so a value beyond the int range such as 3e9 fails this test and
        // comes back in double form, "3.0E9".
        if (number == (int) number) {
            return (int) number + "";
        } else {
            return number + "";
        }
    }

    void setClickListener() {

        btn_pay_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initBtn();
                // initBtn has just cleared every selection, so this test is always true and a
                // click always reselects Google.
                if (!btn_pay_google.isSelected()) {
                    payType = GOOGLEPAY_TYPE;
                    btn_pay_google.setSelected(true);
                }
            }
        });

        // The MyCard button exists only on channel 15.
        if (null != btn_pay_mycard) {
            btn_pay_mycard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initBtn();
                    // Always true after initBtn, as in the Google handler.
                    if (!btn_pay_mycard.isSelected()) {
                        payType = MYCARDPAY_TYPE;
                        btn_pay_mycard.setSelected(true);
                    }
                }
            });
        }


        pay_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                if (payType == MYCARDPAY_TYPE) {
                    intent.setClass(DalleRioPurchaseActivity.this, DalleRioMyCardPayActivity.class);
                } else if (payType == GOOGLEPAY_TYPE){
                    intent.setClass(DalleRioPurchaseActivity.this, DalleRioGooglePlayV3Activity.class);
                }
                // With payType 0 the dialog stays open and nothing is started.
                if(payType!=0){
                    intent.putExtra("gaeaPayInfo", gaeaPayInfo);
                    startActivity(intent);
                    // Finishing after the start removes this dialog, so leaving the payment screen
                    // does not return to it.
                    finish();
                }

            }
        });

        pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never closes the dialog; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears both buttons and payType; the click handlers call it first so only one method stays
     * selected.
     */
    void initBtn() {
        btn_pay_google.setSelected(false);

        if (null != btn_pay_mycard) {
            btn_pay_mycard.setSelected(false);
        }

        payType = 0;
    }


    /**
     * Serves the views in pageviewList directly, each view being its own page key.
     */
    class GaeaPayPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageviewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity test works because instantiateItem returns the page view itself as the
            // key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageviewList.get(arg1));

        }

        /**
         * Adds the page to the pager and returns it; destroyItem removes the same entry by
         * position.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pageviewList.get(arg1));
            return pageviewList.get(arg1);
        }
    }
}
