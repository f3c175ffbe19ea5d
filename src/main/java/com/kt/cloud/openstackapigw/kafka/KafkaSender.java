/*
 * Publishes any object to the Spring Cloud Stream Processor output channel. For example, a
 * VolumePlaced payload gets type header VolumePlaced, the value GatewayTestSupport.awaitEvent
 * filters on.
 */
package com.kt.cloud.openstackapigw.kafka;

import org.springframework.cloud.stream.messaging.Processor;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

/**
 * 이벤트를 output 채널로 JSON 발행합니다. header "type" 은 이벤트 클래스 이름입니다.
 */
@Component
public class KafkaSender {

    private final Processor processor;

    public void pub(Object event) {
        processor.output().send(MessageBuilder.withPayload(event)
                .setHeader("type", event.getClass().getSimpleName())
                .build());
    }

    public KafkaSender(final Processor processor) {
        this.processor = processor;
    }
}
