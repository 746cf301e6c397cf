/*
 * Mutable record for one stored snapshot file. It holds the file name, package and app name, size
 * and dimensions, timestamps, md5, violation type and reason, and an uploaded flag. Fields are
 * public and also reachable through getters and setters, so both paths change the same state.
 */
package app.violation;

public class SnapshotMetadata {
    public String appName;
    public long createTime;
    public String fileName;
    public long fileSize;
    public int height;
    public String md5;
    public long msgTime;
    public String packageName;
    public String templateType;
    /**
     * Starts false from either constructor.
     */
    public boolean uploaded;
    public String violationReason;
    public String violationType;
    public int width;

    /**
     * Leaves every field at its default: null strings, zero numbers and uploaded false.
     */
    public SnapshotMetadata() {
    }

    /**
     * Sets the four identifying fields and marks the snapshot as not uploaded. App name, violation
     * details, dimensions, md5 and msgTime keep their defaults until set.
     */
    public SnapshotMetadata(String fileName, String packageName, long createTime, long fileSize) {
        this.fileName = fileName;
        this.packageName = packageName;
        this.createTime = createTime;
        this.fileSize = fileSize;
        this.uploaded = false;
    }

    public String getAppName() {
        return this.appName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getHeight() {
        return this.height;
    }

    public String getMd5() {
        return this.md5;
    }

    public long getMsgTime() {
        return this.msgTime;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getTemplateType() {
        return this.templateType;
    }

    public String getViolationReason() {
        return this.violationReason;
    }

    public String getViolationType() {
        return this.violationType;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isUploaded() {
        return this.uploaded;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setViolationReason(String violationReason) {
        this.violationReason = violationReason;
    }

    public void setViolationType(String violationType) {
        this.violationType = violationType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lists every field, with strings in single quotes; a null string prints as null.
     */
    @Override
    public String toString() {
        return "SnapshotMetadata{fileName='" + this.fileName + "', packageName='" + this.packageName + "', appName='" + this.appName + "', violationType='" + this.violationType + "', violationReason='" + this.violationReason + "', templateType='" + this.templateType + "', createTime=" + this.createTime + ", msgTime=" + this.msgTime + ", fileSize=" + this.fileSize + ", width=" + this.width + ", height=" + this.height + ", uploaded=" + this.uploaded + ", md5='" + this.md5 + "'}";
    }
}
