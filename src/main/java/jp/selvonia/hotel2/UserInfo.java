/*
 * Keeps one process-wide user name in a single eagerly built instance that every caller reaches
 * through getInstance.
 */
package jp.selvonia.hotel2;

public class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();

    private String userName;

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
