package app.push.notification;

/**
 * Holds three strings for a permission result page: title, description and packages.
 * NotificationAuthHelper.buildPermissionPageInfo fills them through the setters, and they are read
 * back through the getters.
 */
public class PermissionPageInfo {
    public String description;
    public String title;
    public String packages;

    public String getDescription() {
        return this.title;
    }

    public String getPackages() {
        return this.packages;
    }

    public String getTitle() {
        return this.description;
    }

    public void setDescription(String str) {
        this.title = str;
    }

    public void setPackages(String str) {
        this.packages = str;
    }

    public void setTitle(String str) {
        this.description = str;
    }
}
