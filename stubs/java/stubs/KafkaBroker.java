/*
 * Launcher of a real Kafka broker for the gateway's Spring Cloud Stream binder: spring-kafka-test's
 * EmbeddedKafkaBroker (Kafka with its ZooKeeper, from Maven Central) on localhost:9092, or the port given
 * as the first argument. It runs until the process is stopped.
 */
package stubs;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

public class KafkaBroker {

    public static void main(String[] args) throws Exception {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9092;
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1).kafkaPorts(port);
        broker.afterPropertiesSet();
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        System.out.println("Kafka broker listening on " + broker.getBrokersAsString());
        Thread.currentThread().join();
    }
}
