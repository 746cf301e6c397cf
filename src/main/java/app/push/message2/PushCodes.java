/*
 * Groups a set of int codes as constants inside a nested annotation type, so other code can refer
 * to them as PushCodes.Code.NAME without creating any object. The annotation declares no elements.
 * Fields declared in an annotation type are implicitly public static final, so the explicit
 * modifiers change nothing.
 */
package app.push.message2;

public class PushCodes
{
    public @interface Code
    {
        /**
         * Each name ends in its own value. The values are not contiguous: no constant holds 4115,
         * 4116 or 4118. Declaration order is not numeric either, since 4296 comes before 4149 and
         * 4196 comes after 4198.
         */
        public static final int CODE_ALPHA_4096 = 4096;
        public static final int CODE_BETA_4097 = 4097;
        public static final int CODE_GAMMA_4098 = 4098;
        public static final int CODE_DELTA_4099 = 4099;
        public static final int CODE_EPSILON_4100 = 4100;
        public static final int CODE_ZETA_4101 = 4101;
        public static final int CODE_ETA_4102 = 4102;
        public static final int CODE_THETA_4103 = 4103;
        public static final int CODE_IOTA_4104 = 4104;
        public static final int CODE_KAPPA_4105 = 4105;
        public static final int CODE_LAMBDA_4106 = 4106;
        public static final int CODE_MU_4107 = 4107;
        public static final int CODE_NU_4108 = 4108;
        public static final int CODE_XI_4109 = 4109;
        public static final int CODE_OMICRON_4110 = 4110;
        public static final int CODE_PI_4111 = 4111;
        public static final int CODE_RHO_4112 = 4112;
        public static final int CODE_SIGMA_4113 = 4113;
        public static final int CODE_TAU_4114 = 4114;
        public static final int CODE_UPSILON_4117 = 4117;
        public static final int CODE_PHI_4119 = 4119;
        public static final int CODE_CHI_4120 = 4120;
        public static final int CODE_PSI_4296 = 4296;
        public static final int CODE_OMEGA_4149 = 4149;
        public static final int CODE_ALT_4150 = 4150;
        public static final int CODE_ALT_4197 = 4197;
        public static final int CODE_ALT_4198 = 4198;
        public static final int CODE_ALT_4196 = 4196;
    }
}
