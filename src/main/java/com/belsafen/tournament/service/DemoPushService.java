package com.belsafen.tournament.service;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService 实现个推消息推送服务
 */
public class DemoPushService extends PushService{
}
