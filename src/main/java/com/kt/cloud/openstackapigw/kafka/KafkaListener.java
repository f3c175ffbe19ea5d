/*
 * Receives each message from the Spring Cloud Stream binding named input as a String and logs it
 * at trace level with a [PUB] prefix; it does nothing else with the payload.
 */
package com.kt.cloud.openstackapigw.kafka;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class KafkaListener {
    private static final Logger log = LoggerFactory.getLogger(KafkaListener.class);

    @StreamListener(target="input")
    public void handle(@Payload String event) {
        log.trace("[PUB] " + event);
    }

}
