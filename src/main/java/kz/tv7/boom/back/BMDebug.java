/*
 * Compile-time debug-logging switches, both set to false.
 */
package kz.tv7.boom.back;

public class BMDebug {

    public final static boolean LOG = false;
    public final static boolean LOGAFP = false;

}
