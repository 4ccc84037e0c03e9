package com.bridania.master.proximity;

import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.TimeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProximityParser {

	private static final String TAG = ProximityParser.class.getSimpleName();
	
	/**
	 * Each array that is present clears its table first, so an empty array empties that table,
	 * while a missing array leaves the table untouched.
	 */
	public static void parse(JSONObject jsonObject) {
		JSONObject jsonObj = jsonObject.optJSONObject("configurations");
		
		//Verify we have a valid payload
		if (jsonObj == null) {
			// Without a configurations object, nothing is cleared or stored.
			Log.e(TAG, "Error Parsing Proximity");
		}
		
		else {
			//Now lets retrieve the different sub objects for parsing
			JSONArray rulesArr = jsonObj.optJSONArray("rules");
			JSONArray groupsArr = jsonObj.optJSONArray("groups");
			JSONArray reactionsArr = jsonObj.optJSONArray("reactions");
			
			//Now lets iterate the rules and add them
			if (rulesArr != null) {
				Rule rule = new Rule();
				Rule.deleteTable(rule);
				int length = rulesArr.length();
				for (int i=0; i<length; i++) {
					// Entries that fail isRuleValid or have an unknown type or mode are dropped
					// without logging.
					rule = Rule.fromJson(rule, rulesArr.optJSONObject(i));
					if (rule != null && Rule.isRuleValid(rule) && rule.type != Rule.Type.unknown && rule.mode != Rule.Mode.unknown) {
						//We should only ever get the proper model type updates from the server so directly store them
						ProximityBaseModel.createOrUpdateFromJSON(rule);
					}
				}
			}
			
			//Now lets iterate the groups and add them
			if (groupsArr != null) {
				Group group = new Group();
				Group.deleteTable(group);
				DatabaseFactory.getProximityDatabase().delete("rule_group", null);
				int length = groupsArr.length();
				for (int i=0; i<length; i++) {
					group = Group.fromJson(group, groupsArr.optJSONObject(i));
					// Groups with an unknown mode are dropped; groups get no other validation
					// here.
					if (group != null && group.mode != Group.Mode.unknown) {
						//We should only ever get the proper model type updates from the server so directly store them
						ProximityBaseModel.createOrUpdateFromJSON(group);
					}
				}
			}
			
			//Now lets iterate the actions and add them
			if (reactionsArr != null) {
				// One TimeWindow instance is shared by every Reaction.fromJson call in this loop.
				TimeWindow timeWindow = new TimeWindow();
				Reaction reaction = new Reaction();
				Reaction.deleteTable(reaction);
				DatabaseFactory.getProximityDatabase().delete("group_reaction", null);
				int length = reactionsArr.length();
				for (int i=0; i<length; i++) {
					reaction = Reaction.fromJson(reaction, timeWindow, reactionsArr.optJSONObject(i));
					if (reaction != null && reaction.type != Reaction.Type.unknown) {
						//We should only ever get the proper model type updates from the server so directly store them
						ProximityBaseModel.createOrUpdateFromJSON(reaction);
					}
				}
			}
		}
	}
}
