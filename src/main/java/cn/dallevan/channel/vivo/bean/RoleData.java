/*
 * Carries the role details passed to the channel when role data is reported. The channel base
 * fills one from SDK parameters, mapping zoneId and zoneName to the server fields and
 * opportunityType to occasion. Every value is kept as a string, with an empty string when the
 * parameter is absent. Setters return this, so the whole object is built in one chain.
 */
package cn.dallevan.channel.vivo.bean;

public class RoleData {
    // 角色id
    private String roleID;
    // 角色名称
    private String roleName;
    // 角色等级
    private String roleLevel;
    // 区域ID
    private String serverID;
    // 区域名称
    private String serverName;
    // 上传角色信息时机 enterGame（进入游戏）、createRole（创建角色）、updates（角色升级）
    private String occasion;
    // 工会名称
    private String unionName;
    //个人剩余游戏币
    private String gameMoney;

    /**
     * Expected values for occasion. setOccasion does not check against them, so any string that
     * arrives through opportunityType is stored as is.
     */
    public static final String ENTER_GAME = "enterGame";
    public static final String CREATE_ROLE = "createRole";
    public static final String UPDATES = "updates";


    public String getRoleID() {
        return roleID;
    }

    public RoleData setRoleID(String roleID) {
        this.roleID = roleID;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleData setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Level is kept as text and never parsed, so a non-numeric level passes through unchanged.
     */
    public RoleData setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerID() {
        return serverID;
    }

    public RoleData setServerID(String serverID) {
        this.serverID = serverID;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getOccasion() {
        return occasion;
    }

    public RoleData setOccasion(String occasion) {
        this.occasion = occasion;
        return this;
    }

    public String getUnionName() {
        return unionName;
    }

    public RoleData setUnionName(String unionName) {
        this.unionName = unionName;
        return this;
    }

    public String getGameMoney() {
        return gameMoney;
    }

    public RoleData setGameMoney(String gameMoney) {
        this.gameMoney = gameMoney;
        return this;
    }

    @Override
    public String toString() {
        // Labels follow one another with no separator, so each value runs straight into the next
        // label. For example, roleID 7 and roleName Hero give 角色标识:7角色名称:Hero.
        return "角色标识:"+roleID+
                "角色名称:"+roleName+
                "角色等级:"+roleLevel+
                "区服ID:"+serverID+
                "区服名称:"+serverName+
                "上传角色信息时机:"+occasion+
                "工会名称:"+unionName+
                "角色剩余游戏币:"+gameMoney;
    }
}
