/*
 * An immutable pair of a business type string and a Wi-Fi-only flag. The pair is filled through a
 * mutable Builder, whose build() copies both fields into final fields.
 */
package ad.upload;

public class UploadParams {
    public static class Builder {
        public String businessType;
        /**
         * The flag defaults to true unless setOnlyWifi is called. businessType stays null if it is
         * never set.
         */
        public boolean onlyWifi = true;

        public UploadParams build() {
            return new UploadParams(this);
        }

        public Builder setBusinessType(String businessType) {
            this.businessType = businessType;
            return this;
        }

        public Builder setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        /**
         * These static accessors just read the builder's public fields, so they give the same
         * values as reading the fields directly.
         */
        public static String getBusinessType(Builder builder) {
            return builder.businessType;
        }

        public static boolean isOnlyWifi(Builder builder) {
            return builder.onlyWifi;
        }
    }

    public final String businessType;
    public final boolean onlyWifi;

    public UploadParams(Builder builder) {
        this.businessType = builder.businessType;
        this.onlyWifi = builder.onlyWifi;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UploadParams{");
        // The separator follows the opening brace directly, so the output reads like
        // UploadParams{, businessType=x, onlyWifi=true}.
        sb.append(", businessType=");
        sb.append(this.businessType);
        sb.append(", onlyWifi=");
        sb.append(this.onlyWifi);
        sb.append('}');
        return sb.toString();
    }
}
