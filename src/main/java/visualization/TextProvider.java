/*
 * Supplies a CharSequence through getText; each implementation decides its source.
 */
package visualization;

public interface TextProvider {
    CharSequence getText();
}
