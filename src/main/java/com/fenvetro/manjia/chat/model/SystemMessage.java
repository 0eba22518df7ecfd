/*
 * Keeps system notifications in the system_message table through ActiveAndroid, one row per
 * message, tagged with the logged-in user's JID, a read status and a msgType. Instances are filled
 * by the constructor or setters and written with save(). The static methods query the same table,
 * and every per-user query matches on login_user_jid. Paging works by row id: newer rows sit above
 * a known id and older rows below it.
 */
package com.fenvetro.manjia.chat.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.fenvetro.manjia.util.GsonUtils;

import java.util.Date;
import java.util.List;

@Table(name = "system_message")
public class SystemMessage extends Model {

    public static final int UN_READ = 0;
    public static final int READ = 1;

    public static final int MESSAGE_TYPE_TEXT = 1;//消息类型
    public static final int MESSAGE_TYPE_IMAGE = 2;

    @Column(name = "login_user_id")
    private String loginUserId;

    @Column(name = "login_user_jid")
    private String loginUserJid;

    @Column(index = true, name = "type")
    private int type;

    /**
     * Holds UN_READ or READ. New rows start as UN_READ until updateMessageStates or
     * updateMessageToRead changes them.
     */
    @Column(name = "readStatus")
    private int readStatus = UN_READ;

    @Column(index = true, name = "title")
    private String title;

    @Column(name = "content")
    private String content;

    @Column(name = "timeStamp")
    private Date timeStamp;

    @Column(name = "msgType")
    private int msgType;

    public SystemMessage() {
        super();
    }

    /**
     * This constructor leaves loginUserJid unset, so call setLoginUserJid before save() or the row
     * will not appear in the per-user queries.
     */
    public SystemMessage(String title, String content, int msgType, Date timeStamp, int readStatus) {
        this.title = title;
        this.content = content;
        this.timeStamp = timeStamp;
        this.readStatus = readStatus;
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Parses the JSON stored in content into a MessageBody on every call; getMessageType repeats
     * the same parse to read the type from its params.
     */
    public String getMessageBody() {
        MessageBody messageBody = GsonUtils.fromJson(getContent(), MessageBody.class);
        return messageBody.getMessageBody();
    }


    public int getMessageType() {
        MessageBody messageBody = GsonUtils.fromJson(getContent(), MessageBody.class);
        return messageBody.getParams().getMessageType();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public static SystemMessage getSystemMessageById(long messageId) {
        return new Select().from(SystemMessage.class).where("id = ? ", messageId).executeSingle();
    }


    protected static List<SystemMessage> getAllMessages() {
        return new Select()
                .from(SystemMessage.class)
                .orderBy(" id desc")
                .execute();
    }


    /**
     * Counts this user's rows still marked UN_READ without loading them.
     */
    public static int getUnreadMessageCount(String loginJid) {
        return new Select().from(SystemMessage.class).where("login_user_jid = ? and readStatus = ?", loginJid, UN_READ).count();
    }

    /**
     * Loads the row by id, changes only its readStatus and writes it back.
     */
    public static void updateMessageStates(long messageId, int readStatus) {
        SystemMessage systemMessage = new Select().from(SystemMessage.class).where("id = ? ", messageId).executeSingle();
        systemMessage.setReadStatus(readStatus);
        systemMessage.save();
    }

    /**
     * Marks every stored message of this user as READ, saving each row separately.
     */
    public static void updateMessageToRead(String loginJid,String messageType) {
        List<SystemMessage> systemMessageList = new Select().from(SystemMessage.class).where("login_user_jid = ?", loginJid).execute();
        if(systemMessageList != null && systemMessageList.size() > 0) {
            for(int i = 0 ;i < systemMessageList.size();i++) {
                SystemMessage systemMessage = systemMessageList.get(i);
                systemMessage.setReadStatus(READ);
                systemMessage.save();
            }
        }
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getLoginUserJid() {
        return loginUserJid;
    }

    public void setLoginUserJid(String loginUserJid) {
        this.loginUserJid = loginUserJid;
    }

    /**
     * Returns up to count rows of this msgType above lastMessageId, newest first; for ids 1 to 10,
     * lastMessageId 4 and count 3, this gives 10, 9, 8. A null lastMessageId drops the id bound
     * and a null count drops the limit.
     */
    public static List<SystemMessage> getNewestSystemMessages(String loginUserJid, Long lastMessageId, int messageType, Integer count) {
        From from = new Select().from(SystemMessage.class);
        if (lastMessageId != null) {
            from = from.where("id > ?", lastMessageId);
        }

        from = from.and("login_user_jid = ?", loginUserJid);
        from = from.and("msgType = ?", messageType).orderBy("id desc");
        if (count != null) {
            from = from.limit(count);
        }

        return from.execute();
    }


    /**
     * Pages backwards below lastMessageId, newest first; with ids 1 to 10, lastMessageId 8 and
     * count 3 the result is 7, 6, 5, and passing 5 next yields 4, 3, 2.
     */
    public static List<SystemMessage> getOldSystemMessages(String loginUserJid, Long lastMessageId, int messageType, int count) {
        From from = new Select().from(SystemMessage.class);
        if (lastMessageId != null) {
            from = from.where("id < ?", lastMessageId);
        }
        from = from.and("login_user_jid = ?", loginUserJid);
        return from.and("msgType = ?", messageType).orderBy("id desc").limit(count).execute();
    }

    //删除消息
    public static void deleteSystemMessageById(Long messageId) {


        // The delete commits only because the transaction is marked successful before it ends.
        ActiveAndroid.beginTransaction();
        new Delete().from(SystemMessage.class).where("id = ? ", messageId).execute();
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

}
