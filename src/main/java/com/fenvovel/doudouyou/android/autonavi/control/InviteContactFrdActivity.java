/*
 * Shows phone contacts passed in as a JSON string extra and lets the user either follow contacts
 * who already have accounts or tick others to invite by SMS. onCreate reads the extras and sets
 * the title, initView parses the "friends" JSON into listData, and initControl binds that list to
 * the ListView. MyAdapter draws each row with a follow button when the row carries Key_Id, or with
 * a checkbox otherwise, and checkbox changes collect phone numbers in phoneNum. onClick handles
 * follow, send and back, and after an SMS send has been launched the number of recipients goes
 * back to the caller as the "inviteCount" result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactFrdActivity extends AbstractCommonActivity {

	/**
	 * Chooses the title's right icon and whether contacts with a "user" object become follow rows
	 * and whether rows get status text.
	 */
	private boolean bInvite = false;
	/**
	 * Set once the right button has launched an SMS. Only then does leaving the screen return a
	 * result.
	 */
	private boolean bDoSend = false;
	/**
	 * Running total of recipients over all sends on this screen.
	 */
	private int inviteCount = 0;
	private RelativeLayout noResultLayout;
	private LayoutInflater layoutInflater;
	/**
	 * Selected numbers, each followed by a comma, e.g. "111,222,". Lookups prepend a comma so
	 * ",222," matches one whole entry and not part of another number.
	 */
	private String phoneNum = "";
	private String inviteContent = "";
	private ListView listView = null;
	private MyAdapter listAdapter = null;
	private Profile profile = null;
	/**
	 * Each row map may hold Key_Id (registered contacts only), Key_Name, Key_Contact and
	 * Key_Status (invite mode only).
	 */
	private ArrayList<HashMap<String, Object>> listData= new ArrayList<HashMap<String,Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Used as the SMS body when the right button sends.
		inviteContent = getIntent().getStringExtra("content_template");
		bInvite = getIntent().getBooleanExtra("invite", false);
		initCustomerTitleView(R.layout.common_listview, R.string.invite_contact_title, 
				AbstractCommonActivity.TitleBtnEnum.Show_all,R.drawable.bg_btn_back,
				bInvite? R.drawable.bg_title_invite:R.drawable.bg_title_send);
		
		initView();
	}
	
	private void initView() 
	{
		try
		{
	        // The extra must be a JSON object with a "contact" array. If it is absent, empty,
	        // unparseable or lacks "contact", the activity finishes.
	        String friends = getIntent().getStringExtra("friends");
	        if (friends!=null && !"".equals(friends))
	        {
	        	try
	        	{
		        	JSONObject response = new JSONObject(friends);	        
		        	if (response!=null)
		        	{
		        		if (response.has("contact"))
						{
							// The profile is needed here to compare user ids and later for the
							// session token when following.
							profile = DouDouYouApp.getInstance().getCurrentProfile();
							// Registered contacts go to firstData and the rest to secondData, so
							// after appending, registered rows come first.
							ArrayList<HashMap<String, Object>> firstData = new ArrayList<HashMap<String,Object>>();
							ArrayList<HashMap<String, Object>> secondData = new ArrayList<HashMap<String,Object>>();
							JSONArray contactArray = response.getJSONArray("contact");
							int contactLength = contactArray.length();
							for (int i=0; i<contactLength; i++)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								// Contacts without "name" produce no row.
								JSONObject contactItem = (JSONObject)contactArray.get(i);
								if (contactItem.has("name"))
								{
									String name = contactItem.getString("name");
									// With bInvite false every contact takes the else branch, so
									// no row gets Key_Id and every row shows a checkbox.
									if (bInvite && contactItem.has("user"))
									{
										JSONObject userObj = contactItem.getJSONObject("user");
										long userId = userObj.getLong("id");
										// optInt yields 0 when userRelation is absent.
										int userRelation = userObj.optInt("userRelation");
										// Registered users already followed (or the current user) are skipped
										if (!bInvite || (userId!=profile.getUser().getId() 
												&& userRelation!=ConstantUtil.Relation.Follow.ordinal() && userRelation!=ConstantUtil.Relation.EachOtherFollow.ordinal()))
										{
											if (contactItem.has("phones"))
											{
												// "phones" may be an array or a single value.
												// optJSONArray returns null for a single value,
												// which is then read with getString. Each number
												// makes its own row, so a contact with two phones
												// gives two rows with the same name.
												JSONArray phoneArray = contactItem.optJSONArray("phones");
												if (phoneArray!=null)
												{
													int phoneCount = phoneArray.length();
													for (int index = 0; index<phoneCount; index++)
													{
														map = new HashMap<String, Object>();
														// The presence of Key_Id is what the adapter and
														// both click handlers test to treat a row as a
														// registered user.
														map.put("Key_Id", userId);
														map.put("Key_Name", name);
														map.put("Key_Contact", phoneArray.getString(index));
														if (bInvite)
														{
															map.put("Key_Status", getString(R.string.invite_inside_ddy));
														}
														firstData.add(map);
													}
												}
												else
												{
													map = new HashMap<String, Object>();
													map.put("Key_Id", userId);
													map.put("Key_Name", name);
													map.put("Key_Contact", contactItem.getString("phones"));
													if (bInvite)
													{
														map.put("Key_Status", getString(R.string.invite_inside_ddy));
													}
													firstData.add(map);
												}
											}
										}
									}
									else
									{
										if (contactItem.has("phones"))
										{
											JSONArray phoneArray = contactItem.optJSONArray("phones");
											if (phoneArray!=null)
											{
												int phoneCount = phoneArray.length();
												for (int index = 0; index<phoneCount; index++)
												{
													map = new HashMap<String, Object>();
													map.put("Key_Name", name);
													map.put("Key_Contact", phoneArray.getString(index));
													if (bInvite)
													{
														map.put("Key_Status", getString(R.string.invite_outside_ddy));
													}
													secondData.add(map);
												}
											}
											else
											{
												map = new HashMap<String, Object>();
												map.put("Key_Name", name);
												map.put("Key_Contact", contactItem.getString("phones"));
												if (bInvite)
												{
													map.put("Key_Status", getString(R.string.invite_outside_ddy));
												}
												secondData.add(map);
											}
										}
									}
								}
							}
							if (firstData.size()>0)
							{
								listData.addAll(firstData);
							}
							if (secondData.size()>0)
							{
								listData.addAll(secondData);
							}
							
							firstData.clear();
							secondData.clear();
							// Reached only after a successful parse, so the list is bound once,
							// with the full data.
							initControl();
						}
		        		else
						{
							finish();
						}
		        	}
	        	}
	        	catch(JSONException e)
	        	{
	        		finish();
	        	}
	        }
	        else
			{
				finish();
			}
		}
		catch (Exception e) 
		{
		}
	}
	
	private void initControl()
	{
		listView = (ListView)findViewById(R.id.list_view);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is only used as a list footer.
		noResultLayout = (RelativeLayout) layoutInflater.inflate(R.layout.item_noresult, null);
		// The null check stops a second call from rebinding the list or adding listeners again.
		if (listAdapter==null)
		{
			listAdapter = new MyAdapter(this, listData, R.layout.item_invite_frd, new String[] { "Key_Name", "Key_Contact", "Key_Status" },
					new int[] { R.id.textView_name, R.id.textView_email, R.id.textView_status }, listView);
			
            if (listData.size()==0)
			{
            	// The empty-result view is added as a non-selectable footer before setAdapter, and
            	// only when no row was produced.
            	listView.addFooterView(noResultLayout, null, false);
			}
			listView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
			listView.setDividerHeight(1);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(itemClickListener);
		}
	}
	
	class MyAdapter extends ListAdapter
	{
		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ListView listView) 
		{
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			// The base adapter fills the name, contact and status text from the row map, and the
			// row's controls are adjusted below.
			View v = super.getView(position, convertView, parent);
			TextView contactView = (TextView) v.findViewById(R.id.textView_status);
			Button requestBtn = (Button) v.findViewById(R.id.btn_add);
			CheckBox img_check = (CheckBox) v.findViewById(R.id.checkBox);
			HashMap<String, Object> map = listData.get(position);
			// Rows without Key_Id are invite candidates and get a checkbox instead of the follow
			// button.
			if (map.get("Key_Id")==null)
			{
				contactView.setTextColor(0xFFACACAC);
				requestBtn.setVisibility(View.GONE);
				img_check.setVisibility(View.VISIBLE);
				// The listener is removed before setChecked, so restoring the state of a recycled
				// view does not fire the old listener and change phoneNum.
				img_check.setOnCheckedChangeListener(null);
				// E.g. phoneNum "111,222," becomes ",111,222,", which contains ",222,", so the row
				// for 222 shows as checked.
				img_check.setChecked(("," + phoneNum).indexOf("," + map.get("Key_Contact").toString() + ",") != -1);
				// The position is kept in the tag so the listener reads the row this view shows
				// now, not one it showed before recycling.
				img_check.setTag(position);
				img_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton checkBox, boolean checked)
					{
						int iPos = Integer.parseInt(checkBox.getTag().toString());
						HashMap<String, Object> itemData = listData.get(iPos);
						if (checked)
						{
							phoneNum += itemData.get("Key_Contact").toString() + ",";
							checkBox.setButtonDrawable(R.drawable.btn_9098);
						}
						else
						{
							String tempPhone = "," + phoneNum;
							String phoneStr = "," + itemData.get("Key_Contact").toString() + ",";
							// E.g. unchecking 111 with phoneNum "111,222,": ",111,222," becomes
							// ",222," after replace, and substring(1) leaves "222,".
							phoneNum = tempPhone.replace(phoneStr,",").trim().substring(1);
							checkBox.setButtonDrawable(R.drawable.btn_9097);
						}
					}
				});
				
				
				// The button drawable is set again after the check state so it matches the current
				// selection.
				String account = map.get("Key_Contact").toString();
				String tempStr = "," + account + ",";
				String tempPhone = "," + phoneNum;
				if(tempPhone.indexOf(tempStr) == -1){
					img_check.setButtonDrawable(R.drawable.btn_9097);
				}else{
					img_check.setButtonDrawable(R.drawable.btn_9098);
				}
				
			}
			else
			{
				// Registered rows show the follow button. Its position tag lets onClick find the
				// row.
				img_check.setVisibility(View.GONE);
				requestBtn.setBackgroundResource(R.drawable.btn_add_friend);
				requestBtn.setVisibility(View.VISIBLE);
				requestBtn.setTag(position);
				requestBtn.setOnClickListener(InviteContactFrdActivity.this);
				contactView.setTextColor(0xFF85AE82);
			}
			return v;
		}
	}
		
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			// Header rows are subtracted so the list position maps to an index in listData.
			int iPos = position - listView.getHeaderViewsCount();
			HashMap<String, Object> map = listData.get(iPos);
			// Only registered rows open a profile, passed as the "key_userid" string.
			if (map!=null && map.get("Key_Id")!=null)
			{
				Bundle mBundle = new Bundle();  
				Intent intent = new Intent(InviteContactFrdActivity.this,
						UserProfileActivity.class);
				mBundle.putString("key_userid", map.get("Key_Id").toString());
				intent.putExtras(mBundle);
				InviteContactFrdActivity.this.startActivity(intent);	
			}
		}
	};
	
	/**
	 * ACTION_SENDTO with an "smsto:" URI opens a messaging app with the body prefilled. telNum may
	 * be a comma-separated list of numbers.
	 */
	private void sendMessage(String telNum, String message)
	{
		Intent intent = new Intent(); 
		intent.setAction(Intent.ACTION_SENDTO); 
		intent.setData(Uri.parse("smsto:" + telNum)); 
		intent.putExtra("sms_body", message); 
		startActivity(intent); 
	}
	
	private void sendAddFriendRequest(String otherUserId) 
	{
		setLoadingView();
		UserDao userDao = new UserDao(this);	
		// The request uses the current user's session token and id together with the other user's
		// id.
		userDao.followUser(this, profile.getSessionToken(), String.valueOf(profile.getUser().getId()),otherUserId);
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		// bStopUpdate is an inherited field. It is cleared on every click here and set on the back
		// key.
		bStopUpdate = false;
		switch (v.getId()) 
		{
		case R.id.btn_add:
			// The tag holds the listData index set in getView.
			int iPos = Integer.parseInt(v.getTag().toString());
			HashMap<String, Object> map = listData.get(iPos);
			if (map!=null && map.get("Key_Id")!=null)
			{
				sendAddFriendRequest(map.get("Key_Id").toString());
				// The row is dropped as soon as the request is sent, without waiting for a reply,
				// and the adapter is then given -1 followed by the new row count.
				listData.remove(iPos);
				listAdapter.setCurrentAllItem(-1);
				listAdapter.setCurrentAllItem(listData.size());
			}
			break;
		case R.id.btn_left:
			// The inviteCount result is set only if a send actually happened.
			if(bDoSend)
			{
				Bundle bundle = new Bundle(); 
				bundle.putInt("inviteCount", inviteCount);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
			}
			finish();
			
			break;
		case R.id.btn_right:
			// A length over 1 means at least one number plus its trailing comma.
			if(phoneNum.length()>1)
			{
				// The trailing comma is dropped, e.g. "111,222," is sent as "111,222".
				sendMessage(phoneNum.substring(0,phoneNum.length() - 1), inviteContent);
				// split discards the trailing empty string, so "111,222," adds 2.
				inviteCount += phoneNum.split(",").length;
				bDoSend = true;
			}
			else
			{
				Utils.showToast(this, getString(R.string.no_select_friend), Toast.LENGTH_SHORT , -1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a send, the back key returns the count, finishes and consumes the event. Otherwise
		// the default handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			bStopUpdate = true;
			if(bDoSend)
			{
				Bundle bundle = new Bundle(); 
				bundle.putInt("inviteCount", inviteCount);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
