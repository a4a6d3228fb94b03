/*
 * Declares an empty interface; implementing it requires no methods.
 */
package kz.tv7.boom;

public interface LoginStateListener {}
