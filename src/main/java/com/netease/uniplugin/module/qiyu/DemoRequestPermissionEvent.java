/*
 * Passes permission-request events from the customer-service SDK to a uni-app JS callback and lets
 * the app report the outcome back. onEvent drops events whose Activity is finishing, turns the
 * requested permissions into readable labels, remembers the entry and SDK callback, sends
 * scenesType and permissionList as JSON to the script, and can finish the page. The app later
 * calls onProcessEventSuccess or onInterceptEvent, which act on what the most recent onEvent
 * stored. onDenyEvent sends onDenyEvent true with the permission labels instead.
 */
package com.netease.uniplugin.module.qiyu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 申请权限示例代码，客户可以利用EventCallback回调，监听事件处理结果
 */
public class DemoRequestPermissionEvent implements UnicornEventBase<RequestPermissionEventEntry> {

    private Context mApplicationContext;

    private RequestPermissionEventEntry mRequestPermissionEventEntry;

    private EventCallback<RequestPermissionEventEntry> mEventCallback;

    private UniJSCallback mUniJSCallback;

    /**
     * Read on each onEvent, so setFinishPage affects only events that arrive afterwards.
     */
    private boolean mFinishPage;

    private Map<String, String> permissionNameMap;


    /**
     * The label map is built per instance. Both storage permissions share one label and the three
     * READ_MEDIA permissions share another, and transToPermissionStr folds each shared label into
     * a single entry.
     */
    public DemoRequestPermissionEvent(Context mApplicationContext,boolean mFinishPage,UniJSCallback mUniJSCallback) {
        permissionNameMap = new HashMap<String, String>();
        this.mApplicationContext = mApplicationContext;
        this.mUniJSCallback = mUniJSCallback;
        this.mFinishPage = mFinishPage;
        permissionNameMap.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        permissionNameMap.put(Manifest.permission.CAMERA, "相机");
        permissionNameMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        permissionNameMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        permissionNameMap.put(Manifest.permission.READ_MEDIA_AUDIO, "多媒体文件");
        permissionNameMap.put(Manifest.permission.READ_MEDIA_IMAGES, "多媒体文件");
        permissionNameMap.put(Manifest.permission.READ_MEDIA_VIDEO, "多媒体文件");
        permissionNameMap.put(Manifest.permission.POST_NOTIFICATIONS, "通知栏权限");
    }

    /**
     * Returns an empty string for a null or empty list, or when none of the permissions has a
     * label. Labels are gathered in a HashSet, so duplicates collapse and HashSet fixes no order.
     * For example, [RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] gives 麦克风 and 存储
     * joined by 、, in either order.
     */
    private String transToPermissionStr(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        HashSet<String> permissionSet = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(permissionNameMap.get(list.get(i)))) {
                permissionSet.add(permissionNameMap.get(list.get(i)));
            }
        }
        if (permissionSet.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String item : permissionSet) {
            sb.append(item).append("、");
        }
        // Drops the trailing 、 left after the last label; the separator is a single char, so one
        // deletion removes it.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    @Override
    public void onEvent(RequestPermissionEventEntry entry, Context context, EventCallback<RequestPermissionEventEntry> eventCallback) {
        // Only one layer of ContextWrapper is unwrapped. A finishing Activity wrapped more deeply,
        // or any context that is not an Activity, still passes through.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else if (context instanceof ContextWrapper) {
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                if (((Activity) ((ContextWrapper) context).getBaseContext()).isFinishing()) {
                    return;
                }
            }
        }



        int scenesType = entry.getScenesType();
        String permissionList = transToPermissionStr(entry.getPermissionList());
        // These are stored before the script is called, so onProcessEventSuccess and
        // onInterceptEvent act on this event; a newer onEvent replaces both.
        mEventCallback = eventCallback;
        mRequestPermissionEventEntry = entry;
        if(mUniJSCallback != null){
            JSONObject jb = new JSONObject();
            jb.put("scenesType",scenesType);
            jb.put("permissionList",permissionList);
            // invokeAndKeepAlive keeps the JS callback usable, so the same callback also serves
            // later events and onDenyEvent.
            mUniJSCallback.invokeAndKeepAlive(jb.toString());
        }
        // Closing the page uses the same one-layer unwrap as the check above and happens after the
        // script has been notified.
        if (mFinishPage == true) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            } else if (context instanceof ContextWrapper) {
                if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                    ((Activity) ((ContextWrapper) context).getBaseContext()).finish();
                }
            }
        }

    }

    /**
     * 申请权限成功后通知SDK处理对应逻辑
     */
    public void onProcessEventSuccess() {
        // Does nothing until onEvent has stored both an entry and a callback.
        if (mEventCallback != null && mRequestPermissionEventEntry != null) {
            mEventCallback.onProcessEventSuccess(mRequestPermissionEventEntry);
        }
    }

    /**
     * 通知SDK应用已拦截该事件
     */
    public void onInterceptEvent() {
        // Unlike onProcessEventSuccess, this needs only the stored callback, not the entry.
        if (mEventCallback != null) {
            mEventCallback.onInterceptEvent();
        }
    }

    /**
     * 应用通知用户权限不够
     */
    @Override
    public boolean onDenyEvent(Context context, RequestPermissionEventEntry requestPermissionEventEntry) {
        // Uses the entry passed in, not the stored one. Returns true in every case, whether or not
        // a JS callback is set.
        String permissionList = transToPermissionStr(requestPermissionEventEntry.getPermissionList());
        if(mUniJSCallback != null){
            JSONObject jb = new JSONObject();
            jb.put("onDenyEvent",true);
            jb.put("permissionList",permissionList);
            mUniJSCallback.invokeAndKeepAlive(jb.toString());
        }
        return true;
    }

    public void setFinishPage(boolean mFinishPage) {
        this.mFinishPage = mFinishPage;
    }
}
