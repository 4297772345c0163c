/*
 * Relays chat between WebSocket clients and a chatbot over Kafka. A user message gets a timestamp
 * if it lacks one, is echoed to /topic/{senderId}, and a copy tagged with the sender ID is
 * published to chat-messages. Replies consumed from chatbot-replies are pushed to /topic/ plus the
 * reply's own sender ID, so the bot must carry that ID back.
 */
package org.zalvara.server.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.zalvara.server.model.ChatMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
public class MessageService {

    private static final String CHAT_MESSAGES_TOPIC = "chat-messages";
    private static final String CHATBOT_REPLIES_TOPIC = "chatbot-replies";


    @Autowired
    private KafkaTemplate<String, ChatMessage> kafkaTemplate;

    private final SimpMessagingTemplate messagingTemplate;

    public MessageService(SimpMessagingTemplate messagingTemplate) {
        this.messagingTemplate = messagingTemplate;
    }


    public void sendMessageToBot(String senderId, ChatMessage message) throws JsonProcessingException {

        // Set a timestamp if it is not already set (format: HH:mm:ss)
        if (message.getTimestamp() == null || message.getTimestamp().isEmpty()) {
            // Example: a message with an empty timestamp handled at 14:05:09 gets "14:05:09". The
            // date is dropped, so this value alone cannot order messages across days.
            message.setTimestamp(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        }
        // Send the formatted message to the user through websockets
        messagingTemplate.convertAndSend("/topic/" + senderId, message);

        // Copy for the bot, tagged with the sender ID so the reply can be routed back
        ChatMessage messageForBot = new ChatMessage(message.getSender(), message.getContent(), message.getTimestamp());
        // Only the bot's copy carries the ID, and handleChatbotReply routes replies by it.
        messageForBot.setSenderId(senderId);

        // The result of send is not checked, and the user has already received the echo by this
        // point.
        kafkaTemplate.send(CHAT_MESSAGES_TOPIC, messageForBot);

    }


    @KafkaListener(topics = CHATBOT_REPLIES_TOPIC, groupId = "server-group")
    public void handleChatbotReply(ChatMessage botReply) {

        // Any exception is logged rather than rethrown, so it does not propagate to the Kafka
        // listener container.
        try {
            if (botReply == null) {
                System.err.println("Received null message from chatbot-replies topic");
                return;
            }

            String senderId = botReply.getSenderId();
            // Replies without a sender ID have no destination and are dropped without a log line.
            if (senderId != null) {
                messagingTemplate.convertAndSend("/topic/" + senderId, botReply);
            }

        } catch (Exception e) {
            System.err.println("Could not forward chatbot reply: " + e);
        }
    }
}
