/*
 * Starts the server on a random port beside an embedded Kafka broker and drives it through a real
 * STOMP client. A message sent to /app/chat/u1 must be echoed on /topic/u1 with a
 * digits-and-colons timestamp and must land on chat-messages with sender id u1. Of the two bot
 * replies then put on chatbot-replies, only the one for u1 may arrive.
 */
package org.zalvara.server;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.*;
import org.junit.jupiter.api.Test;
import org.zalvara.server.model.ChatMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.*;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * Earliest offset reset lets the consumer created later read records that were written before it
 * subscribed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.kafka.consumer.auto-offset-reset=earliest")
@EmbeddedKafka(partitions = 1, topics = {"chat-messages", "chatbot-replies"}, bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class ServerApplicationTests {

    @LocalServerPort
    int port;
    @Autowired
    ConsumerFactory<String, ChatMessage> consumerFactory;
    @Autowired
    KafkaTemplate<String, ChatMessage> kafkaTemplate;

    @Test
    void chatsWithTheBotThroughKafka() throws Exception {
        BlockingQueue<ChatMessage> received = new LinkedBlockingQueue<>();
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        client.setMessageConverter(new MappingJackson2MessageConverter());
        StompSession session = client.connectAsync("ws://localhost:" + port + "/ws", new StompSessionHandlerAdapter() {}).get(10, SECONDS);
        session.subscribe("/topic/u1", new StompSessionHandlerAdapter() {
            public Type getPayloadType(StompHeaders headers) { return ChatMessage.class; }
            public void handleFrame(StompHeaders headers, Object payload) { received.add((ChatMessage) payload); }
        });
        // Gives the SUBSCRIBE frame time to register, or the echo could be sent before the
        // subscription exists.
        Thread.sleep(500);
        session.send("/app/chat/u1", new ChatMessage("ann", "hi", ""));

        // poll returns null after ten seconds with no message, which makes the next line throw and
        // fail the test.
        ChatMessage echo = received.poll(10, SECONDS);
        assertTrue(echo.getTimestamp().matches("\\d\\d:\\d\\d:\\d\\d"));
        var consumer = consumerFactory.createConsumer("test", null);
        consumer.subscribe(List.of("chat-messages"));
        assertEquals("u1", KafkaTestUtils.getSingleRecord(consumer, "chat-messages").value().getSenderId());

        // This reply has no sender id. It precedes hello in the single partition, so the next
        // assertion fails if it reaches /topic/u1.
        kafkaTemplate.send("chatbot-replies", new ChatMessage("bot", "lost", null));
        ChatMessage reply = new ChatMessage("bot", "hello", null);
        reply.setSenderId("u1");
        kafkaTemplate.send("chatbot-replies", reply);
        assertEquals("hello", received.poll(10, SECONDS).getContent());
    }
}
