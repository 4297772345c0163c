/*
 * Boots the Spring application and configures STOMP over WebSocket: clients connect at /ws, send
 * to /app destinations and subscribe to /topic destinations.
 */
package org.zalvara.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.*;

@SpringBootApplication
@EnableWebSocketMessageBroker
public class ServerApplication implements WebSocketMessageBrokerConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(ServerApplication.class, args);
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // The in-memory broker keeps subscriptions and messages only inside this process.
        registry.enableSimpleBroker("/topic");
        // Frames sent to /app/... are routed to message-handling methods rather than straight to
        // the broker.
        registry.setApplicationDestinationPrefixes("/app");
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws").setAllowedOriginPatterns("*");
    }
}
