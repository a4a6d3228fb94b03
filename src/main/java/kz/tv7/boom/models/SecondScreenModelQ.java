/*
 * Question payload: id, correct value, scores, question text, next-question time and a list of
 * SSQModel answer rows.
 */
package kz.tv7.boom.models;

import java.util.ArrayList;
import java.util.List;

public class SecondScreenModelQ extends SecondScreenModel{	
	public int m_id;
	public int m_correct;
	public int m_scores;
	public String m_question;
	public int m_time_next_q;
	public List<SSQModel> m_answers = new ArrayList<>();
}
