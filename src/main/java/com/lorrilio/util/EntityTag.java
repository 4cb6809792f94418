package com.lorrilio.util;

/**
 * The tag of a download button: the entity it downloads, its parent list, its owner and name.
 */
public class EntityTag {

    public long entityId;
    public long parentId;
    public long ownerId;
    public String entityName;
}
