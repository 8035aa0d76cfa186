/*
 * Keeps a list of Note and a lazily built map from user id text to note text, so lookups by user
 * id do not scan the list. addNote and getNoteValue build the map from the list the first time
 * they need it, and removeNote updates both. setNotes replaces the list without touching the map,
 * so a map that was already built keeps its old entries.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Notes implements IUtility
{

	private int count;

	public void setCount(int id)
	{
		count = id;
	}

	public int getCount()
	{
		return count;
	}

	private List<Note> note = null;

	public List<Note> getNotes()
	{
		return note;
	}

	public void setNotes(List<Note> l)
	{
		note = l;
	}

	private HashMap<String, String> mapNotes = null;

	/**
	 * For a user id already in the map, only the map text changes and the list keeps its earlier
	 * Note. For example, adding notes for user 7 with text A and then B leaves one list entry
	 * holding A, while the map has 7 -> B.
	 */
	public void addNote(Note n)
	{
		if (note == null)
		{
			note = new ArrayList<Note>();
		}
		if (mapNotes == null)
		{
			mapNotes = new HashMap<String, String>();
			for (int i = 0; i < note.size(); i++)
			{
				mapNotes.put("" + note.get(i).getUserId(), note.get(i).getNote());
			}
		}

		if (!mapNotes.containsKey("" + n.getUserId()))
		{
			note.add(n);
		} // 增加一条新记录
		mapNotes.put("" + n.getUserId(), n.getNote());
	}

	//获取备注的方法
	public String getNoteValue(String userId)
	{
		if (mapNotes == null)
		{

			if (note != null)
			{
				mapNotes = new HashMap<String, String>();
				for (int i = 0; i < note.size(); i++)
				{
					mapNotes.put("" + note.get(i).getUserId(), note.get(i).getNote());
				}
				return mapNotes.get(userId);
			}
			return null;
		} else
		{
			return mapNotes.get(userId);
		}
	}

	//删除备注的方法
	public void removeNote(long userId)
	{
		if (note != null)
		{
			int len = note.size();
			for (int i = 0; i < len; i++)
			{
				if (note.get(i).getUserId() == userId)
				{
					note.remove(i);
					break;
				}
			}
		}
		if (mapNotes != null)
		{
			mapNotes.remove(String.valueOf(userId));
		}
	}

}
