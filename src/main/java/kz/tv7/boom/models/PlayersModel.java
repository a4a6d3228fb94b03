/*
 * Parses an array of entries, each wrapping a team object, into TeamModel instances and replaces
 * the previous contents of m_teams. Team name and image are optional and default to empty strings;
 * the team id and the player array are required.
 */
package kz.tv7.boom.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersModel {
	public List<TeamModel> m_teams = new ArrayList<>();
	
	/**
	 * A missing team, team_id or team_players throws JSONException out of this method, leaving
	 * m_teams with the teams parsed before the failure.
	 */
	public void parseJSON(JSONArray _jarray) throws JSONException{
		m_teams.clear();
		for(int i = 0; i < _jarray.length(); i++){
			TeamModel team = new TeamModel();
			
			JSONObject jplayer = _jarray.getJSONObject(i);
			JSONObject jteam   = jplayer.getJSONObject("team");
			
			team.m_team_id   	= jteam.getString("team_id");
			// isNull is true for both an absent key and a JSON null; either case, a non-object
			// value, or a missing inner key gives an empty name and image.
			if (jteam.isNull("team_info")==false){
				try{
					JSONObject jteam_info = jteam.getJSONObject("team_info");
					if (jteam_info.has("team_name")==true){
						team.m_team_name 	= jteam_info.getString("team_name");
					} else {
						team.m_team_name	= "";
					}
					if (jteam_info.has("team_avatar_big")==true){
						team.m_team_image = jteam_info.getString("team_avatar_big");
					} else {
						team.m_team_image = "";
					}
				} catch (Exception _ex){
					team.m_team_name  = "";
					team.m_team_image = "";
				}
			} else {
				team.m_team_name  = "";
				team.m_team_image = "";
			}
									
			// The raw player array is handed to TeamModel.parseJSON, which also keeps a reference
			// to it.
			JSONArray jplayers = jteam.getJSONArray("team_players");
			team.parseJSON(jplayers);
			
			m_teams.add(team);
		}
	}
}
