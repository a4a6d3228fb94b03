/*
 * Plain holder for one player's avatars, name and description, filled by TeamModel.
 */
package kz.tv7.boom.models;

public class PlayerModel {
	public String m_player_avatar_big		= null;
	public String m_player_avatar			= null;
	public String m_player_name				= null;
	public String m_player_description		= null;
}
