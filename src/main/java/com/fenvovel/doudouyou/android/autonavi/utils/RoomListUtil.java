/*
 * Turns Room objects into HashMap rows for list adapters, each row keyed by string names and
 * holding text, image URLs or drawable resource ids. addDatingRooms2List makes one row per room,
 * addRooms2List packs two rooms into each row through fillData2Map using key suffixes 0 and 1, and
 * getWatchRoomMap builds a single row for one room. The overloads that take Rooms only unwrap the
 * room list and pass it on. Rows are appended to the caller's list, which is never cleared here.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomListUtil {
	public enum RoomType {
		Date, JoinHandsBar
	}

	public static final String KEY_OF_ROOM_TYPE = "key_room_type";

	public static final String KEY_OF_DATE_STATUS = "key_of_date_status";
	public static final String KEY_OF_DATE_SUCCESS_PERSONS = "key_date_success";
	/**
	 * Stored under Key_Id0 of the header row that addRooms2List can put first, in the place where
	 * a room or event id would otherwise go.
	 */
	public static final int DEFAULT_VALUE_OF_DATE_SUCCESS_PERSONS = -2;

	/**
	 * 添加匹配房间到房间列表
	 * @param rooms 房间集合
	 * @param roomListData 房间列表数据适配集合
	 */
	public static void addDatingRooms2List(Rooms rooms,ArrayList<HashMap<String, Object>> roomListData){
		List<Room> roomList = rooms.getRoom();
		addDatingRooms2List(roomList,roomListData);
	}

	/**
	 * 添加匹配房间到房间列表
     * @param roomList 房间集合
     * @param roomListData 房间列表数据适配集合
	 */
	public static void addDatingRooms2List(List<Room> roomList,ArrayList<HashMap<String, Object>> roomListData){
		for (Room room : roomList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key_icon_default", R.drawable.v433_loading_img);
			// key_icon_default is always set, so a row whose logo is empty still has a placeholder
			// drawable even though key_icon is absent; otherwise every occurrence of origin in the
			// logo URL is replaced with 100.
			if (!"".equals(room.getLogo())) {
				map.put("key_icon",room.getLogo().replace("origin", String.valueOf(100)));
			}

			map.put("key_name", room.getName().trim());

			// -1 is read as no current moderator, and in that case the moderator icon key is left
			// out of the row.
			if (room.getCurrentModeratorId()!=-1) {
				map.put("key_moderator", R.drawable.v460_roomlist_icon_02);
			}

			// Rooms with 8 or more female applicants get the first status string. Below that, a
			// nonzero round status picks the second string and zero picks the third. Each is
			// wrapped in a font tag, so key_status holds HTML text.
			if(room.getApplicantFemaleSize()>=8){ //普通交友室热门房
				map.put("key_right_icon", R.drawable.v466_roomlist_bg_1);
				map.put("key_status",//"热门");
						"<font color=\"0xAF2E30\">"+
								DouDouYouApp.getInstance().getString(R.string.luck_room_status_1)+
								"</font>");
			}else{
				String type = room.getCurrentRoundStatus() != 0 ? 
						DouDouYouApp.getInstance().getString(R.string.luck_room_status_2)// "进行中" 
						: DouDouYouApp.getInstance().getString(R.string.luck_room_status_3);//等待中
				map.put("key_right_icon", R.drawable.v466_roomlist_bg_2);
				map.put("key_status",
						"<font color=\"0x0D793D\">" + type + "</font>");
			}

            // This key starts with a capital K, unlike the other keys of this row, so readers must
            // use this exact spelling.
            map.put("Key_event_id", room.getCurrentEventId());

			roomListData.add(map);
		}
	}
	
	/**
	 * 添加房间到房间列表
	 * 
	 * @param rooms
	 */
	public static void addRooms2List(Rooms rooms,
			ArrayList<HashMap<String, Object>> roomListData, RoomType type){
		List<Room> roomList=rooms.getRoom();
		addRooms2List(roomList, roomListData, type, rooms.getInLoveCount());
	}
	
	
	/**
	 * 添加房间到房间列表
	 * 
	 * @param roomList
	 * 
	 */
	public static void addRooms2List(List<Room> roomList,
			ArrayList<HashMap<String, Object>> roomListData, RoomType type) {
		// Passing -1 means no success-count header row is added.
		addRooms2List(roomList, roomListData, type, -1);
	}

	/**
	 * 添加房间到房间列表
	 * @param roomList
	 * @param roomListData
	 * @param roomType
	 * @param dateSuccessNumber 配对成功的人数（-1表示不显示）
	 */
	public static void addRooms2List(List<Room> roomList,
			ArrayList<HashMap<String, Object>> roomListData, 
			RoomType roomType,int dateSuccessNumber) {
		// Each pass builds one row holding up to two rooms, and the body moves i one extra step
		// after filling slot 0. Example: with Date type, a count of 5 and rooms A, B and C, row
		// one gets the header in slot 0 and A in slot 1, and row two gets B and C. Without the
		// header, rooms A, B and C give row A+B and then row C alone.
		for (int i = 0, roomSize = roomList.size(); i < roomSize; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The header takes slot 0 only on the first pass, and i is not advanced here, so the
			// first room moves into slot 1.
			if (i == 0 && roomType == RoomType.Date && dateSuccessNumber!=-1) {
				map.put("Key_Id0", DEFAULT_VALUE_OF_DATE_SUCCESS_PERSONS);
				map.put(KEY_OF_DATE_SUCCESS_PERSONS,dateSuccessNumber);
			} else {
				Room room = roomList.get(i);
				fillData2Map(map, room, "0", roomType);
				i += 1;
			}
			// This is false when only one room is left, which leaves slot 1 empty in the last row.
			if (i < roomSize){
				Room room = roomList.get(i);
				fillData2Map(map, room, "1", roomType);
			}
			roomListData.add(map);
		}
	}
	
	/**
	 * 填充map中的数据信息
	 * @param map 
	 * @param room
	 * @param tag 
	 * @param roomType 房间类型
	 */
	private static void fillData2Map(HashMap<String, Object> map,Room room,
			String tag,RoomType roomType){
		// A null map or a null room adds nothing to the row.
		if(map==null || room ==null)return;
		StringBuilder strBuilder=new StringBuilder();
		map.put("Key_Image"+tag+"_default", R.drawable.v433_loading_img);
		if (!"".equals(room.getLogo())) {
			// Here the origin part of the logo URL becomes 201, not the 100 used by the other
			// builders.
			map.put("Key_Image"+tag, room.getLogo().replace("origin",
							String.valueOf(201)));
		}
		map.put("Key_Image_Shadow"+tag, R.drawable.v460_roomlist_shadow);
		// City, name and applicant counts are filled only for JoinHandsBar rooms.
		if (roomType == RoomType.JoinHandsBar) {
			map.put("Key_Location"+tag, room.getCityName());
			map.put("Key_Name"+tag, room.getName().trim());

			map.put("Key_Female_Count"+tag,
						AppInfoUtils.getBottomFemaleGuestToast(room));

			map.put("Key_Male_Count"+tag, room.getApplicantMaleSize()+"");
		}

		map.put(KEY_OF_DATE_STATUS+tag,room.getEventStatus());
		// Key_Id holds the current event id for JoinHandsBar rooms and the room id for other
		// rooms, so a reader must know the room type to use it.
		map.put("Key_Id"+tag,(roomType==RoomType.JoinHandsBar)?
				room.getCurrentEventId():room.getRoomId());
		
		// Builds Key_Hoster_Flag as a run of "(mark<drawable id>)" tokens: one for level type 1,
		// one for a moderator (id not -1), then one for input method type 3 or 2. The trim drops
		// the leading space when the type 3 token is the only one.
		if(roomType!=RoomType.Date){
			if (room.getLevelType() == 1) strBuilder.append("(mark").append(R.drawable.v460_roomlist_icon_03).append(")");
			if (room.getCurrentModeratorId()!=-1) strBuilder.append("(mark").append(R.drawable.v460_roomlist_icon_02).append(")");
			if (room.getInputMethodType() == 3) {
				strBuilder.append(" ").append("(mark").append(R.drawable.v460_roomlist_icon_01).append(")");
			}
			else if (room.getInputMethodType() == 2) strBuilder.append("(mark").append(R.drawable.v460_roomlist_icon_04).append(")");
			map.put("Key_Hoster_Flag"+tag, strBuilder.toString().trim());
			strBuilder.delete(0, strBuilder.length());
		}
	}

	/**
	 * 根据房间数据转换成房间列表map数据
	 * @param rData
	 * @return
	 */
	public static HashMap<String, Object> getWatchRoomMap(Room rData) {
		if(rData==null)return null;
		HashMap<String, Object> roomMap = new HashMap<String, Object>();
		if (!"".equals(rData.getLogo())) {
			roomMap.put("Key_Image",
					rData.getLogo().replace("origin", String.valueOf(100)));
			roomMap.put("Key_Image_default", R.drawable.v433_loading_img);
		} else {
			// When the logo is empty, Key_Image holds a drawable id instead of a URL string, so
			// its value may be of either type.
			roomMap.put("Key_Image", R.drawable.v433_loading_img);
		}
		roomMap.put("Key_Name", rData.getName().trim());

		if (rData.getCurrentModeratorId()!=-1) {
			roomMap.put("Key_Moderator_Flag", R.drawable.v4671_icon_zhuchi);
		}

		if(rData.getCurrentModeratorId()!=-1){
			roomMap.put("Key_Moderator_Flag", R.drawable.v4671_icon_zhuchi);
		}
		// Uses the same hot rule as addDatingRooms2List: 8 or more female applicants show the hot
		// icon; otherwise the round status picks the in-progress or the waiting icon.
		if(rData.getApplicantFemaleSize()>=8){ //普通交友室热门房
			roomMap.put("Key_Status_Flag", R.drawable.v4671_icon_hot);
		}else{
			roomMap.put("Key_Status_Flag",
					rData.getCurrentRoundStatus() != 0 ? R.drawable.v4671_icon_ing
							: R.drawable.v4671_icon_wait);
		}
		// Key_Notice and its quotation-mark icon are added together, and only when the notice is
		// not empty.
		if (!"".equals(rData.getNotice())) {
			roomMap.put("Key_Notice", rData.getNotice().trim());
			roomMap.put("Key_Mark", R.drawable.v4671_yinhao);
		}


		roomMap.put("Key_Id", rData.getCurrentEventId());

		return roomMap;
	}
}
