/*
 * Process-wide holder for the push config provider and string cipher that initWelsaRia installs
 * through setup, plus a static shortcut to the stored application context. parseEncoded and
 * encodeMessage pass their input to that cipher.
 */
package welsaria;

import android.content.Context;

import app.context.AppContextHolder;
import app.push.PushConfigProvider;

import com.heytap.onepush.message.parser.StringCipher;

public class PushServiceFacade {
    public PushServiceFacade() {
    }

    public PushServiceFacade(int unused) {
    }

    /**
     * Returns whatever AppContextHolder holds. initWelsaRia fills it before anything else.
     */
    public static Context getAppContext() {
        return AppContextHolder.getContext();
    }

    /**
     * Returns the single instance, which is created when InstanceHolder is first loaded.
     */
    public static PushServiceFacade getInstance() {
      return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final PushServiceFacade INSTANCE = new PushServiceFacade(0);

        public static PushServiceFacade getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }



    public PushConfigProvider connector;

    /**
     * Calling this or encodeMessage before setup, or after setup with a null cipher, throws
     * NullPointerException; exceptions from the cipher pass straight to the caller.
     */
    public String parseEncoded(String encoded) throws Exception{
        return parser.decrypt(encoded);
    }

    public String encodeMessage(String message) throws Exception{
        return parser.encrypt(message);
    }

    public StringCipher parser;

    public PushConfigProvider getConnector() {
        return connector;
    }

    /**
     * Called from initWelsaRia, and both fields are replaced on every call. connector and parser
     * may be null.
     */
    public void setup(PushConfigProvider connector, StringCipher stringParser) {
        this.connector = connector;
        this.parser = stringParser;
    }

}
