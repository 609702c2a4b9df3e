/*
 * Turns each queue message into one call of a command bean and turns its result or exception into
 * a JSON reply. handle looks the bean up by the header value, resolves the request class from the
 * bean's type arguments, reads the body into it with the boxJacksonMapper bean and runs perform.
 * Both catch branches build their answer through failure. The same QUEUE expression declares the
 * queue and names the listener's queue, so one property moves both.
 */
package org.dalvavo.connector.core.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dalvavo.api.connector.AbstractConnectorResponse;
import org.dalvavo.base.ws.ResponseStatus;
import org.dalvavo.connector.core.base.commands.AbstractCommandExecutor;
import org.dalvavo.connector.core.base.exception.ConnectorErrorCode;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.ResolvableType;

/**
 * Takes requests from the queue named by box.connector.rabbitmq.queue. The "command" header names
 * the command bean, the body is its request as JSON, and the response goes back as JSON to the
 * message's reply-to with its correlation id. Every request is answered, a failure with status
 * FAILURE.
 */
@Configuration
public class RabbitConfig {

    private static final Log log = LogFactory.getLog(RabbitConfig.class);

    public static final String COMMAND_HEADER = "command";

    /**
     * Falls back to box-connector when the property is unset; QueueTest sets box-connector-test
     * instead.
     */
    private static final String QUEUE = "${box.connector.rabbitmq.queue:box-connector}";

    @Autowired
    private ApplicationContext context;

    @Autowired
    @Qualifier("boxJacksonMapper")
    private ObjectMapper boxJacksonMapper;

    @Bean
    public Queue requestQueue(@Value(QUEUE) String name) {
        return new Queue(name);
    }

    @RabbitListener(queues = QUEUE)
    public Message handle(Message request) throws JsonProcessingException {
        String command = request.getMessageProperties().getHeader(COMMAND_HEADER);
        AbstractConnectorResponse response;
        try {
            // An unknown name throws a lookup exception whose message names the bean, which
            // RabbitConfigTest checks for "noSuchCommand".
            AbstractCommandExecutor executor = context.getBean(command, AbstractCommandExecutor.class);
            // Index 0 is the Request argument as the executor subclass binds it, e.g. a subclass
            // of AbstractCommandExecutor<UserConnectorObject,
            // SaveUserProvisioningConnectorResponse> gives UserConnectorObject; the subclass must
            // fix that argument to a concrete class.
            Class<?> requestType = ResolvableType.forClass(AbstractCommandExecutor.class, executor.getClass()).resolveGeneric(0);
            // A body that is not JSON throws here before perform runs, and the cast requires each
            // executor's Response to extend AbstractConnectorResponse.
            response = (AbstractConnectorResponse) executor.perform(boxJacksonMapper.readValue(request.getBody(), requestType));
        } catch (ConnectorException e) {
            log.error(String.format("Command %s failed", command), e);
            // The error code comes from the executor, and the message is the cause's message that
            // ConnectorException copies.
            response = failure(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            log.error(String.format("Command %s failed", command), e);
            // Any other failure, including a bad lookup or unreadable body, gets no error code and
            // only the exception's message.
            response = failure(null, e.getMessage());
        }
        return MessageBuilder.withBody(boxJacksonMapper.writeValueAsBytes(response))
                .setContentType(MessageProperties.CONTENT_TYPE_JSON)
                .build();
    }

    private AbstractConnectorResponse failure(ConnectorErrorCode errorCode, String message) {
        // An empty anonymous subclass, needed because the class is abstract; it is serialized as
        // just status, errorCode and errorMessage.
        AbstractConnectorResponse response = new AbstractConnectorResponse() {};
        response.setStatus(ResponseStatus.FAILURE);
        response.setErrorCode(errorCode);
        response.setErrorMessage(message);
        return response;
    }
}
