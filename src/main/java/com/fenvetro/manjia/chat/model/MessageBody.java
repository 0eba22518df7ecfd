/*
 * Plain data holder for the JSON carried in a chat message's body; its field names are the JSON
 * keys, and it has no logic of its own. ChatMessage stores it serialized and rebuilds it on each
 * read. ChatActivity fills the sender fields when composing, and the message list decides how to
 * draw a row from messageType. The nested Params class groups extra values that only some message
 * types carry; it has getters only, so its values come from parsed JSON.
 */
package com.fenvetro.manjia.chat.model;

/**
 * 聊天消息体，XMPP消息body中的JSON（字段名即JSON的key）。
 * messageType: 1 文本, 2 图片, 3 语音, 14 账号失效, 15 自动回复, 23 聊天结束。
 * 图片和语音的messageBody为文件URL。
 */
public class MessageBody {

    /**
     * Controls rendering in ChatActivity's list: 2 draws a picture, 3 a tap-to-play voice entry,
     * and any other value is shown as text.
     */
    private int messageType;
    /**
     * Free text for text messages; for uploaded pictures and voice, ChatMessage.getMessage
     * replaces it with a file URL before sending.
     */
    private String messageBody;
    /**
     * Set from the chat screen's business type on every outgoing message.
     */
    private int businessType;
    private String fromUserId;
    private String fromUserName;
    private String fromUserImage;
    private String fromUserType;
    private String fromUserTypeImage;
    // 业务参数（账号失效的电话号码、自动回复的发送方等），可为null
    private Params params;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserImage() {
        return fromUserImage;
    }

    public void setFromUserImage(String fromUserImage) {
        this.fromUserImage = fromUserImage;
    }

    public String getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }

    public String getFromUserTypeImage() {
        return fromUserTypeImage;
    }

    public void setFromUserTypeImage(String fromUserTypeImage) {
        this.fromUserTypeImage = fromUserTypeImage;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * 业务参数。
     */
    public static class Params {
        /**
         * Several names repeat the outer fields, but these sit under the params key and are read
         * separately from the outer ones.
         */
        private int messageType;
        private String telNo;
        private String fromUserJid;
        private String fromUserName;
        private String fromUserImage;
        private int businessType;
        private String userType;
        private String fromUserTypeImage;
        private String fromUserId;

        public int getMessageType() {
            return messageType;
        }

        public String getTelNo() {
            return telNo;
        }

        public String getFromUserJid() {
            return fromUserJid;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getFromUserImage() {
            return fromUserImage;
        }

        public int getBusinessType() {
            return businessType;
        }

        public String getUserType() {
            return userType;
        }

        public String getFromUserTypeImage() {
            return fromUserTypeImage;
        }

        public String getFromUserId() {
            return fromUserId;
        }
    }
}
