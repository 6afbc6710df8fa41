/*
 * Holds the signed-in user as the app keeps it in AppConfig.currentUser. Id, token and login type
 * are fixed when the object is built.
 */
package app.core.items;

public class UserItem {

    private final String id, token, loginType;
    /**
     * Name, email and mobile are mutable so a profile reload can update the current user in place.
     */
    private String name, email, mobile;

    public UserItem(String id, String name, String email, String mobile, String token, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.token = token;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
