/*
 * Builds chat rows for a ListView from a list of maps, each holding a message type, a sender flag
 * and a ChatMessage, or a separator marker. getView inflates a layout only when no recycled row is
 * given. inflaterView picks that layout by message type and by whether the local user sent the
 * message, and the row is tagged with a ViewHolder recording its child views, position and type.
 * The reported row count is mCurrentAllItem capped at the list size, and setCurrentAllItem changes
 * it and notifies the list. clearListMap and clearMemory release images held by the visible rows,
 * and clearMemory also drops the data, inflater and list reference.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatListAdapter extends BaseAdapter 
{
	static String Tag = ChatListAdapter.class.getSimpleName();
	/**
	 * Backing rows, held by reference to the caller's list, so clearMemory empties that same list.
	 * Each map is read by key: Key_Type, Key_IsSender and Key_Object, or KeyIsSep for a separator
	 * row.
	 */
	public ArrayList<HashMap<String, Object>> mData;
	/**
	 * The row count reported to the list, capped at mData.size(). It can differ from mData.size()
	 * until setCurrentAllItem resyncs it.
	 */
	private int mCurrentAllItem = 0;
	private LayoutInflater mLayoutInflater;
	/**
	 * Used only to walk the currently visible row views when releasing images.
	 */
	private ListView mListView = null;
	Handler handler = new Handler();

	private boolean mIsNeedLoad = true;

	boolean mSetBackground = false;
	boolean mNeedRoundedCorner = false;
	boolean mNeedCircinal = false;

	private Context mContext;
	/**
	 * constructor
	 * 
	 * @param context
	 * @param data
	 * @param listView
	 */
	public ChatListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ListView listView) {
		// The count starts at the list size; with null data it stays 0 and getCount reports 0.
		mData = data;
		if (data != null) {
			mCurrentAllItem = data.size();
		}
		mListView = listView;
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * recycle resource
	 */
	public void clearMemory() {
		// Empties the caller's list itself, so any other holder of that reference sees it empty
		// too.
		if (mData != null) {
			mData.clear();
		}
		if (mListView != null) {
				final int listChildCount = mListView.getChildCount();
				for (int j = 0; j < listChildCount; j++) {
					// Each visible row is cast to ViewGroup and only its direct children are
					// visited, so images nested deeper keep their bitmaps.
					ViewGroup child = (ViewGroup) mListView.getChildAt(j);
					final int size = child.getChildCount();
					for (int i = 0; i < size; i++) {
						View view = child.getChildAt(i);
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(null);
							view.setBackgroundResource(0);
							view.setBackgroundDrawable(null);
						} else {
							view.setBackgroundResource(0);
						}
					}
				}
		}
		// No row may be created after this call, because every inflate path uses mLayoutInflater.
		mLayoutInflater = null;
		mListView = null;
		System.gc();
	}

	/**
	 * clear resource
	 */
	public void clearListMap() {
		if(null != mListView)
		{
			// Set false before the loop, so the break check below never fires and every visible
			// row is cleared; the flag stays false afterwards.
			mIsNeedLoad = false;
			final int listChildCount = mListView.getChildCount();
			for (int j = 0; j < listChildCount; j++) {
				if(mIsNeedLoad) break;
				
				View child = mListView.getChildAt(j);
				// Rows built by this adapter carry a ViewHolder tag; a row without one is skipped.
				ViewHolder lvh = (ViewHolder) child.getTag() ;
				if(lvh != null) lvh.clearImageResource() ;
			}
			System.gc();
		}
	}

	/**
	 * reset list items number
	 * 
	 * @param all
	 */
	public void setCurrentAllItem(int all) {
		// A non-negative value sets the count directly, and zero also strips the visible rows'
		// images. A negative value resyncs to the data: for example, -1 with 12 rows gives 12, or
		// 0 when there is no data.
		if (all >= 0) {
			mCurrentAllItem = all;
			if (all == 0) {
				clearListMap();
				System.gc();
			}
		} else {
			if (mData == null) {
				mCurrentAllItem = 0;
			} else {
				mCurrentAllItem = mData.size();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The reported count never exceeds the data: mCurrentAllItem 20 with 12 rows reports 12.
		return mData == null ? 0 : Math.min(mCurrentAllItem, mData.size());
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing.
		if (position < 0 || mData == null || position >= mData.size())
			return null;
		return mData.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// Android requires getItemViewType to return 0 through 8 for this count, so every Key_Type
		// value must fall in that range.
		return 9;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the backing list report type 0. getCount caps the count at mData.size(),
		// even when the count set through setCurrentAllItem exceeds it.
		return position < mData.size() ? Integer.parseInt(mData.get(position)
				.get("Key_Type").toString()) : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separator rows, and positions outside the data, are neither clickable nor selectable.
		if (mData == null || position < 0 || position >= mData.size()
				|| mData.get(position).get("KeyIsSep") != null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView leads to inflation; a recycled view, or any out-of-range
		// position, is returned as it came. Row content such as names and message text is not set
		// in this method.
		if (null != mData && position >= 0 && position < mData.size()) {
			if (convertView == null) {
				HashMap<String, Object> map = mData.get(position);
				Object isSep = map.get("KeyIsSep");
				if (isSep == null) {

					// Key_IsSender is read through toString, so either a Boolean true or the
					// string true marks an outgoing message.
					Object isSender = map.get("Key_IsSender");
					ChatMessage msg = (ChatMessage) map
							.get("Key_Object");
					convertView = inflaterView(
							Boolean.parseBoolean(isSender.toString()), position,
							msg);
				} else {
					convertView = mLayoutInflater.inflate(
							R.layout.item_group_chat_sep, null, false);
					ViewHolder holder = new ViewHolder();
					// Separator rows get a holder with only the position and the separator label.
					holder.index = position;
					holder.textview_sep = (TextView) convertView
							.findViewById(R.id.textview_sep);
					convertView.setTag(holder);
				}
			}
		}
		return convertView;
	}
	
	private  View inflaterView(boolean isSender, int position, ChatMessage msg) {
		View convertView=null;
		// Text with a non-empty event id takes the link layout, as do group and luck invites. A
		// type matching no branch leaves the result null.
		int msgtype = msg.getMessageType();
		if (msgtype == ConstantUtil.MessageType.text.ordinal()) {
			if (null == msg.getEventId() || "".equals(msg.getEventId()))
				convertView = inflaterTextMessageView(isSender, position, msg);
			else
				convertView = inflaterHyperLinkMessageView(isSender, position,
						msg);
		} else if (msgtype == ConstantUtil.MessageType.photo.ordinal()) {
			convertView = inflaterPhotoMessageView(isSender, position, msg);
		} else if (msgtype == ConstantUtil.MessageType.audio.ordinal()) {
			convertView = inflaterAudioMessageView(isSender, position, msg);
		} else if (msgtype == ConstantUtil.MessageType.text_at.ordinal()) {
			convertView = inflaterTextAtMessageView(isSender, position, msg);
		} else if (msgtype == ConstantUtil.MessageType.group_invite.ordinal()
				|| msgtype == ConstantUtil.MessageType.luck_invite.ordinal())
			convertView = inflaterHyperLinkMessageView(isSender, position, msg);
		return convertView;
	}

	private  View inflaterTextMessageView(boolean isSender,
			int position, ChatMessage msg) {
		View view = null;
		// isSender picks the send or receive layout, and the holder wiring that follows is the
		// same for both.
		if (isSender) {
			view = mLayoutInflater.inflate(
					R.layout.item_send_letter_message, null, false);
		} else {
			view = mLayoutInflater.inflate(
					R.layout.item_receive_letter_message, null, false);
		}
		ViewHolder holder = new ViewHolder();

		holder.text_name = (TextView) view
				.findViewById(R.id.text_name);
		holder.img_head = (ImageView) view
				.findViewById(R.id.img_head);
		holder.text_msg = (TextView) view
				.findViewById(R.id.text_msg);
		holder.btn_state = (Button) view
				.findViewById(R.id.btn_state);
		// For plain text the bubble is the message TextView itself.
		holder.bubbleView = holder.text_msg;
		holder.index = position;
		holder.isSender = isSender;
		holder.messageType = ConstantUtil.MessageType.text.ordinal();
		view.setTag(holder);

		return view;
	}

	private View inflaterHyperLinkMessageView(boolean isSender,
			int position, ChatMessage msg) {
		View view;
		if (isSender) {
			view = mLayoutInflater.inflate(
					R.layout.item_send_url_message, null, false);
		} else {
			view = mLayoutInflater.inflate(
					R.layout.item_receive_url_message, null, false);
		}
		ViewHolder holder = new ViewHolder();
		holder.text_name = (TextView) view
				.findViewById(R.id.text_name);
		holder.img_head = (ImageView) view
				.findViewById(R.id.img_head);
		holder.text_msg = (TextView) view
				.findViewById(R.id.text_msg);
		holder.btn_state = (Button) view
				.findViewById(R.id.btn_state);

		holder.img_media = (ImageView) view
				.findViewById(R.id.img_media);
		holder.text_content = (TextView) view
				.findViewById(R.id.text_content);
		// Link rows frame their content in layout_content, which holds the media image and the
		// content text.
		holder.bubbleView = view.findViewById(R.id.layout_content);
		holder.index = position;
		holder.isSender = isSender;
		holder.messageType = ConstantUtil.MessageType.text.ordinal();
		view.setTag(holder);

		return view;
	}

	private  View inflaterTextAtMessageView(boolean isSender,
			int position, ChatMessage msg) {
		View view = null;
		if (isSender) {
			view = mLayoutInflater.inflate(
					R.layout.item_send_letter_message, null, false);
		} else {
			view = mLayoutInflater.inflate(
					R.layout.item_receive_letter_message, null, false);
		}
		ViewHolder holder = new ViewHolder();

		holder.text_name = (TextView) view
				.findViewById(R.id.text_name);
		holder.img_head = (ImageView) view
				.findViewById(R.id.img_head);
		holder.text_msg = (TextView) view
				.findViewById(R.id.text_msg);
		holder.btn_state = (Button) view
				.findViewById(R.id.btn_state);
		holder.bubbleView = holder.text_msg;
		holder.index = position;
		holder.isSender = isSender;
		// Shares the plain-text layouts but records the text_at type in the holder.
		holder.messageType = ConstantUtil.MessageType.text_at.ordinal();
		view.setTag(holder);

		return view;
	}

	private  View inflaterPhotoMessageView(boolean isSender,
			int position, ChatMessage msg) {
		View view = null;
		if (isSender) {
			view = mLayoutInflater.inflate(
					R.layout.item_send_photo_message, null, false);
		} else {
			view = mLayoutInflater.inflate(
					R.layout.item_receive_photo_message, null, false);
		}
		ViewHolder holder = new ViewHolder();
		holder.text_name = (TextView) view
				.findViewById(R.id.text_name);
		holder.img_head = (ImageView) view
				.findViewById(R.id.img_head);
		holder.img_media = (ImageView) view
				.findViewById(R.id.img_media);
		holder.bubbleView = view.findViewById(R.id.layout_photo);
		// Photo rows also keep a failure view in the holder.
		holder.text_failure = view.findViewById(R.id.text_failure);
		holder.btn_state = (Button) view
				.findViewById(R.id.btn_state);
		holder.index = position;
		holder.isSender = isSender;
		holder.messageType = ConstantUtil.MessageType.photo.ordinal();
		view.setTag(holder);

		return view;
	}

	private  View inflaterAudioMessageView(boolean isSender,
			int position, ChatMessage msg) {
		View view = null;
		if (isSender) {
			view = mLayoutInflater.inflate(
					R.layout.item_send_audio_message, null, false);
		} else {
			view = mLayoutInflater.inflate(
					R.layout.item_receive_audio_message, null, false);
		}
		ViewHolder holder = new ViewHolder();
		holder.text_name = (TextView) view
				.findViewById(R.id.text_name);
		holder.img_head = (ImageView) view
				.findViewById(R.id.img_head);
		holder.img_audio = (ImageView) view
				.findViewById(R.id.img_audio);
		holder.text_duration = (TextView) view
				.findViewById(R.id.text_duration);
		// Audio rows use layout_audio as the bubble, alongside the audio icon and duration text.
		holder.bubbleView = view.findViewById(R.id.layout_audio);
		holder.btn_state = (Button) view
				.findViewById(R.id.btn_state);
		holder.index = position;
		holder.isSender = isSender;
		holder.messageType = ConstantUtil.MessageType.audio.ordinal();
		view.setTag(holder);

		return view;
	}

	/**
	 * Holds the child views of one row, so later code can reach them through the row's tag without
	 * searching again. Fields that a layout lacks stay null.
	 */
	public class ViewHolder {

		public boolean isSender = false;

		public TextView textview_sep;

		public TextView text_name;
		public ImageView img_head;

		public TextView text_msg;
		public Button btn_state;

		public ImageView img_media;
		public TextView text_content;

		public ImageView img_audio;
		public TextView text_duration;

		public View text_failure;

		/**
		 * The view that frames the message content; which view it is depends on the message type.
		 */
		public View bubbleView;

		/**
		 * Adapter position at the time the row was inflated.
		 */
		public int index;

		public int messageType = 0;

		/**
		 * Drops bitmaps and backgrounds from whichever of the avatar, media and audio images this
		 * row has, skipping null fields.
		 */
		public void clearImageResource() {
				if (img_head != null) {
					img_head.setImageBitmap(null);
					img_head.setBackgroundResource(0);
					img_head.setBackgroundDrawable(null);
				}

				if (img_media != null) {
					img_media.setImageBitmap(null);
					img_media.setBackgroundResource(0);
					img_media.setBackgroundDrawable(null);
				}

				if (img_audio != null) {
					img_audio.setImageBitmap(null);
					img_audio.setBackgroundResource(0);
					img_audio.setBackgroundDrawable(null);
				}
		}
	}
}
