/*
 * Final handler whose only behavior is constructing BaseHandler with zero.
 */
package core;

public final class DefaultHandler extends BaseHandler {
    public DefaultHandler() {
        super(0);
    }
}
