/*
 * Lets the user spend their account balance on VIP membership products. initView starts Task,
 * which loads the product list and the balance, and updateListView fills listData with the price,
 * title and number of each product. MyAdapter enables a row's exchange button only when ddyMoney
 * covers that row's price. An enabled button opens a confirmation dialog whose OK starts
 * TradeDao.exchangeVip with this activity passed in. transactionFinished then reads the new
 * balance and VIP fields into the user and updates the title and buttons. Later onResume calls
 * reload the balance through IntegralTask, and the back button returns RESULT_OK only after a
 * successful exchange.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GiftDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.TradeDao;
import com.fenvovel.doudouyou.android.autonavi.utility.IntegralStatus;
import com.fenvovel.doudouyou.android.autonavi.utility.Product;
import com.fenvovel.doudouyou.android.autonavi.utility.Products;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipActivity extends AbstractCommonActivity
{

    /**
     * Skips the balance reload on the first onResume, because Task is already loading the balance.
     */
    private boolean isFirst = true;
    /**
     * Set once an exchange response is parsed. The back button then reports RESULT_OK.
     */
    private boolean vipStatusChanged = false;
    
    /**
     * Current balance. getView compares each product's price against it to enable or disable that
     * row's button.
     */
    private double ddyMoney = 0;
    private TextView ddyMoneyView;

    private MyAdapter listAdapter = null;
    private ListView listView     = null;
    /**
     * Only Key_Label is bound by the adapter. Key_Price and Key_Number are read by getView and,
     * through the button tag, by onClick.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A user with vip == 1 sees the renewal title; anyone else sees the open title.
        boolean isVip = DouDouYouApp.getInstance().getCurrentProfile().getUser().getVip() == 1;
        this.initCustomerTitleView(R.layout.open_vip, 
                                   isVip ? R.string.vip_center_renewal : R.string.vip_center_open, 
                                   TitleBtnEnum.Show_left,
                                   R.drawable.bg_btn_back,
                                   -1);
        this.initView();
    }

    private void initView()
    {
        this.ddyMoneyView = (TextView)this.findViewById(R.id.value_rest);
        this.findViewById(R.id.buy_ddy_money).setOnClickListener(this);
        this.listView = (ListView) this.findViewById(R.id.listView);
        this.listAdapter = new MyAdapter(this, this.listData, R.layout.item_vip_product,
                                         new String[]{"Key_Label"},
                                         new int[]{R.id.label_text}, this.listView);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setDivider(this.getResources().getDrawable(R.drawable.img005));
        this.listView.setDividerHeight(1);
        this.setLoadingView();
        new Task(this).execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every return after the first showing, such as coming back from BuyDDYMoneyActivity,
        // fetches the balance again so button states follow it.
        if (!this.isFirst)
        {
            this.setLoadingView();
            new IntegralTask(this).execute();
        }
        this.isFirst = false;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_left:
                // RESULT_OK is sent only if an exchange succeeded during this visit; otherwise the
                // result is left unset.
                if (this.vipStatusChanged)
                {
                    this.setResult(Activity.RESULT_OK);
                }
                this.finish();
                break;
            case R.id.charge_btn:
                // The tag is the row's own map, set in getView, so it carries that product's
                // number and price.
                Object object = v.getTag();
                if (object != null)
                {
                    @SuppressWarnings("unchecked") 
                    HashMap<String, Object> map = (HashMap<String, Object>) object;
                    this.showConfirmDialog(map.get("Key_Number").toString(), map.get("Key_Price").toString());
                }
                break;
            case R.id.buy_ddy_money:
            {
                this.startActivity(new Intent(this, BuyDDYMoneyActivity.class));
                break;
            }
            default:
                break;
        }
    }

    private void showConfirmDialog(final String vipNum, String  price)
    {
        String title = ((TextView)this.findViewById(R.id.text_titile)).getText().toString();
        // The price is truncated to an int for the prompt, so "30.5" parses to 30.5 and shows as
        // 30.
        String message = MessageFormat.format(this.getString(R.string.vip_center_exchage_prompt), 
                                              (int)Double.parseDouble(price));
        Dialog dialog = new MyDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                              new DialogInterface.OnClickListener()
                        {
                           public void onClick(DialogInterface dialog, int whichButton)
                           {
                               // The activity itself is passed as the first argument to
                               // exchangeVip. transactionFinished below is where the vip fields of
                               // the reply are read.
                               setLoadingView();
                               new TradeDao(OpenVipActivity.this).exchangeVip(OpenVipActivity.this,
                                                                              vipNum,
                                                                              DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
                           }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                           new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                
                            }
                        })
                        .create();
        dialog.show();
    }

    private void updateView()
    {
        this.ddyMoneyView.setText(MessageFormat.format(this.getString(R.string.vip_center_ddy_money_rest),
                                                       String.valueOf(this.ddyMoney)));
        // Called after ddyMoney changes, because getView decides each button's state from
        // ddyMoney.
        this.listAdapter.setCurrentAllItem(-1);
    }

    private void updateListView(Products products)
    {
        if(products != null
           && products.getProduct() != null
           && products.getProduct().size() > 0)
        {
            StringBuilder strDescription = new StringBuilder();
            List<Product> list = products.getProduct();
            for(Product product : list)
            {
                strDescription.delete(0, strDescription.length());
            	HashMap<String, Object> map = new HashMap<String, Object>();
            	map.put("Key_Price", product.getPrice());
            	map.put("Key_Label", product.getTitle());
            	map.put("Key_Number", product.getNumber());
            	// Rows are appended, not replaced; Task is started only from initView.
            	this.listData.add(map);
            }
            this.listAdapter.setCurrentAllItem(this.listData.size());
        }
    }

    @Override
    public void transactionFinished(Object obj)
    {
        super.transactionFinished(obj);

        try
        {
            if (obj != null)
            {
                // The "@count" key is renamed to "count" before parsing. A malformed reply raises
                // JSONException and leaves the user unchanged.
                String result = obj.toString().replaceAll("@count", "count");
                JSONObject response = new JSONObject(result);
                if (response != null)
                {                	
                	vipStatusChanged = true;
                	User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
                	// The opt getters fall back to defaults for missing keys: NaN for balance and
                	// 0 for vip and vipEndTime.
                	user.setBalance(response.optDouble("balance"));
                	user.setVip(response.optInt("vip"));
                	user.setVipEndTime(response.optLong("vipEndTime"));
                	((TextView)this.findViewById(R.id.text_titile)).setText(R.string.vip_center_renewal);
                	this.ddyMoney = user.getBalance();
                    this.updateView();
                    Utils.showToast(this, R.string.vip_center_exchage_success, Toast.LENGTH_SHORT, -1);
                }
            } 
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    class MyAdapter extends ListAdapter
    {
    	
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to, ListView listView)
		{
			super(context, data, resource, from, to, listView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = super.getView(position, convertView, parent);
			
			if (v != null)
			{
				// The row map is taken at the same position. With a balance of 50, a price of 30
				// enables the button and a price of 60 disables it, using the second drawable.
				HashMap<String, Object> map = listData.get(position);
				View chargeView = v.findViewById(R.id.charge_btn);
				chargeView.setTag(map);
				chargeView.setOnClickListener(OpenVipActivity.this);
				// 设置是否可以充值
				if (ddyMoney >= Double.parseDouble(map.get("Key_Price").toString()))
				{
					chargeView.setEnabled(true);
					chargeView.setBackgroundResource(R.drawable.v466_button_duihuan);
				}
				else
				{
					chargeView.setEnabled(false);
					chargeView.setBackgroundResource(R.drawable.v466_button_duihuan02);
				}
			}
			
			return v;
		}
		
    }

    class IntegralTask extends AsyncTask<String, Void, IntegralStatus>
    {
        private Context context;
        public IntegralTask (Context context)
        {
            this.context = context;
        }
        
        @Override
        protected IntegralStatus doInBackground(String... params)
        {
            // Fetches the balance for the current user id, or returns null without a request when
            // bStopUpdate is set.
            return (OpenVipActivity.this.bStopUpdate == true) ? null : new GiftDao(context).getIntegralStatus(DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
        }

        @Override
        public void onPostExecute(IntegralStatus integral)
        {
            if (OpenVipActivity.this == null)
            {
                return;
            }
            else if (OpenVipActivity.this.isFinishing())
            {
                return;
            }
           OpenVipActivity.this.hideLoadingView();
            // The stop flag is consumed here and the result discarded, so the existing ddyMoney is
            // shown again.
            if (OpenVipActivity.this.bStopUpdate )
            {
                OpenVipActivity.this.bStopUpdate = false;
                integral = null;
            }
            
            if (integral != null)
            {
                OpenVipActivity.this.ddyMoney = integral.getBalance();
            }
            OpenVipActivity.this.updateView();
        }
    }

    class Task extends AsyncTask<String, Void, Products>
    {
        private Context context = null;

        public Task(Context context)
        {
            this.context = context;
        }

        @Override
        protected Products doInBackground(String... params)
        {
            // Returns null without a request when bStopUpdate is set.
            return bStopUpdate ? null : new TradeDao(context).getProducts(7, 1, Integer.MAX_VALUE);
        }

        @SuppressWarnings("deprecation")
		@Override
        public void onPostExecute(Products products)
        {
            if (OpenVipActivity.this == null)
            {
                return;
            }
            else if (OpenVipActivity.this.isFinishing())
            {
                return;
            }

            OpenVipActivity.this.hideLoadingView();

            if (OpenVipActivity.this.bStopUpdate)
            {
                products = null;
            }
            
            // Without products the cached user balance is shown, and updateListView adds no rows.
            if(products == null)
            {
                ddyMoney = DouDouYouApp.getInstance().getCurrentProfile().getUser().getBalance();
            }
            else
            {
                ddyMoney = products.getBalance();
            }

            ddyMoneyView.setText(MessageFormat.format(getString(R.string.vip_center_ddy_money_rest), ddyMoney));
            
            updateListView(products);
        }
    }

}
