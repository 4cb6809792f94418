package com.lorrilio.data;

import com.lorrilio.model.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * The comments on an album or playlist, with the users who wrote them keyed by server id.
 */
public class CommentsData {

    List<Comment> comments;

    Map<Long, UserInfo> users;

    public List<Comment> getComments() {
        return comments;
    }

    public Map<Long, UserInfo> getUsers() {
        return users;
    }
}
