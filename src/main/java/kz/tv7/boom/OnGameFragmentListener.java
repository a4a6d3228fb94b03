/*
 * Declares one no-argument callback, onGameFragment_LogIn, for implementers to receive.
 */
package kz.tv7.boom;

public interface OnGameFragmentListener {
	public void onGameFragment_LogIn();
}
