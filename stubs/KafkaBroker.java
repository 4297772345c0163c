// Local stand-in for a Kafka broker: spring-kafka-test's embedded broker on localhost:9092, for running the server by hand.
import org.springframework.kafka.test.EmbeddedKafkaZKBroker;

class KafkaBroker {
    public static void main(String[] args) throws Exception {
        new EmbeddedKafkaZKBroker(1).kafkaPorts(9092).afterPropertiesSet();
        Thread.currentThread().join();
    }
}
