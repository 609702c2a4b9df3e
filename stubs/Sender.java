/*
 * Stand-in for the system that sends requests to this service. It sends one request, a command
 * bean name and a JSON request file, to the request queue with a reply-to and a correlation id,
 * then prints the reply. The broker and queue are read from conf/properties/box-connector-rabbitmq.properties.
 *
 * Usage: Sender <command> <request.json>
 */

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class Sender {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader reader = new FileReader("conf/properties/box-connector-rabbitmq.properties")) {
            settings.load(reader);
        }
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(settings.getProperty("spring.rabbitmq.host"));
        factory.setPort(Integer.parseInt(settings.getProperty("spring.rabbitmq.port")));
        factory.setUsername(settings.getProperty("spring.rabbitmq.username"));
        factory.setPassword(settings.getProperty("spring.rabbitmq.password"));
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            String replyQueue = channel.queueDeclare().getQueue();
            String correlationId = UUID.randomUUID().toString();
            BlockingQueue<String> replies = new ArrayBlockingQueue<>(1);
            channel.basicConsume(replyQueue, true, (tag, delivery) -> {
                if (correlationId.equals(delivery.getProperties().getCorrelationId())) {
                    replies.offer(new String(delivery.getBody(), StandardCharsets.UTF_8));
                }
            }, tag -> { });
            AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder()
                    .contentType("application/json")
                    .correlationId(correlationId)
                    .replyTo(replyQueue)
                    .headers(Map.of("command", args[0]))
                    .build();
            channel.basicPublish("", settings.getProperty("box.connector.rabbitmq.queue"), properties,
                    Files.readAllBytes(Path.of(args[1])));
            String reply = replies.poll(60, TimeUnit.SECONDS);
            System.out.println(reply != null ? reply : "No reply within 60 seconds");
        }
    }
}
