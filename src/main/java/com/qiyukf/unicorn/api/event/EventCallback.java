/*
 * Lets an event handler report either success with the event or that it intercepted the event.
 */
package com.qiyukf.unicorn.api.event;

/**
 * 事件处理结果回调，由宿主程序传入
 */
public interface EventCallback<T> {

    void onProcessEventSuccess(T event);

    void onInterceptEvent();
}
