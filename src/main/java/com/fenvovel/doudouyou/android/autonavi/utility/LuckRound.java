/*
 * Holds one round's phase, round number, id, start, end and phase-update times, and its room
 * event. Every field except roomEvent starts at -1 from the constructor, and roomEvent starts
 * null. Each getter and setter touches one field.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class LuckRound implements IUtility 
{
	private int phase;
	private int roundNo;
	private long id;
	private long startTime;
	private long endTime;
	private long phaseUpdateTime;
	private RoomEvent roomEvent;
	
	public LuckRound()
	{
		phase = -1;
		roundNo = -1;
		id = -1;
		startTime = -1;
		endTime = -1;
		phaseUpdateTime = -1;
		roomEvent = null;
	}
	
	public int getPhase()
	{
		return phase;
	}
	
	public void setPhase(int newPhase)
	{
		phase = newPhase;
	}
	
	public long getId()
	{
		return id;
	}
	
	public void setId(long newId)
	{
		id = newId;
	}
	
	public int getRoundNo()
	{
		return roundNo;
	}
	
	public void setRoundNo(int newRoundNo)
	{
		roundNo = newRoundNo;
	}
	
	public long getEndTime()
	{
		return endTime;
	}
	
	public void setEndTime(long newEndTime)
	{
		endTime = newEndTime;
	}
	
	public long getPhaseUpdateTime()
	{
		return phaseUpdateTime;
	}
	
	public void setPhaseUpdateTime(long newPhaseUpdateTime)
	{
		phaseUpdateTime = newPhaseUpdateTime;
	}
	
	public RoomEvent getRoomEvent()
	{
		return roomEvent;
	}
	
	public void setRoomEvent(RoomEvent newRoomEvent)
	{
		roomEvent = newRoomEvent;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public void setStartTime(long newStartTime)
	{
		startTime = newStartTime;
	}
}
