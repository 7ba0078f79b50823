/*
 * Defines DEFAULT, the only result code here, equal to zero.
 */
package app.launch;

public class ResultCodes {

    public static final int DEFAULT = 0;
}
