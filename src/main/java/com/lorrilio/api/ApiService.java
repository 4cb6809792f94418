package com.lorrilio.api;

import com.lorrilio.data.CommentsData;
import com.lorrilio.j.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The comments of the /v2/ API: {entityType}/{id}/comments lists an album's or playlist's
 * comments (GET) and takes a new one (POST user_id, comment).
 */
public final class ApiService {

    private ApiService() {
    }

    public static ApiResponse<CommentsData> getComments(String entityType, long entityId) {
        return ApiClient.get(entityType + "/" + entityId + "/comments", CommentsData.class);
    }

    public static ApiResponse<Void> postComment(String entityType, long entityId, long userId,
            String comment) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("user_id", String.valueOf(userId));
        form.put("comment", comment);
        return ApiClient.post(entityType + "/" + entityId + "/comments", form, null);
    }
}
