package com.vivo.unionsdk.open;

/**
 * Stand-in for vivo's union SDK (sign-in and billing service, not served by a registry): the role
 * that a game reports.
 */
public class VivoRoleInfo {

    private final String mRoleId;
    private final String mRoleLevel;
    private final String mRoleName;
    private final String mServiceAreaId;
    private final String mServiceAreaName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serviceAreaId, String serviceAreaName) {
        mRoleId = roleId;
        mRoleLevel = roleLevel;
        mRoleName = roleName;
        mServiceAreaId = serviceAreaId;
        mServiceAreaName = serviceAreaName;
    }

    public String getServiceAreaId() {
        return mServiceAreaId;
    }

    @Override
    public String toString() {
        return "role " + mRoleId + " " + mRoleName + " lv" + mRoleLevel + " @ " + mServiceAreaId + " " + mServiceAreaName;
    }
}
