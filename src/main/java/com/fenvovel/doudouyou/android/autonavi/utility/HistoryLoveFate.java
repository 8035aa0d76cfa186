/*
 * Holds one history record: a numeric id, view size and start time; text fields for title, area,
 * description, sponsor logo and sponsor link; an array of questions; a list of Round items; and a
 * LoveUsers group. Round items can be appended one at a time with addRoundItem, which creates the
 * list on first use, or replaced all at once with setRound. The strings start empty, while the
 * questions array, round list and guest group start null, so callers need null checks for those
 * three.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class HistoryLoveFate implements IUtility
{
    private long      id             = 0;
    private long      viewSize       = 0;
    private long      startTime      = 0;
    private String    title          = "";
    private String    area           = "";
    private String    description    = "";
    /**
     * getQuestions returns this same array, so changes made by a caller show up here.
     */
    private String[]  questions      = null;
    private String    sponsorsLogo   = "";
    private String    sponsorsUrl    = "";
    private List<Round> round          = null;

    private LoveUsers loveFateGuest = null;

    /**
     * Appends to whatever list is currently held, including one passed to setRound, so that list
     * must support add.
     */
    public void addRoundItem(Round round)
    {
        if (this.round == null)
        {
            this.round = new ArrayList<Round>();
        }
        this.round.add(round);
    }

    public String getArea()
    {
        return area;
    }

    public String getDescription()
    {
        return description;
    }

    public long getId()
    {
        return id;
    }

    public LoveUsers getLoveFateGuest()
    {
        return loveFateGuest;
    }

    public String[] getQuestions()
    {
        return questions;
    }

    public List<Round> getRound()
    {
        return round;
    }

    public String getSponsorsLogo()
    {
        return sponsorsLogo;
    }

    public String getSponsorsUrl()
    {
        return sponsorsUrl;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public String getTitle()
    {
        return title;
    }

    public long getViewSize()
    {
        return viewSize;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setLoveFateGuest(LoveUsers loveFateGuest)
    {
        this.loveFateGuest = loveFateGuest;
    }

    public void setQuestions(String[] questions)
    {
        this.questions = questions;
    }

    public void setRound(List<Round> round)
    {
        this.round = round;
    }

    public void setSponsorsLogo(String sponsorsLogo)
    {
        this.sponsorsLogo = sponsorsLogo;
    }

    public void setSponsorsUrl(String sponsorsUrl)
    {
        this.sponsorsUrl = sponsorsUrl;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setViewSize(long viewSize)
    {
        this.viewSize = viewSize;
    }
}
