/*
 * Mutable bean for one chat message, used as the payload of STOMP frames and Kafka records.
 */
package org.zalvara.server.model;

public class ChatMessage {

    private String sender;
    private String content;
    /**
     * Kept as text; the test expects an echoed message to carry colon-separated two-digit groups
     * such as 12:34:56.
     */
    private String timestamp;
    private String senderId;

    /**
     * Needed so JSON converters can create an instance before filling its fields through the
     * setters.
     */
    public ChatMessage() {}

    /**
     * Leaves senderId null until setSenderId is called.
     */
    public ChatMessage(String sender, String content, String timestamp) {
        this.sender = sender;
        this.content = content;
        this.timestamp = timestamp;
    }

    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
}
