/*
 * Plain holder for the login extras: a public token string and a nested real-name record, with no
 * methods.
 */
package cn.dallevan.channel.vivo.login;

/**
 * Login extras sent to the base as objCheckLoginEx: the vivo auth token and, when the real-name
 * lookup is on, its answer.
 */
public class CheckLoginEx {

    public String mAuthtoken;

    /**
     * Created with the object, so realNameInfo is never null and its ints start at 0.
     */
    public RealNameInfo realNameInfo = new RealNameInfo();

    public static class RealNameInfo {
        // 1 实名, 2 未实名或查询失败, 0 未查询
        public int realNameStatus;
        public int age;
        // 1 成年, 2 未成年
        public int adult;
    }
}
