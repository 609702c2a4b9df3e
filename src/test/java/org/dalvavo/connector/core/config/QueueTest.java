package org.dalvavo.connector.core.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.dalvavo.config.Application;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Starts the service's own context against the RabbitMQ on this machine and sends requests
 * through its queue, as the sending system does. A queue of its own keeps a running service from
 * taking the tests' requests.
 */
@SpringBootTest(classes = Application.class, properties = {"confpath=.",
        "box.connector.rabbitmq.queue=box-connector-test", "spring.rabbitmq.template.reply-timeout=60000"})
public abstract class QueueTest {

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Value("${box.connector.rabbitmq.queue}")
    private String queue;

    private final ObjectMapper mapper = new ObjectMapper();

    protected JsonNode send(String command, String json) throws Exception {
        Message request = MessageBuilder.withBody(json.getBytes(StandardCharsets.UTF_8))
                .setHeader(RabbitConfig.COMMAND_HEADER, command).build();
        return mapper.readTree(rabbitTemplate.sendAndReceive(queue, request).getBody());
    }
}
