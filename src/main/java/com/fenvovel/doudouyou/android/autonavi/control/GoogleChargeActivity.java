/*
 * Lists rechargeable products loaded page by page from the server and sells them through Google
 * Play in-app billing. onCreate builds the list and starts the first page load through Task, while
 * IabHelper setup runs at the same time; when setup succeeds, purchases still held in the
 * inventory are consumed and each is sent to the server for verification. Tapping a row's price
 * button launches the purchase flow, and the callback chain purchase, consume, verifySignedData
 * then hands the signed receipt to TradeDao. The two transactionFinished callbacks tell left-over
 * purchases (handlingOldData with its counters) apart from the current one, which is retried on
 * failure up to five times before a failure dialog appears.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.TradeDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Product;
import com.fenvovel.doudouyou.android.autonavi.utility.Products;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.utils.google_pay.IabHelper;
import com.fenvovel.doudouyou.android.autonavi.utils.google_pay.IabResult;
import com.fenvovel.doudouyou.android.autonavi.utils.google_pay.Inventory;
import com.fenvovel.doudouyou.android.autonavi.utils.google_pay.Purchase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleChargeActivity extends AbstractCommonActivity
{
    private static final String TAG = "GoogleChargeActivity";
    
    /**
     * Sent as the first query parameter of TradeDao.getProducts and parsed back to an int in
     * Task.doInBackground.
     */
    private static final String tradeType = "2";
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 10000;
    private static final int DIALOG_TYPE_NOT_SUPPORTED = 10001;
    private static final int DIALOG_PAY_SUCCESSFUL = 10002;
    private static final int DIALOG_PAY_VERIFY_FAILURE = 10004;
    
    // (arbitrary) request code for the purchase flow 
    static final int RC_REQUEST = 10002;
    
    private LayoutInflater layoutInflater;
    
    /**
     * Six icons indexed by getPriceLevel, which returns 0 to 5, so every level has an image.
     */
    private final int[] valueImages ={R.drawable.v434_buy_0001,R.drawable.v434_buy_0002,R.drawable.v434_buy_0003,
        R.drawable.v434_buy_0004,R.drawable.v434_buy_0005,R.drawable.v434_buy_0006};
    private IabHelper mHelper;
    /**
     * Sku of the purchase in flight; a purchase callback whose sku differs from it is ignored.
     */
    private String mSku;
    /**
     * Set by the setup callback and checked on each charge tap; stays false until setup succeeds.
     */
    private boolean bSupportGoogle = false;
    /**
     * True while left-over inventory purchases are being consumed and verified, so
     * transactionFinished counts their replies instead of running the retry and dialog logic for
     * curPurchase.
     */
    private boolean handlingOldData = false;
    /**
     * Kept so transactionFinished can resend its verification after a failure.
     */
    private Purchase curPurchase;
    
    /**
     * Next page to request; reset to 1 on pull-to-refresh and raised by one after each non-empty
     * page.
     */
    private int pageNum = 1;
    /**
     * Verification retries used for curPurchase; reset on each charge tap and after a successful
     * reply.
     */
    private int tryCount = 0;
    /**
     * Number of left-over purchases sent to consumeAsync; handledOldData counts server replies
     * until it reaches this value.
     */
    private int oldDataSize = 0;
    private int handledOldData = 0;
    
    /**
     * Session token read once in onCreate and sent with every verification request.
     */
    private String SESSION = null;

    
    /**
     * Load-more row, attached only after a full page of 15 items.
     */
    private View footerView = null;
    private MyAdapter listAdapter = null;
    private MyListView listView = null;
    
    /**
     * Row map of the tapped price button, read by buyProduct for Key_ItemId.
     */
    private HashMap<String,Object> tradeInfo = null;
    /**
     * Backing data shared with listAdapter; each map holds the keys filled in updateView.
     */
    private ArrayList<HashMap<String,Object>> listData=new ArrayList<HashMap<String,Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        initCustomerTitleView(R.layout.common_listview, R.string.charge_value_title,
            AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
        
        // Also starts the first page load, so product loading runs alongside the billing setup
        // below.
        initView();
        
        SESSION = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
         
        // Setup is asynchronous; until its callback reports success, bSupportGoogle stays false
        // and charge taps only show a toast.
        mHelper = new IabHelper(this);
        mHelper.enableDebugLogging(false);
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess())
                {
                    bSupportGoogle = false;
                    Utils.showToast(GoogleChargeActivity.this, result.toString(), Toast.LENGTH_SHORT, -1);
                    return;
                }
                else
                {
                    bSupportGoogle = true;
                    // Set before the inventory query so server replies for old purchases are
                    // counted rather than treated as the current purchase; the inventory callback
                    // clears it on failure or when nothing is left over.
                    handlingOldData = true;
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }
    
    private void initView()
    {
        layoutInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent because addFooterView attaches it later.
        footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
        footerView.setTag("load_more_tag");
        footerView.setOnClickListener(this);
        
        // Works even though listView and listAdapter are assigned below, because onPostExecute
        // runs on the UI thread after initView has returned.
        startTask(true);

        listView = (MyListView)findViewById(R.id.list_view);
        // Keys in the from array map in order onto the view ids in the to array, e.g.
        // Key_Price_Text onto charge_btn.
        listAdapter = new MyAdapter(this, listData,
            R.layout.item_product, new String[] { "Key_Icon", "Key_Value_Text", "Key_Add_Text", "Key_Price_Text"},
            new int[] {R.id.image_left, R.id.product_text, R.id.add_text, R.id.charge_btn}, listView);

        listView.setAdapter(listAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.img005));
        listView.setDividerHeight(1);

        listView.setonRefreshListener(mRefreshListener);
        listView.setDataLoader(new DataLoader());
        
        findViewById(R.id.title_layout).setOnClickListener(this);
    }
    
    private void startTask(boolean bShowLoadingView)
    {
        if(bShowLoadingView)
        {
           setLoadingView();
        }
        // Parameters are trade type, page number and page size; the same 15 is the full-page
        // threshold in updateView.
        String[] session = new String[]{String.valueOf(tradeType), String.valueOf(pageNum), String.valueOf(15)};
        new Task(this).execute(session);
    }
    
    @Override
    protected void onDestroy()
    {
        // Releases the billing helper before the activity goes away.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        
        super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Stays null for any id not handled below; each case builds a one-button dialog whose
        // listener body is empty.
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_TYPE_NOT_SUPPORTED:
            {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                };
                
                dialog = new MyDialog.Builder(this)
                        .setTitle(R.string.upgrade_detect)
                        .setMessage(R.string.billing_not_supported_type_message)
                        .setPositiveButton(R.string.reset_profile_uncomplete_button2, dialogListener)
                        .create();
                        
            }   break;
            
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
            {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                };

                dialog = new MyDialog.Builder(this)
                        .setTitle(R.string.upgrade_detect)
                        .setMessage(R.string.billing_not_supported_message)
                        .setPositiveButton(R.string.reset_profile_uncomplete_button2, dialogListener)
                        .create();
            }    
            break;
            
            case DIALOG_PAY_SUCCESSFUL:
            {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                      
                    }
                };

                dialog = new MyDialog.Builder(this)
                        .setTitle(R.string.upgrade_detect)
                        .setMessage(R.string.charge_value_successful)
                        .setPositiveButton(R.string.reset_profile_uncomplete_button2, dialogListener)
                        .create();
            }
            break;
            
            case DIALOG_PAY_VERIFY_FAILURE:
            {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                };
                
                dialog = new MyDialog.Builder(this)
                    .setTitle(R.string.upgrade_detect)
                    .setMessage(R.string.charge_value_verify_failure)
                    .setPositiveButton(R.string.reset_profile_uncomplete_button2, dialogListener)
                    .create();
            }
            break;
        }
        return dialog;
    }
    
    public void onClick(View v)
    {
        super.onClick(v);
        
        switch(v.getId())
        {
            case R.id.charge_btn:
            {
                // Gives each new purchase a full retry budget in transactionFinished.
                tryCount = 0;
                if(bSupportGoogle)
                {
                    // MyAdapter.getView stores the row's map as the button's tag.
                    tradeInfo = (HashMap<String,Object>)v.getTag();
                    
                    if(null != tradeInfo) 
                    {
                        setLoadingView();
                        buyProduct();
                    }
                }
                else
                {
                    Utils.showToast(this,getString(R.string.billing_not_supported_message),Toast.LENGTH_SHORT, -1);
                }
            }
            break;
            
            case R.id.btn_left:
            {
                finish();
            }
            break;
        }
    }
    
    private void buyProduct()
    {
        // Key_ItemId holds the product number and is used as the sku; the result returns through
        // onActivityResult, handleActivityResult and then mPurchaseFinishedListener.
        mSku = tradeInfo.get("Key_ItemId").toString().trim();
        mHelper.launchPurchaseFlow(this, mSku, RC_REQUEST, mPurchaseFinishedListener);
    }
    
    private void updateView(Products  products)
    {
        // Page 1 means a first load or a refresh, so old rows are dropped before the new page is
        // added.
        if (pageNum == 1)
        {
            listData.clear();
            listAdapter.setCurrentAllItem(0);
        }
        
        if(null != products && null != products.getProduct() && products.getProduct().size() != 0)
        {
            //append
            pageNum++;
            
            StringBuilder strDescription = new StringBuilder();
            List<Product> list = products.getProduct();
            Product product = null;
            HashMap<String,Object> map = null;
            
            // Item count of this page, also used below to decide whether more pages may follow.
            int iUserCount = list.size();
            for (int i = 0; i < iUserCount; i++) 
            {
                // The builder is reused, so it is emptied for each product.
                strDescription.delete(0, strDescription.length());
                product = list.get(i);

                map = new HashMap<String,Object>();
                
                // The icon is chosen by original value, not by price.
                map.put("Key_Icon", valueImages[getPriceLevel(product.getOriginValue())]);
                map.put("Key_Number", product.getNumber());
                map.put("Key_Price", product.getPrice());
                map.put("Key_Type", product.getType());
                map.put("Key_ItemId", product.getNumber());
                    
                map.put("Key_Value_Text", trimZero(product.getOriginValue()) + getString(R.string.charge_value_unit));
                strDescription.append(map.get("Key_Value_Text"));
                
                // The bonus text is added only for a non-empty value above 0.001; the empty check
                // runs first so parseDouble never sees an empty string.
                String addValue = product.getPresentValue();
                if (!"".equals(addValue) && Double.parseDouble(addValue) > 0.001) 
                {
                    map.put("Key_Add_Text", MessageFormat.format(
                        getString(R.string.charge_value_vip_extra), trimZero(addValue)));
                    strDescription.append(map.get("Key_Add_Text"));
                }
                
                map.put("Key_Price_Text", "$" + trimZero(product.getPrice()));
                
                // Holds the value text, followed by the bonus text when there is one.
                map.put("key_description", strDescription.toString());

                listData.add(map);
            }
            
            listAdapter.setCurrentAllItem(listData.size());
            
            try
            {
                // The footer is removed and re-added only for a full page; removing it when it is
                // not attached may throw, so the exception is caught and logged.
                listView.removeFooterView(footerView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    
            // For example, a page of 15 items keeps the footer for loading more, while a page of 9
            // leaves it off and ends the list.
            if(iUserCount >= 15)
            {
                listView.addFooterView(footerView, null, false);
            }
        }
        else
        {
            // An empty first result closes the activity; returning here skips onRefreshComplete.
            if(listData.size() == 0)
            {
                //has no data
                finish();
                return;
            }
            else
            {
                // When online, an empty later page means the end of the list, so the footer goes;
                // when offline, only a loading failure toast is shown.
                if (DouDouYouApp.getInstance().getCurrentConnectState())
                {
                    try
                    {
                        listView.removeFooterView(footerView);
                    }
                    catch (Exception e)
                    {
                      e.printStackTrace();
                    }
                }
                else
                {
                    Utils.showToast(this, getString(R.string.loading_failure), 
                        Toast.LENGTH_SHORT, -1);
                }
            }
        }
        
        listView.onRefreshComplete();
    }
    
    /**
     * For example, "12.0" becomes "12", while "12.50" is returned unchanged; a null value throws.
     */
    private String trimZero(String value) 
    {
        if (value.endsWith(".0")) 
        {
            return value.substring(0, value.length() - 2);
        }
        return value;
    }
    
    /**
     * For example, 30 gives level 2 and 700 gives level 5; a null or empty price counts as 0 and
     * gives level 0, and every value above 388 gives 5.
     */
    private int getPriceLevel(String price)
    {
        double dPrice = 0.0f;
        if(null != price && !"".equals(price)) dPrice = Double.parseDouble(price);
        
        int valueLevel = 0;
        
        if(dPrice <= 12) 
        {
            valueLevel = 0;
        }
        else if(dPrice <= 25) 
        {
            valueLevel = 1;
        }
        else if(dPrice <= 68) 
        {
            valueLevel = 2;
        }
        else if(dPrice <= 168) 
        {
            valueLevel = 3;
        }
        else if(dPrice <= 388) 
        {
            valueLevel = 4;
        }
        else if(dPrice <= 618) 
        {
            valueLevel = 5;
        }
        else
        {
            valueLevel = 5;
        }
        
        return valueLevel;
    }
    
    /**
     * Puts the row's data map on each charge button as its tag and routes clicks to the activity,
     * so onClick knows which product was tapped.
     */
    class MyAdapter extends ListAdapter
    {
        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to, ListView listView)
        {
            super(context, data, resource, from, to, listView);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = super.getView(position, convertView, parent);

            if(null != v)
            {
                v.findViewById(R.id.charge_btn).setTag(listData.get(position));
                v.findViewById(R.id.charge_btn).setOnClickListener(GoogleChargeActivity.this);
            }
            
            return v;
        }
    }
    
    /**
     * Shows or hides the footer spinner; hiding it also tells the list that loading has ended.
     */
    private void updateFootViewStatus(boolean bLoadingVisible)
    {
        footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible?View.VISIBLE:View.GONE);
        
        if(!bLoadingVisible) listView.onLoadingFinish();
    }
    
    /**
     * Pull-to-refresh clears bStopUpdate so Task really fetches, and sets page 1 so updateView
     * replaces the rows.
     */
    private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {   
            bStopUpdate = false;
            pageNum = 1;
            startTask(false);
        }
    };
    
    /**
     * Loads more only while the footer is attached, that is, only after the last page was full.
     */
    private class DataLoader implements IDataLoader
    {           
        public void loadMore()
        {
            if(listView.getFooterViewsCount() > 0)
            {
                startTask(false);
                updateFootViewStatus(true);
            }
        }
    };
    
    /**
     * Loads one product page off the UI thread and hands it to updateView.
     */
    class Task extends AsyncTask<String, Void, Products>
    {
        private Context context = null;

        public Task(Context context)
        {
            this.context = context;
            System.gc();
        }
        
        protected Products doInBackground(String... params)
        {
            // When bStopUpdate is set, returns null without a network call; params are parsed back
            // from the strings built in startTask.
            return bStopUpdate?null:new TradeDao(context).getProducts(Integer.parseInt(params[0]), 
                Integer.parseInt(params[1]), Integer.parseInt(params[2]));
        }
        
        public void onPostExecute(Products  products)
        {
            // Results are dropped once the activity is finishing.
            if(GoogleChargeActivity.this != null && !GoogleChargeActivity.this.isFinishing())
            {
                hideLoadingView();
                
                updateFootViewStatus(false);
                
                // With updates stopped, existing rows are kept and only the refresh ends; with no
                // rows, null goes to updateView, which then closes the activity.
                if(bStopUpdate)
                {
                    if(listData.size() > 0)
                    {
                        listView.onRefreshComplete();
                        return;
                    }
                    else
                    {
                        products = null;
                    }
                }
                
                updateView(products);
            }
        }
    }
    
    /**
     * On success, all left-over purchases are consumed in one call and then verified one by one in
     * mConsumeMultiFinishedListener.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");
            
            // Is it a failure?
            if (result.isFailure()) 
            {
                // Handle failure here.
                handlingOldData = false;
                return;
            }
            else
            {
                // consume purchases left over from earlier sessions
                List<Purchase> list = inventory.getAllPurchases();
                // This count is the target of handledOldData in the transactionFinished callbacks.
                oldDataSize = list.size();
                if(oldDataSize > 0)
                {
                    mHelper.consumeAsync(list, mConsumeMultiFinishedListener);
                }
                else
                {
                    handlingOldData = false;
                }
            }
        }
    };
    
    /**
     * A failure hides the loading view and shows the result; a success for the sku in flight is
     * consumed first and then verified.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
        = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            /*
             * Handle the result of a purchase operation initiated by a call to launchPurchaseFlow.
             * This method is called by the IAB when a product has been purchased, 
             * when the dialog result has been returned successfully or otherwise. 
             * The purchase data should be sent to your app server to determine if the purchase is valid.
             */
            
            if (result.isFailure()) 
            {
                hideLoadingView();
                Utils.showToast(GoogleChargeActivity.this, result.toString(), Toast.LENGTH_SHORT, -1);
                return;
            }
            else if (purchase.getSku().equals(mSku))   
            {
                // consume the purchase, then verify it
                curPurchase = purchase; 
                mHelper.consumeAsync(curPurchase, mConsumeFinishedListener);
            }
        }
    };
    
    /**
     * Only a successful consume leads to server verification; a failure is shown as a toast.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
        = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if (result.isSuccess()) 
            {
                verifySignedData(purchase);
            }
            else 
            {
                Utils.showToast(GoogleChargeActivity.this, result.toString(), Toast.LENGTH_SHORT, -1);
            }
        }
    };
    
    /**
     * Results are matched to purchases by index; the bounds check skips any result without a
     * matching purchase.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener
        = new IabHelper.OnConsumeMultiFinishedListener() 
    {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) 
        {
            if(null != results && results.size() > 0)
            {
                if(null != purchases && purchases.size() > 0)
                {
                    int size = results.size();
                  
                    IabResult resultItem = null;
                    for(int i = 0; i < size; ++i)
                    {
                        resultItem = results.get(i);
                        
                        if(resultItem.isSuccess())
                        {
                            // post verify
                            if(i < purchases.size()) verifySignedData(purchases.get(i));   
                        }
                        else 
                        {
                            Utils.showToast(GoogleChargeActivity.this, resultItem.toString(), Toast.LENGTH_SHORT, -1);
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Sends the original purchase JSON, its signature and the session token; the server's reply
     * arrives in one of the transactionFinished callbacks.
     */
    private void verifySignedData(Purchase purchase)
    {
        if(null != purchase)
        {
            new TradeDao(this).updateGoogleOrderStatus(
                this, purchase.getOriginalJson(), purchase.getSignature(), SESSION);
        }
    }
    
    /**
     * Failure reply. For example, with three old purchases the third reply clears handlingOldData;
     * for the current purchase, failures 1 to 5 each resend verification and the sixth shows the
     * failure dialog.
     */
    public void transactionFinished(int httpStatus, int errorcode, String errorMsg)
    {
        super.transactionFinished(httpStatus, errorcode, errorMsg);
        
        if(handlingOldData)
        {
            handledOldData ++;
            if(handledOldData >= oldDataSize) handlingOldData = false;
        }
        else
        {
            if(tryCount < 5)
            {
                tryCount ++;
                setLoadingView();
                verifySignedData(curPurchase);
            }
            else
            {
                showDialog(DIALOG_PAY_VERIFY_FAILURE);
            }
        }
    }
    
    /**
     * Success reply; old purchases are only counted, while the current one resets the retry count
     * and shows the success dialog.
     */
    public void transactionFinished(Object obj)
    {
        if(handlingOldData)
        {
            handledOldData ++;
            if(handledOldData >= oldDataSize) handlingOldData = false;
        }
        else
        {
            tryCount = 0;
            
            hideLoadingView();
            
            showDialog(DIALOG_PAY_SUCCESSFUL);
        }
    }

    /**
     * The helper must see the result first so the purchase flow can reach
     * mPurchaseFinishedListener; other results go to the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            // not handled, so handle it ourselves 
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
