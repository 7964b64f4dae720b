/*
 * Callback receiving two strings in a single call.
 */
package callbacks;

public interface StringCallback {

    void handle(String str, String str2);
}
