/*
 * Defines DEFAULT, the only request code here, equal to zero.
 */
package app.launch;

public class RequestCodes {

    public static final int DEFAULT = 0;
}
