package com.lorrilio.model;

/**
 * A push message as GCM delivers it (JSON in the extra "default").
 */
public class PushMessage {

    public PushPayload data;
}
