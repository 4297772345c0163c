/*
 * Receives chat messages from WebSocket clients on the destination mapped to /chat/{senderId}. It
 * records the sender ID in the WebSocket session attributes, then hands the message to
 * MessageService, which echoes it to the sender and passes it on to the bot.
 */
package org.zalvara.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.zalvara.server.model.ChatMessage;
import org.zalvara.server.service.MessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.DestinationVariable;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class MessageController {

    @Autowired
    private MessageService messageService;


    @MessageMapping("/chat/{senderId}")
    public void sendMessage(@DestinationVariable String senderId, @Payload ChatMessage message, SimpMessageHeaderAccessor headerAccessor) throws JsonProcessingException {
        // The session attribute map can be absent, so the ID is stored only when both the accessor
        // and the map exist. A later message on the same session overwrites the stored value with
        // its own path ID.
        if (headerAccessor != null && headerAccessor.getSessionAttributes() != null) {
            headerAccessor.getSessionAttributes().put("senderId", senderId);
        }
        // Forwarding happens whether or not the ID could be stored in the session.
        messageService.sendMessageToBot(senderId, message);
    }
}
