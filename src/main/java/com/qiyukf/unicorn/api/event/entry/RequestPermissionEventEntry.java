/*
 * Serializable holder for a scene type number and the list of permissions requested for it, set
 * and read through plain accessors.
 */
package com.qiyukf.unicorn.api.event.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 一次权限申请：场景类型和所需权限
 */
public class RequestPermissionEventEntry implements Serializable {

    private int scenesType;

    private List<String> permissionList;

    public int getScenesType() {
        return scenesType;
    }

    public void setScenesType(int scenesType) {
        this.scenesType = scenesType;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    /**
     * The list is stored as given, without being copied, and null is accepted.
     */
    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }
}
