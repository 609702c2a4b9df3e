package org.dalvavo.spring.property;

import org.springframework.core.io.support.DefaultPropertySourceFactory;

/**
 * Loads the .properties files named by @PropertySource. A missing file raises
 * FileNotFoundException, which ignoreResourceNotFound turns into a skip.
 */
public class DalvavoPropertySourceFactory extends DefaultPropertySourceFactory {
}
