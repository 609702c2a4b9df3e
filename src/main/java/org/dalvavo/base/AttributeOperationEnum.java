/*
 * Whether a value is added or removed, as in granting or revoking a folder collaboration.
 */
package org.dalvavo.base;

public enum AttributeOperationEnum {
    ADD,
    DELETE
}
