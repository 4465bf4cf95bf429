package com.velsaza.nydzy_m.MyPermission.permissions;

import java.util.List;

public interface OnPermission {
    /**
     * 有权限
     * @param permissions            获取权限成功的权限
     * @param isAll                  是否全部获取
     */
    void hasPermission(List<String> permissions, boolean isAll);
    /**
     * 无权限
     * @param permissions            被拒绝授权的权限
     * @param quick                  是否有快速失败的权限(用户选择了拒绝并不在询问)
     */
    void noPermission(List<String> permissions, boolean quick);
}
