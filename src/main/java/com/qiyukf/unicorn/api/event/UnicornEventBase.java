package com.qiyukf.unicorn.api.event;

import android.content.Context;

/**
 * 宿主程序分发的事件处理接口
 */
public interface UnicornEventBase<T> {

    /**
     * The result is reported through callback rather than returned.
     */
    void onEvent(T event, Context context, EventCallback<T> callback);

    /**
     * Returns true when the app has handled the denial itself.
     */
    boolean onDenyEvent(Context context, T event);
}
