/*
 * Builds and caches a Box app-enterprise connection from a JSON config file whose path comes from
 * the request's CONFIG_PATH attribute. The cached connection and the ConfigurationBean it was
 * built from are held in ThreadLocals whose initial-value supplier returns one shared instance, so
 * every thread sees the same connection. A request with a different managed system id or path
 * rebuilds both under the lock.
 */
package org.dalvavo.connector.box.base;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxConfig;
import com.box.sdk.BoxDeveloperEditionAPIConnection;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.dalvavo.api.connector.model.ConnectorObjectMetaData;
import org.dalvavo.connector.core.base.exception.ConnectorErrorCode;
import org.dalvavo.connector.core.base.exception.ConnectorException;
import org.dalvavo.connector.core.base.utils.AttributeUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ConnectionFactory {
    private static Logger log = LoggerFactory.getLogger(ConnectionFactory.class);

    private ConnectionFactory() {
        throw new IllegalStateException("Utility class");

    }

    /**
     * Guards the replacement of both ThreadLocals together, and the read of the connection.
     */
    private final static Object lock = new Object();

    /**
     * Both stay null until the first successful getConnection and are replaced together, never one
     * without the other.
     */
    private static ThreadLocal<BoxAPIConnection> connections = null;
    private static ThreadLocal<ConfigurationBean> configurationBeans = null ;

    private static final String CONFIG_PATH = "CONFIG_PATH";

    public static BoxAPIConnection getConnection(ConnectorObjectMetaData request) throws ConnectorException
    {
        String path = AttributeUtil.getAttrVal(request.getAttributes(), CONFIG_PATH);
        if(!StringUtils.hasText(path)) {
            throw new ConnectorException(ConnectorErrorCode.INVALID_CONFIGURATION, new Exception("Config path is empty!"));
        }
        if(log.isDebugEnabled()){
            log.debug("Config path: {}", path);
        }
        ConfigurationBean bean = new ConfigurationBean(request.getManagedSystemId(), path);
        synchronized (lock) {
            // Equality over both bean fields decides reuse. A change of either the managed system
            // id or the config path reads the file again, while an equal bean returns the cached
            // connection.
            if (configurationBeans == null || !configurationBeans.get().equals(bean)) {
                try (Reader reader = new FileReader(bean.getConfigPath())) {
                    BoxConfig boxConfig = BoxConfig.readFrom(reader);
                    BoxDeveloperEditionAPIConnection connection = BoxDeveloperEditionAPIConnection.getAppEnterpriseConnection(boxConfig);
                    connections = ThreadLocal.withInitial(() -> connection);
                    configurationBeans = ThreadLocal.withInitial(() -> bean);
                } catch(FileNotFoundException ex) {
                    log.error("Cannot find file", ex);
                    throw new ConnectorException(ConnectorErrorCode.INVALID_CONFIGURATION, ex);
                }
                catch(IOException ex) {
                    log.error("Cannot read the file", ex);
                    throw new ConnectorException(ConnectorErrorCode.INVALID_CONFIGURATION, ex);
                }
            }
            return connections.get();
        }
    }

    public static void unload() {
        if(connections!=null) {
            // remove clears only the calling thread's slot, and a later get runs the supplier
            // again and returns the same shared instance.
            connections.remove();
        }
        if(configurationBeans!=null) {
            configurationBeans.remove();
        }
    }
}
