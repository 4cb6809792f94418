/*
 * Concrete music service whose notifications open PlayerActivity when tapped.
 */
package com.lorrilio.service;

import com.lorrilio.activity.PlayerActivity;

public class DMusicService extends BaseMusicService {
	@Override
	protected final Class getNotificationTarget() {
		return PlayerActivity.class;
	}
}
