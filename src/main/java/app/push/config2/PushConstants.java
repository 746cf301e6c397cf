/*
 * Groups constant push settings: an SDK version code, application credentials and three message
 * channel names.
 */
package app.push.config2;

public class PushConstants {
    public interface PushSettings {
         String SDK_VERSION_CODE = "2282";
       long APP_ID = 0L;
       String APP_SECRET = "YOUR_APP_SECRET";
       String TALDALOR_CHANNEL   = "TALDALOR";
       String WELSARIA_CHANNEL = "WELSARIA";
        String SWITCH_CHANNEL  = "SWITCH";
     }
}
