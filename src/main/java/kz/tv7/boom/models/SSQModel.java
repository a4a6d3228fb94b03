/*
 * One answer row of a second-screen question (number, answer text and color), built with chained
 * setters that each return this.
 */
package kz.tv7.boom.models;

public class SSQModel{
	public int 		m_number;
	public String 	m_answer;
	public int 		m_color;

	public SSQModel(){}
	
	public SSQModel number(int _number){
		m_number = _number;
		return this;
	}
	
	public SSQModel answer(String _answer){
		m_answer = _answer;
		return this;
	}
	
	public SSQModel color(int _color){
		m_color = _color;
		return this;
	}
}
