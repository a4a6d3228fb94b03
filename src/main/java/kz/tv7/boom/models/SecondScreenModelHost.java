package kz.tv7.boom.models;

/**
 * Host payload: a name, a text and two image URLs, added to the inherited type and time.
 */
public class SecondScreenModelHost extends SecondScreenModel{
	public String m_name;
	public String m_text;
	public String m_img_url;
	public String m_img_url2;
}
