/*
 * Holds the fields of one chat message while it moves between code paths such as
 * ChatMessageObserver's OnUpdateChatListview, OnResendMessage and OnShowPersonalActivity. It does
 * no checking: values are stored exactly as given through a constructor or setter and are read
 * back unchanged. Defaults matter: isComMeg starts false, isShowTime starts true, and every other
 * field starts as zero, false or null.
 */
package com.vellania.chat;

import com.vellania.model.ChatRecordInfo;
import com.vellania.model.Pic;

public class ChatMsgEntity
{
    private String                  name;
    /**
     * Typed as Object, so getData returns whatever was stored and callers must cast it to the type
     * they expect.
     */
    private Object                      data;
    private String                  midStr;
    private int                     msgType;
    private String                  date;
    /**
     * False unless set by a constructor or setIsComing; getIsComing reads this field.
     */
    private boolean                 isComMeg        = false;
    /**
     * Starts true, so the four-argument and no-argument constructors both leave the time visible.
     */
    private boolean                 isShowTime      = true;
    /**
     * All three start at 0 and are set separately: msgId and id are distinct values with their own
     * setters.
     */
    private long                    time,msgId,id;
    private boolean                 isPlayVoice;
    private Pic                     pic;
    private String                  userid;
    /**
     * Stays null until setStatus is called, so readers of getStatus must allow for null.
     */
    private ChatRecordInfo.RECORDSTATUS status;
    private boolean                 isTopItems;
    private boolean                 isShowName;

    public ChatMsgEntity()
    {
    }

    /**
     * The date goes through setDate, which stores it as given without parsing.
     */
    public ChatMsgEntity(String name, String date, Object data, int msgType, boolean isComMsg, boolean isShowTime)
    {
        super();
        this.name = name;
        setDate(date);
        
        this.data = data;
        this.msgType = msgType;
        this.isComMeg = isComMsg;
        this.isShowTime = isShowTime;

    }

    /**
     * Leaves msgType at 0 and isShowTime at true, unlike the six-argument constructor, which sets
     * both.
     */
    public ChatMsgEntity(String name, String date, Object data, boolean isComMsg)
    {
        super();
        this.name = name;
        setDate(date);
        this.data = data;
        this.isComMeg = isComMsg;
    }

    public String getMidStr()
    {
        return midStr;
    }

    public void setMidStr(String midStr)
    {
        this.midStr = midStr;
    }
    
    public ChatRecordInfo.RECORDSTATUS getStatus()
    {
        return status;
    }

    public void setStatus(ChatRecordInfo.RECORDSTATUS status)
    {
        this.status = status;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    /**
     * Reads isComMeg; setIsComing writes the same field.
     */
    public boolean getIsComing()
    {
        return this.isComMeg;
    }

    public void setIsComing(boolean isComMsg)
    {
        isComMeg = isComMsg;
    }

    public boolean getShowTime()
    {
        return isShowTime;
    }

    public void setShowTime(boolean showTime)
    {
        isShowTime = showTime;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public long getMsgId()
    {
        return msgId;
    }

    public void setMsgId(long msgId)
    {
        this.msgId = msgId;
    }

    public Pic getPic()
    {
        return pic;
    }

    public void setPic(Pic pic)
    {
        this.pic = pic;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public boolean isPlayVoice()
    {
        return isPlayVoice;
    }

    public void setPlayVoice(boolean isPlayVoice)
    {
        this.isPlayVoice = isPlayVoice;
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public boolean isTopItems()
    {
        return isTopItems;
    }

    public void setTopItems(boolean isTopItems)
    {
        this.isTopItems = isTopItems;
    }

    public boolean isShowName()
    {
        return isShowName;
    }

    public void setShowName(boolean isShowName)
    {
        this.isShowName = isShowName;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
}
