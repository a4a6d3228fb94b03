/*
 * Represents one team: id, name, image and player list. parseJSON builds the players from an array
 * whose entries each wrap a player object, and keeps the raw array in m_jarray.
 */
package kz.tv7.boom.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamModel {
	public String m_team_id   			= null;
	public String m_team_name 			= null;
	public String m_team_image			= null;
	public List<PlayerModel> m_team_players = new ArrayList<>(); 
	
	public JSONArray m_jarray;
	
	/**
	 * Each entry must contain a player object or JSONException stops the loop, leaving the players
	 * added so far; missing player fields become empty strings.
	 */
	public void parseJSON(JSONArray _jarray) throws JSONException{
		m_jarray = _jarray;
		m_team_players.clear();
		for(int j = 0; j < _jarray.length();j++){
			JSONObject jplayers = _jarray.getJSONObject(j);
			JSONObject jplayer  = jplayers.getJSONObject("player");
			PlayerModel player  = new PlayerModel();
			player.m_player_avatar_big = jplayer.optString("player_avatar_big","");
			player.m_player_avatar     = jplayer.optString("player_avatar","");
			player.m_player_name       = jplayer.optString("player_name","");
			player.m_player_description= jplayer.optString("player_description","");
			m_team_players.add(player);
		}
	}
}
