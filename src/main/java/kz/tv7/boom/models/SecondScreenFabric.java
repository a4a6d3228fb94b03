/*
 * Holds one static factory method that returns null for any input string.
 */
package kz.tv7.boom.models;

public class SecondScreenFabric {
	public static SecondScreenModel createSecondScreenModel(String _data){
		return null;
	}
}
