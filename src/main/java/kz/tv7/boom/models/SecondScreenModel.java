/*
 * Base type for second-screen payloads, holding a type code and a time value.
 */
package kz.tv7.boom.models;

public class SecondScreenModel{
	public int m_type;
	public int m_time;
}
