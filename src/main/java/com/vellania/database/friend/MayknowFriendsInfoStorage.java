package com.vellania.database.friend;

import android.content.ContentValues;
import android.database.Cursor;

import com.vellania.database.FoodSQLiteDB;
import com.vellania.model.MayKnowFriend;
import com.vellania.model.Pic;
import com.vellania.model.UserBase;

public class MayknowFriendsInfoStorage
{

    public static final int                FRIEND_MAYKNOW_TYPE_ADD = 1;
    public static final int                FRIEND_MAYKNOW_TYPE_HAVE_ADD = 2;
    public static final int                FRIEND_MAYKNOW_TYPE_WAITING_BE_ADD = 3;
    
    private static MayknowFriendsInfoStorage mInstance   = null;
    private FoodSQLiteDB                     mSqliteDB   = null;

    /**
     * getInstance
     * 
     * @return the shared instance
     */
    public static MayknowFriendsInfoStorage getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new MayknowFriendsInfoStorage();
        }
        return mInstance;
    }

    /**
     * Constructor
     */
    public MayknowFriendsInfoStorage()
    {
        mSqliteDB = FoodSQLiteDB.getInstance();
    }

    public void deleteMayKnowFriend(String aFriendID)
    {
        String where="user_id=?";
        mSqliteDB.delete(MayknowFriendsTable.getTableName(), where, new String[] { String.valueOf(aFriendID) });
    }
    
    public void clearRead()
    {
        ContentValues localContentValues = new ContentValues();
        
        localContentValues.put(MayknowFriendsTable.ISREAD, 1);
        
        mSqliteDB.update(MayknowFriendsTable.getTableName(), localContentValues, null, null);
    }
    
    public int getUnReadCount()
    {
        int ret=0;
        String sql="select count(*) from "+MayknowFriendsTable.getTableName()+" where "+MayknowFriendsTable.ISREAD+"=0";
        Cursor c = mSqliteDB.execSql(sql,null );
        
        if(c.moveToFirst())
        {
            ret = c.getInt(0);
        }
        c.close();

        return ret;
    
    }
    
    public void updateMayKnowFriendType(String aUserID,int aType)
    {
        String where="user_id=?";
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MayknowFriendsTable.TYPE, aType);
        mSqliteDB.update(MayknowFriendsTable.getTableName(), localContentValues, where, new String[] { String.valueOf(aUserID) });
    }    
    
    /**
     * 添加或者修改好友信息
     * add or modify user info
     * @param aMayKnowFriend
     */
    public void setMayKnowFriendInfo(MayKnowFriend aMayKnowFriend)
    {
        if(aMayKnowFriend!=null)
        {
            ContentValues localContentValues = new ContentValues();
            
            int rowscount;
            
            localContentValues.put(MayknowFriendsTable.USER_NUM, aMayKnowFriend.getBase().getUsernumber());
            localContentValues.put(MayknowFriendsTable.USER_NAME, aMayKnowFriend.getBase().getName());
            localContentValues.put(MayknowFriendsTable.USER_NAME_PINYIN, aMayKnowFriend.getBase().getPinyin());
            localContentValues.put(MayknowFriendsTable.USER_CONTACT_NAME, aMayKnowFriend.getBase().getContact_name());
            localContentValues.put(MayknowFriendsTable.USER_CONTACT_PINYIN, aMayKnowFriend.getBase().getContact_pinyin());
            localContentValues.put(MayknowFriendsTable.USER_REMARK_NAME, aMayKnowFriend.getBase().getRemark_name());
            localContentValues.put(MayknowFriendsTable.USER_REMARK_PINYIN, aMayKnowFriend.getBase().getRemark_pinyin());
            localContentValues.put(MayknowFriendsTable.USER_AVATAR_ID, aMayKnowFriend.getBase().getHead().getPic_id());
            localContentValues.put(MayknowFriendsTable.USER_AVATAR_URL, aMayKnowFriend.getBase().getHead().getPic_url());
            
            localContentValues.put(MayknowFriendsTable.STORE_TOTAL, aMayKnowFriend.getStoretotal());
            localContentValues.put(MayknowFriendsTable.COMMONFRIEND, aMayKnowFriend.getCommonfriend());
            localContentValues.put(MayknowFriendsTable.ISREAD, 0);
            localContentValues.put(MayknowFriendsTable.TYPE, aMayKnowFriend.getType());

            String where="user_id=?";
            rowscount=mSqliteDB.update(MayknowFriendsTable.getTableName(), localContentValues, where,
                    new String[] { String.valueOf(aMayKnowFriend.getBase().getUser_id()) });
          
            if(rowscount<=0)
            {
                localContentValues.put(MayknowFriendsTable.USER_ID, aMayKnowFriend.getBase().getUser_id());
                mSqliteDB.insert(MayknowFriendsTable.getTableName(), null, localContentValues);   
            }
        }
    }
    
    /**
     * add or modify a list of may-know friends in one transaction
     * @param aMayKnowFriends
     */
    public void setMayKnowFriendInfos(MayKnowFriend[] aMayKnowFriends)
    {
        if(aMayKnowFriends!=null && aMayKnowFriends.length>0)
        {
            mSqliteDB.beginTransaction();
            
            for(MayKnowFriend localMayKnowFriend:aMayKnowFriends)
            {
                setMayKnowFriendInfo(localMayKnowFriend);
            }

            mSqliteDB.commitTransaction();
            mSqliteDB.endTransaction();
        }
    }
    
   
    
    private MayKnowFriend parseMayKnowFriend(Cursor c)
    {
        MayKnowFriend ret;
        String userid;
        String user_num;
        String user_name;
        String user_name_pinyin;
        String user_remark_name;
        String user_remark_pinyin;
        int avatar_id;
        String avatar_url;
        int store_total;
        String comment_friend;
        int isread;
        int type;
        
        int index_user_id             =   c.getColumnIndex(MayknowFriendsTable.USER_ID);
        int index_user_num            =   c.getColumnIndex(MayknowFriendsTable.USER_NUM);
        int index_user_name           =   c.getColumnIndex(MayknowFriendsTable.USER_NAME);
        int index_user_name_pinyin    =   c.getColumnIndex(MayknowFriendsTable.USER_NAME_PINYIN);
        
        int index_user_remark_name    =   c.getColumnIndex(MayknowFriendsTable.USER_REMARK_NAME);
        int index_user_remark_pinyin  =   c.getColumnIndex(MayknowFriendsTable.USER_REMARK_PINYIN);
        
        int index_user_avatar_id      =   c.getColumnIndex(MayknowFriendsTable.USER_AVATAR_ID);
        int index_user_avatar_url     =   c.getColumnIndex(MayknowFriendsTable.USER_AVATAR_URL);
        int index_store_total         =   c.getColumnIndex(MayknowFriendsTable.STORE_TOTAL);
        int index_comment_friend      =   c.getColumnIndex(MayknowFriendsTable.COMMONFRIEND);
        int index_isread              =   c.getColumnIndex(MayknowFriendsTable.ISREAD);
        int index_type                =   c.getColumnIndex(MayknowFriendsTable.TYPE);
        
        if(c.isNull(index_user_id))
        {
            userid = null;
        } 
        else
        {
            userid=c.getString(index_user_id);
        }
        
        if(c.isNull(index_user_num))
        {
            user_num = null;
        }
        else
        {
            user_num=c.getString(index_user_num);
        }  
        
        if(c.isNull(index_user_name))
        {
            user_name = null;
        } 
        else
        {
            user_name=c.getString(index_user_name);
        }          
        
        if(c.isNull(index_user_name_pinyin))
        {
            user_name_pinyin = null;
        } 
        else
        {
            user_name_pinyin=c.getString(index_user_name_pinyin);
        }  
        
        if(c.isNull(index_user_remark_name))
        {
            user_remark_name = null;
        } 
        else
        {
            user_remark_name=c.getString(index_user_remark_name);
        }  
        
        if(c.isNull(index_user_remark_pinyin))
        {
            user_remark_pinyin = null;
        } 
        else
        {
            user_remark_pinyin=c.getString(index_user_remark_pinyin);
        }      
        
        if(c.isNull(index_user_avatar_id))
        {
            avatar_id = 0;
        } 
        else
        {
            avatar_id=c.getInt(index_user_avatar_id);
        }   
        
        if(c.isNull(index_user_avatar_url))
        {
            avatar_url = null;
        } 
        else
        {
            avatar_url=c.getString(index_user_avatar_url);
        }          
        
        if(c.isNull(index_store_total))
        {
            store_total = 0;
        } 
        else
        {
            store_total=c.getInt(index_store_total);
        }  
        
        if(c.isNull(index_comment_friend))
        {
            comment_friend = null;
        } 
        else
        {
            comment_friend=c.getString(index_comment_friend);
        }  
        
        if(c.isNull(index_isread))
        {
            isread = 0;
        } 
        else
        {
            isread=c.getInt(index_isread);
        }
        
        if(c.isNull(index_type))
        {
            type = 0;
        } 
        else
        {
            type=c.getInt(index_type);
        }
        
        ret = new MayKnowFriend();
        Pic localPic=new Pic();
        localPic.setPic_id(avatar_id);
        localPic.setPic_url(avatar_url);
        
        UserBase localUserBase = new UserBase();
        localUserBase.setUser_id(userid);
        localUserBase.setUsernumber(user_num);
        localUserBase.setName(user_name);
        localUserBase.setPinyin(user_name_pinyin);
        localUserBase.setRemark_name(user_remark_name);
        localUserBase.setRemark_pinyin(user_remark_pinyin);
        localUserBase.setHead(localPic);
        
        ret.setBase(localUserBase);
        ret.setStoretotal(store_total);
        ret.setCommonfriend(comment_friend);
        ret.setIsread(isread==1 ? true:false);
        ret.setType(type);
        
        return ret;
    }
    
    public MayKnowFriend[] getMayKnowFriends()
    {
        MayKnowFriend[] ret = null;
        
        StringBuilder sql= new StringBuilder();
        sql.append("select * from ").append(MayknowFriendsTable.getTableName()).append(" order by _id desc");
        Cursor c = mSqliteDB.execSql(sql.toString(),null );
        
        if(c.moveToFirst())
        {
            int offset=0;
            ret =new MayKnowFriend[c.getCount()];
            do
            {
                ret[offset++] = parseMayKnowFriend(c);
            }
            while(c.moveToNext());
        }
        c.close();

        return ret;
    }
    
}
