package kz.tv7.boom.models;

/**
 * Players payload with four fixed slots, one per player, each holding a name, a text and an image
 * URL, added to the inherited type and time.
 */
public class SecondScreenModelPlayers extends SecondScreenModel{
	public String m_name1;
	public String m_text1;
	public String m_img_url1;
	
	public String m_name2;
	public String m_text2;
	public String m_img_url2;
	
	public String m_name3;
	public String m_text3;
	public String m_img_url3;
	
	public String m_name4;
	public String m_text4;
	public String m_img_url4;
}
