/*
 * Holds the title, description and comma-separated package list that buildPermissionPageInfo fills
 * in for a permission-result page, accessed through getter and setter pairs.
 */
package app.push.notification;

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

    public void setDescription(String description) {
        this.title = description;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setTitle(String title) {
        this.description = title;
    }
}
