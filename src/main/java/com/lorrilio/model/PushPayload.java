package com.lorrilio.model;

/**
 * What a push message asks for: an action (com.lorrilio.action.*), the entity's server id, the
 * notification's header and message, and the app version it is meant for.
 */
public class PushPayload {

    public String action;
    public long serverId;
    public String header;
    public String message;
    public String versionName;
}
