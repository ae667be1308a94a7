/*
 * Tests DemoRequestPermissionEvent, which sends permission requests to JavaScript as JSON and
 * relays the SDK's success and intercept calls. Each event carries a scenes type and a permission
 * list, and the list is turned into readable labels joined by "、", with repeated labels dropped
 * and unknown permissions left out. The event finishes the page it was given, even through a
 * ContextWrapper, unless finishing is turned off. It keeps the EventCallback from the last
 * onEvent, so onProcessEventSuccess and onInterceptEvent reach the SDK only after an event has
 * arrived.
 */
package com.netease.uniplugin.module.qiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoRequestPermissionEventTest {

    /**
     * Each JSON string the event sends to the JavaScript callback, oldest first.
     */
    private final List<String> js = new ArrayList<>();

    /**
     * Each call that reaches the SDK-side EventCallback, as readable text.
     */
    private final List<String> sdk = new ArrayList<>();

    /**
     * Built with page finishing turned on; its JavaScript callback appends the sent data to js.
     */
    private final DemoRequestPermissionEvent event =
            new DemoRequestPermissionEvent(RuntimeEnvironment.getApplication(), true, data -> js.add((String) data));

    private final EventCallback<RequestPermissionEventEntry> callback = new EventCallback<RequestPermissionEventEntry>() {
        @Override
        public void onProcessEventSuccess(RequestPermissionEventEntry entry) {
            sdk.add("success " + entry.getScenesType());
        }

        @Override
        public void onInterceptEvent() {
            sdk.add("intercept");
        }
    };

    /**
     * Builds a request entry with the given scenes type and permissions; no permissions gives an
     * empty list.
     */
    private static RequestPermissionEventEntry entry(int scenesType, String... permissions) {
        RequestPermissionEventEntry entry = new RequestPermissionEventEntry();
        entry.setScenesType(scenesType);
        entry.setPermissionList(Arrays.asList(permissions));
        return entry;
    }

    /**
     * setup() runs the activity through its start-up steps, so isFinishing() reflects only what
     * the event does.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Parses the most recent message; fails if none was sent.
     */
    private JSONObject lastJs() {
        return JSON.parseObject(js.get(js.size() - 1));
    }

    @Test
    public void onEventTellsJavaScriptAndFinishesThePage() {
        Activity activity = activity();
        // Two storage permissions map to one label, so four permissions give three labels; the set
        // check and the count of three together show the duplicate was dropped.
        event.onEvent(entry(3, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), activity, callback);
        assertEquals(3, lastJs().getIntValue("scenesType"));
        assertEquals(new HashSet<>(Arrays.asList("麦克风", "相机", "存储")),
                new HashSet<>(Arrays.asList(lastJs().getString("permissionList").split("、"))));
        assertEquals(3, lastJs().getString("permissionList").split("、").length);
        assertTrue(activity.isFinishing());

        // The activity is already finishing, so this event sends nothing and js still holds one
        // message.
        event.onEvent(entry(4, Manifest.permission.CAMERA), activity, callback);
        assertEquals(1, js.size());

        Activity wrapped = activity();
        // The activity is reached through a ContextWrapper, and it is still finished.
        event.onEvent(entry(5, Manifest.permission.CAMERA), new ContextWrapper(wrapped), callback);
        assertEquals("相机", lastJs().getString("permissionList"));
        assertTrue(wrapped.isFinishing());
    }

    @Test
    public void emptyOrUnknownPermissionsGiveEmptyText() {
        // Both an empty list and a permission with no known label give an empty permissionList
        // string.
        event.onEvent(entry(1), activity(), callback);
        assertEquals("", lastJs().getString("permissionList"));
        event.onEvent(entry(1, "android.permission.UNKNOWN"), activity(), callback);
        assertEquals("", lastJs().getString("permissionList"));
    }

    @Test
    public void onDenyEventTellsJavaScript() {
        // onDenyEvent returns true and sends a message whose onDenyEvent flag is true, with the
        // notification permission's label.
        assertTrue(event.onDenyEvent(RuntimeEnvironment.getApplication(), entry(2, Manifest.permission.POST_NOTIFICATIONS)));
        assertTrue(lastJs().getBooleanValue("onDenyEvent"));
        assertEquals("通知栏权限", lastJs().getString("permissionList"));
    }

    @Test
    public void processEventSuccessAndInterceptReachTheCallback() {
        // No onEvent has run yet, so there is no callback to reach and nothing is recorded.
        event.onProcessEventSuccess();
        assertEquals(Collections.emptyList(), sdk);
        // The callback from this onEvent is kept, and success reports that entry's scenes type 6.
        event.onEvent(entry(6, Manifest.permission.CAMERA), activity(), callback);
        event.onProcessEventSuccess();
        event.onInterceptEvent();
        assertEquals(Arrays.asList("success 6", "intercept"), sdk);
    }

    @Test
    public void setFinishPageFalseLeavesThePageOpen() {
        // With finishing turned off, the message is still sent but the activity stays open.
        event.setFinishPage(false);
        Activity activity = activity();
        event.onEvent(entry(3, Manifest.permission.CAMERA), activity, callback);
        assertEquals(1, js.size());
        assertFalse(activity.isFinishing());
    }
}
