/*
 * Mutable holder for push settings: alias, enabled flag, token, push type and channel, with public
 * fields and matching accessors.
 */
package app.model2;

public class PushParams {
    public String alias;
    public boolean enabled;
    public String token;
    public int pushType;
    public int channel;

    /**
     * Leaves alias null; every other field comes from the arguments.
     */
    public PushParams(boolean enabled, String token, int pushType, int channel) {
        this.enabled = enabled;
        this.token = token;
        this.pushType = pushType;
        this.channel = channel;
    }

    public PushParams(boolean enabled, String alias, String token, int pushType, int channel) {
        this.enabled = enabled;
        this.alias = alias;
        this.token = token;
        this.pushType = pushType;
        this.channel = channel;
    }

    /**
     * Sets only the alias, so enabled is false, token is null, and pushType and channel are 0
     * until a setter changes them.
     */
    public PushParams(String alias) {
        this.alias = alias;
    }

    public int getPushType() {
        return pushType;
    }

    public String getAlias() {
        return alias;
    }

    public String getToken() {
        return token;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
