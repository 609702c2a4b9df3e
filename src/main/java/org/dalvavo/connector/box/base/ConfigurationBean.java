/*
 * Lombok-generated equals compares both fields, which ConnectionFactory uses to detect a
 * configuration change.
 */
package org.dalvavo.connector.box.base;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ConfigurationBean {
    private String managedSystemId;
    private String configPath;
}
