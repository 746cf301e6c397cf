/*
 * Immutable verdict for one check. It holds whether it is a violation, the type, reason and
 * template, a height in dp, and a count of clickable items.
 */
package app.violation;

public class ViolationResult {
    public final int clickableCount;
    public final int customHeightDp;
    public final boolean isViolation;
    public final String templateType;
    public final String violationReason;
    public final String violationType;

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public ViolationResult(boolean isViolation, String violationType, String violationReason, String templateType, int customHeightDp, int clickableCount) {
        this.isViolation = isViolation;
        this.violationType = violationType;
        this.violationReason = violationReason;
        this.templateType = templateType;
        this.customHeightDp = customHeightDp;
        this.clickableCount = clickableCount;
    }

    /**
     * Always sets isViolation to true; the caller supplies every other field.
     */
    public static ViolationResult create(String violationType, String violationReason, String templateType, int customHeightDp, int clickableCount) {
        return new ViolationResult(true, violationType, violationReason, templateType, customHeightDp, clickableCount);
    }

    /**
     * A non-violation with empty strings and zeros, so callers can read every field without null
     * checks.
     */
    public static ViolationResult createEmpty() {
        return new ViolationResult(false, "", "", "", 0, 0);
    }

    public int getClickableCount() {
        return this.clickableCount;
    }

    public int getCustomHeightDp() {
        return this.customHeightDp;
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

    public boolean isViolation() {
        return this.isViolation;
    }

    @Override
    public String toString() {
        return "ViolationResult{isViolation=" + this.isViolation + ", violationType='" + this.violationType + "', violationReason='" + this.violationReason + "', templateType='" + this.templateType + "', customHeightDp=" + this.customHeightDp + ", clickableCount=" + this.clickableCount + '}';
    }
}
