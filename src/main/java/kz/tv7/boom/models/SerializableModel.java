package kz.tv7.boom.models;

/**
 * Implementations return null from serialize and false from deserialize on failure; neither
 * throws.
 */
public interface SerializableModel {
	public String serialize();
	public boolean deserialize(String _sObject);
}
