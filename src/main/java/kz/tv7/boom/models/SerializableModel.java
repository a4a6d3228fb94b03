package kz.tv7.boom.models;

/**
 * Implementations return null from serizalize and false from deserialize on failure; neither
 * throws.
 */
public interface SerializableModel {
	public String serizalize();
	public boolean deserialize(String _sObject);
}
