package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.beacon.BeaconManager;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.TimeWindow;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.garravik.data.model.PushNotification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton that receives rule firings and resolves them through groups into reactions. It shows
 * notifications for those reactions and posts trigger logs with the device location.
 */
public class ProximityManager implements ProximityCallback {
	
	private static final String TAG = ProximityManager.class.getSimpleName();
	/**
	 * Stays null until init runs. The static helpers check getInstance() first, but
	 * buildNotification and the live message callback dereference it directly, so they require
	 * init to have run.
	 */
	private static ProximityManager INSTANCE = null;
	
	private Context mAppCtx;
	
	private BeaconManager beaconManager;
	private GeofenceManager geofenceManager;
	
	/**
	 * Recreated at the start of each triggerRule, and triggerAction appends shown message
	 * reactions to it. It therefore holds only the current firing's reactions.
	 */
	private ArrayList<Reaction> reportReactionList;
	
	public static ProximityManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Public, but only init stores the instance, so a manager built directly is not returned by
	 * getInstance.
	 */
	public ProximityManager(Context ctx) {
		mAppCtx = ctx;
		
		beaconManager = new BeaconManager(mAppCtx, this);
		geofenceManager = new GeofenceManager(mAppCtx);
	}
	
	public Context getApplicationContext() {
		return mAppCtx.getApplicationContext();
	}
	
	private String getResString(int resId) {
		return getApplicationContext().getResources().getString(resId);
	}

	@Override
	public void triggerRule(String uniqueId, boolean isEnter) {
		Log.d(TAG, "Rule Triggered:" + uniqueId + " Entry:" + String.valueOf(isEnter));
		
		ArrayList<Rule> reportRuleList = new ArrayList<Rule>();
		ArrayList<Group> reportGroupList = new ArrayList<Group>();
		ArrayList<Group> requestLocationGroupList = new ArrayList<Group>();
		reportReactionList = new ArrayList<Reaction>();

		Rule firedRule = Rule.getRuleForId(Long.valueOf(uniqueId));

		if (firedRule != null) {
			Log.d(TAG, "Rule Found!");
			
			// Verify the mode(entry|exit) of rule firing is valid
			if ((firedRule.mode == Rule.Mode.entry && !isEnter) || (firedRule.mode == Rule.Mode.exit && isEnter)) {
				Log.d(TAG, String.format("Rule Mode(%s) does not match entry(%s)", firedRule.mode.name(), String.valueOf(isEnter)));
			}
			else {
				//Define the timestamp to be used for this ruleset resolution
				long timestamp = System.currentTimeMillis();
				
				// Validate we have a rule that has satisfied it's interval/timeout. We want to verify this so we don't run complex calculation on subsequent firings.
				long elapsedTime = timestamp - firedRule.timestamp;
				// Times are in milliseconds. For example, interval 60000 with a last fire at
				// 1,000,000 blocks every firing before 1,060,000.
				if (elapsedTime < firedRule.interval) {
					Log.d(TAG, String.format("Rule(%s) interval has not passed since last fire so we will NOT trigger/report the rule", firedRule.name));
				}
				else {
					// Sweet we found a valid rule so lets update it's time so that no additional calculations happen while in interval/timeout
					firedRule.timestamp = timestamp;
					// The new timestamp is saved before any group is processed, so even a firing
					// that completes no group restarts the rule's interval.
					ProximityBaseModel.createOrUpdate(firedRule);

					// If we do have a valid rule, add to log table. We wait to log rules until we have passed all the interval/timeout checks.
					reportRuleList.add(firedRule);

					// Send analytics about proximity rule trigger
					AnalyticsManagerVersion4.trackEvent(getApplicationContext(), 
							getResString(R.string.analytics_category_proximity), 
							getResString(R.string.analytics_action_proximity_rule),
							String.valueOf(firedRule.id));

					//Get all groups containing the fired rule
					List<Group> groupList = Group.getGroupsWithRuleId(firedRule.id); 

					// Null means no group lists this rule. The rule itself is still logged by
					// postLogsAfterGettingLocation below.
					if (groupList != null) {
						//Now process all possible groups
						for (Group group : groupList) {

							//If the group is referencing an 'OR' trigger, we can trigger right away
							if (group.mode == Group.Mode.or) {
								// An 'or' group completes on any single rule, so start, finish and
								// last reaction are all set to now. The group is saved later, when
								// storeGroupStartLocations writes it with the location.
								group.lastReactionTime = System.currentTimeMillis();
								group.startTime = System.currentTimeMillis();
								group.finishTime = System.currentTimeMillis();
								requestLocationGroupList.add(group);
								reportGroupList.add(group);
								triggerAllReactionsWithGroupId(group.id);
							}

							//If the group is referencing an 'AND' trigger, we trigger once all of its rules have fired
							else if (group.mode == Group.Mode.and) {
								//The group's interval has passed since the last triggered rule, so start over
								elapsedTime = timestamp - group.lastReactionTime;
								// A stale run restarts holding only this rule. lastReactionTime 0
								// means the group has never fired, so a first firing skips this
								// branch. For example, interval 300000, last rule at 1,000,000,
								// firing at 1,400,000: elapsed 400000 >= 300000, so the run starts
								// over.
								if (elapsedTime >= group.interval && group.lastReactionTime != 0) {

									group.lastReactionTime = System.currentTimeMillis();
									group.firedRuleIds.clear(); //Erase the invalid runs data
									group.firedRuleIds.add(Long.valueOf(firedRule.id));
								}

								//If it is empty, just add the rule
								else if (group.firedRuleIds.size() == 0) {
									//Add the rule and the runtime
									group.firedRuleIds.add(Long.valueOf(firedRule.id));
									// First rule of a run: this is the only place startTime is set
									// and the start location is requested for an 'and' group.
									group.lastReactionTime = System.currentTimeMillis();
									group.startTime = System.currentTimeMillis();
									requestLocationGroupList.add(group);
								}

								//Otherwise see if we have the rule in the list to prevent duplicating the rule
								else if (!group.firedRuleIds.contains(firedRule.id) && !group.firedRuleIds.contains(firedRule.id)) {
									//Add the rule and the runtime
									group.firedRuleIds.add(Long.valueOf(firedRule.id));

									//See if we fired all the rules and we can clear the group
									if (group.firedRuleIds.size() != group.ruleIds.size()) {
										//Store when the last rule fired in the group
										group.lastReactionTime = System.currentTimeMillis();
									}

									//We have all the rules in the group
									else {
										//Clear the log
										group.firedRuleIds.clear();

										//Store when the last rule fired in the group
										group.lastReactionTime = System.currentTimeMillis();
										// Completion is judged by count. firedRuleIds is cleared
										// before the reactions fire, so the next firing starts a
										// new run, and the group is reported once per completed
										// run.
										group.finishTime = System.currentTimeMillis();
										
										reportGroupList.add(group);

										triggerAllReactionsWithGroupId(group.id);
									}

								}

								//Still update the record to store the proper data
								ProximityBaseModel.createOrUpdate(group);
							}

							//If the group is referencing a sequence trigger, we trigger once all of its rules have fired in order
							else if (group.mode == Group.Mode.sequence) {
								//The group's interval has passed since the last triggered rule, so start over
								elapsedTime = timestamp - group.lastReactionTime;
								// Same restart rule as the 'and' group: a run older than the
								// interval starts over, and a group that never fired is
								// excluded.
								if (elapsedTime >= group.interval && group.lastReactionTime != 0) {

									group.lastReactionTime = System.currentTimeMillis();
									group.firedRuleIds.clear(); //Erase the invalid runs data
									// The new run starts only with the sequence's first rule.
									if (group.ruleIsNextRule(firedRule.id)) {
										group.firedRuleIds.add(Long.valueOf(firedRule.id));
									}
								}

								//If it is empty, add the rule when it is the sequence's first
								else if (group.firedRuleIds.size() == 0 && group.ruleIsNextRule(firedRule.id)) {
									//Add the rule and the runtime
									group.firedRuleIds.add(Long.valueOf(firedRule.id));
									// First rule of a sequence run; a run that would begin with
									// a later rule is not started.
									group.lastReactionTime = System.currentTimeMillis();
									group.startTime = System.currentTimeMillis();
									requestLocationGroupList.add(group);
								}

								//Otherwise see if we have the rule in the list to prevent duplicating the rule
								else if (!group.firedRuleIds.contains(firedRule.id) && !group.firedRuleIds.contains(firedRule.id)) {

									//Verify the rule is the next one in the sequence
									if (group.ruleIsNextRule(firedRule.id)) {
										//Add the rule and the runtime
										group.firedRuleIds.add(Long.valueOf(firedRule.id));

										//See if we fired all the rules and we can clear the group
										if (group.firedRuleIds.size() != group.ruleIds.size()) {
											//Store when the last rule fired in the group
											group.lastReactionTime = System.currentTimeMillis();
										}

										//We have all the rules in the group
										else {
											//Clear the log
											group.firedRuleIds.clear();

											//Store when the last rule fired in the group
											group.lastReactionTime = System.currentTimeMillis();
											// Reached only when the rule was the expected next one
											// and it completed the sequence. Out-of-order rules
											// leave firedRuleIds unchanged and do not reset the
											// run.
											group.finishTime = System.currentTimeMillis();

											reportGroupList.add(group);

											triggerAllReactionsWithGroupId(group.id);
										}
									}


								}

								//Still update the record to store the proper data
								ProximityBaseModel.createOrUpdate(group);
							}
						}
					}

					// Called for every firing that passed the interval check, even when no group
					// matched, so the rule itself is always logged.
					postLogsAfterGettingLocation(mAppCtx, reportRuleList, requestLocationGroupList, reportGroupList, reportReactionList);
				}
			}
		}
		else {
			Log.d(TAG, "Rule NOT Found!");
		}
	}

	/**
	 * Each reaction is still throttled on its own in triggerAction, so a completed group may show
	 * none of them.
	 */
	private void triggerAllReactionsWithGroupId(long groupId) {
		List<Reaction> reactionList = Reaction.getReactionsWithGroupId(groupId);
		// Iterates without a null check, so getReactionsWithGroupId must return a list.
		for (Reaction reaction : reactionList) {
			triggerAction(reaction);
		}
	}

	/**
	 * Acts only on message and msglive reactions. It requires that the user has proximity enabled,
	 * that the reaction's interval has passed, and that at least one current time window has
	 * displays left.
	 */
	private void triggerAction(Reaction reaction) {
		//Lets make sure the user has proximity enabled
		if (ProximityManager.hasUserEnabledProximity()) {
			boolean isReportable = false;

			//Verify we have a valid type
			if (reaction.type == Reaction.Type.message ||
					reaction.type == Reaction.Type.msglive) {

				long timestamp = System.currentTimeMillis();

				//Validate this action should take place
				if ((timestamp - reaction.timestamp) < reaction.interval) {
					Log.d(TAG, String.format("Reaction(%s) interval has not passed since last fire so we will NOT trigger/report the reaction", reaction.name));
				}

				//Validate we even have a valid timewindow for this action
				else {
					List<TimeWindow> timeWindows = TimeWindow.getFilteredTimeWindows(reaction.id, timestamp);
					for (TimeWindow timeWindow : timeWindows) {
						//Verify we haven't hit the max displays
						if (timeWindow.displayCount < timeWindow.maxDisplays) {
							isReportable = true;							
							timeWindow.displayCount++;
							ProximityBaseModel.createOrUpdate(timeWindow);
						}
						else {
							Log.d(TAG, String.format("We have reached our max triggers for this timeWindow: %s", String.valueOf(timeWindow.id)));
						}
					}

					//We have a realized action so lets trigger the proper action type and report it
					if (!isReportable) {
						Log.d(TAG, String.format("We did not find a currently valid TimeWindow for this reaction: %s", reaction.name));
					} 
					else {
						//Update the reaction for when we successfully finished handling the action trigger
						reaction.timestamp = timestamp;
						ProximityBaseModel.createOrUpdate(reaction);

						// Send analytics about proximity action trigger
						AnalyticsManagerVersion4.trackEvent(getApplicationContext(), 
								getResString(R.string.analytics_category_proximity), 
								getResString(R.string.analytics_action_proximity_action),
								String.valueOf(reaction.id));

						if (reaction.type == Reaction.Type.message) {
							Log.d(TAG, String.format("Building message for reaction: %s", String.valueOf(reaction.id)));
							// Adding the reaction id separates reactions fired at the same moment.
							// buildNotification casts the id to int, which keeps only the low 32
							// bits.
							long notificationId = TimeUtils.getCurrentTime() + reaction.id;
							buildNotification(notificationId, reaction.plainMessage, reaction.richMessage);
							// Only plain messages are reported here; live messages are reported
							// from their own callback once the payload arrives.
							reportReactionList.add(reaction);
						} else if (reaction.type == Reaction.Type.msglive) {
							triggerLiveMsgAction(reaction);
						}
					}
				}
			}

			//Invalid reaction type
			else {
				Log.d(TAG, String.format("We have an invalid reaction type(%s) this reaction: %s", reaction.type.name(), reaction.name));
			}
		}
	}

	private static void triggerLiveMsgAction(Reaction reaction) {
		// The payload is fetched asynchronously. The notification and its log post happen in
		// onSuccess, with no rules or groups attached, and a failure shows nothing.
		ProximityClient.LiveMsgRetrieverTask liveMsgRetrieverTask = new ProximityClient.LiveMsgRetrieverTask(new ProximityClient.LiveMsgRetrieverTask.LiveMsgRetrieverCallback() {
			
			@Override
			public void onSuccess(Reaction reactionWithPayload) {
				Log.e(TAG, "Successfully Retrieved LiveMsg");
				long notificationId = TimeUtils.getCurrentTime() + reactionWithPayload.id;
				buildNotification(notificationId, reactionWithPayload.plainMessage, reactionWithPayload.richMessage);
				ArrayList<Reaction> reactionList = new ArrayList<Reaction>();
				reactionList.add(reactionWithPayload);
				// Uses the singleton's context, so init must have run before the task completes.
				postLogsAfterGettingLocation(getInstance().getApplicationContext(), new ArrayList<Rule>(), new ArrayList<Group>(), new ArrayList<Group>(), reactionList);
			}

			@Override
			public void onFailure() {
				Log.e(TAG, "Error Retrieving LiveMsg");
			}
		});

		Utils.executeSafely(liveMsgRetrieverTask, reaction);
	}

	private static void buildNotification(long notificationId, String plainMessage, String richContent) {
		// Does nothing when the framework is off. Otherwise it saves the message as an unread
		// PushNotification and posts a notification that opens NewsDetailActivity.
		if (hasProximityFrameworkEnabled()) {
			Context ctx = ProximityManager.getInstance().getApplicationContext();
			NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			String appName = PreferencesFactory.getGlobalPreferences().getFestivalName();
			String messageDate = TimeUtils.getCurrentTimeString();

			Intent resultIntent = new Intent(ctx, NewsDetailActivity.class);
			resultIntent.putExtra("OpenNewsItemById", notificationId);
			resultIntent.putExtra("date", messageDate);
			resultIntent.putExtra("showTitle", false);
			resultIntent.putExtra("message", plainMessage);
			resultIntent.putExtra("rich_content", richContent);
			resultIntent.putExtra("is_push", false);
			
			// The truncated id is the request code, so each notification gets its own
			// PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int)notificationId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// The notification text is stripped of HTML, the same text that is stored for the app
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
			String strippedMessage = Html.fromHtml(plainMessage).toString();

			// create the actual message to be stored
			PushNotification message = new PushNotification(strippedMessage, richContent, messageDate, true);
			message.save();

			// increment the unread notifications count
			PreferencesFactory.getNotificationPrefs().incrementUnreadCount();

			mBuilder
			.setSmallIcon(R.drawable.status_bar_ic)
			.setContentTitle(appName)
			.setContentText(strippedMessage)
			.setContentIntent(contentIntent);

			Notification myNotification = mBuilder.build();
			myNotification.defaults |= Notification.DEFAULT_SOUND;
			myNotification.defaults |= Notification.DEFAULT_VIBRATE;
			myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			myNotification.setLatestEventInfo(ctx, appName, strippedMessage, contentIntent);
			// Uses the same truncated id as the PendingIntent, so a later notification with an
			// equal id replaces the one on screen.
			mNotificationManager.notify((int)notificationId, myNotification);
		}
	}

	/**
	 * Creates the singleton once with the first context given. Later calls keep that context but
	 * still trigger a refresh.
	 */
	public static void init(Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new ProximityManager(ctx);
		}

		refreshData(); 
	}
	
	/**Will indicate if the ui layer for the ble interface should be shown or not
	 * @return boolean if ui for interface should be shown.*/
	public static boolean shouldShowBLE_UI(Context ctx) {
		boolean hasFrameworkEnabled = hasProximityFrameworkEnabled();
		boolean shouldShowBeaconUi = BeaconManager.shouldShowUi(ctx);
		return hasFrameworkEnabled && shouldShowBeaconUi;
	}

	/**Convenience method for check if the app has the Proximity framework enabled
	 * @return boolean for if the proximity framework is enabled*/
	public static boolean hasProximityFrameworkEnabled() {
		return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
	}

	/**Convenience method for check if the user has enabled the proximity framework
	 * @return boolean for if the user has enabled the proximity framework*/
	public static boolean hasUserEnabledProximity() {
		// Also true when geofencing is enabled without beacons, whatever the user's own setting
		// is.
		return PreferencesFactory.getActiveAppPreferences().hasUserEnabledProximity() || 
				(!BeaconManager.hasManagerEnabled() && GeofenceManager.hasManagerEnabled());
	}
	
	/**Convenience method for set the proximity framework's enabled state per user
	 * @param proximityEnabled whether to enable or disable proximity
	 * @return boolean for if the user has enabled the proximity framework*/
	public static boolean setUserEnabledProximity(boolean proximityEnabled) {
		return PreferencesFactory.getActiveAppPreferences().setUserEnabledProximity(proximityEnabled);
	}

	/**
	 * Downloads the configuration and parses it in the background; does nothing before init.
	 */
	public static void refreshData() {
		//Verify we have a valid system
		if (getInstance() != null) {
			//Spawn the refresh task only if we have the permission enabled from user
			if (ProximityManager.hasUserEnabledProximity() || 
					(GeofenceManager.hasManagerEnabled() && !BeaconManager.hasManagerEnabled())) {
				ProximityClient.getProximity(getInstance().getApplicationContext(), new ProximityClient.ProximityResponseCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonBody) {
						Log.e(TAG, "Retrieved Proximity JSON");
						new ParseProximityTask(jsonBody).execute();
					}

					@Override
					public void onFailure(int statusCode, String response, JSONObject jsonResponse) {
						Log.e(TAG, "Error Retrieving Proximity JSON");
					}
				});
			}
		}
	}
	
	/**
	 * Runs parsing and re-registration off the main thread. Parsing replaces the stored rules,
	 * groups and reactions before the rules are read back.
	 */
	private static class ParseProximityTask extends AsyncTask<Void, Void, Boolean> {
		
		JSONObject response;
		
		public ParseProximityTask(JSONObject jsonResponse) {
			this.response = jsonResponse;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			//Parse 
			ProximityParser.parse(response);
			// Drops the reference so the JSON can be collected while registration runs.
			response = null;
			
			// Each manager that is enabled and bound is cleared before the rules are added again.
			if (BeaconManager.hasManagerEnabled() && getInstance().beaconManager.isBound()) {
				getInstance().beaconManager.removeAllRules();
			}
			if (GeofenceManager.hasManagerEnabled() && getInstance().geofenceManager.isBound()) {
				getInstance().geofenceManager.removeAllRules();
			}
			
			//Query the rules
			List<Rule> rulesList = Rule.retrieveAll();
			// Rules of any other type are stored but registered with neither manager.
			for (Rule rule : rulesList) {
				if (rule.type == Rule.Type.beacon) {
					getInstance().beaconManager.addRule(rule);
				}
				else if (rule.type == Rule.Type.geo) {
					getInstance().geofenceManager.addRule(rule);
				}
			}
			
			// Both managers are registered or bound here regardless of hasManagerEnabled.
			if (getInstance().geofenceManager.isBound()) {
				getInstance().geofenceManager.registerGeofences();
			}
			else {
				getInstance().geofenceManager.bind();
			}
			
			if (getInstance().beaconManager.isBound()) {
				getInstance().beaconManager.registerAllRegions();
			}
			else {
				getInstance().beaconManager.bind();
			}
				
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean processedAllGroups) {}
		
	}
	
	/**
	 * Binds each manager whose feature is enabled and available and unbinds the others. Unless
	 * hasProximityFrameworkEnabled and hasUserEnabledProximity are both true, only the beacon
	 * manager is unbound.
	 */
	public static void updateManagers() {
		//Verify we have a valid system
		if (getInstance() != null) {
			
			//See if we have the framework enabled or not to make it simple if its basically off.
			if (hasProximityFrameworkEnabled() && (!hasProximityFrameworkEnabled() || hasUserEnabledProximity())) {
				
				//See if the beacon interface should be enabled or disabled
				if (BeaconManager.hasManagerEnabled() && getInstance().beaconManager.checkAvailability()) {
					//We want to enabled the interface
					if (!getInstance().beaconManager.isBound()) { getInstance().beaconManager.bind(); }
				} 
				else {
					//We want to disable the interface
					if(getInstance().beaconManager.isBound()) { getInstance().beaconManager.unBind(); }
				}

				//See if the geofence interface should be enabled or disabled
				if (GeofenceManager.hasManagerEnabled() && getInstance().geofenceManager.checkAvailability()) {
					//We want to enabled the interface
					if (!getInstance().geofenceManager.isBound()) { getInstance().geofenceManager.bind(); }
				} 
				else {
					//We want to disable the interface
					if(getInstance().geofenceManager.isBound()) { getInstance().geofenceManager.unBind(); }
				}
			} 
			else {
				getInstance().beaconManager.unBind();
			}
		}
	}
	
	/**
	 * Waits for a location before posting. The location is null when the connection fails, and
	 * getLastLocation can also return null when no fix is known.
	 */
	private static void postLogsAfterGettingLocation(final Context ctx, final ArrayList<Rule> ruleList, 
			final ArrayList<Group> requestLocationGroupList, final ArrayList<Group> reportGroupList, 
			final ArrayList<Reaction> reactionList) {
		
		ProximityLocationCallback locationCallback = new ProximityLocationCallback() {
			
			@Override
			public void onLocationRetrieved(Location location) {
				// Only groups that just started a run get their start location saved.
				if (requestLocationGroupList != null && requestLocationGroupList.size() > 0) {
					storeGroupStartLocations(requestLocationGroupList, location);
				}
				
				// Posts nothing when there is nothing to report.
				if (ruleList.size() > 0 || reactionList.size() > 0 || reportGroupList.size() > 0) {
					ProximityClient.postLogs(ruleList, reactionList, reportGroupList, location, new ProximityClient.ProximityResponseCallback() {
						
						@Override
						public void onSuccess(JSONObject jsonBody) {
							Log.e(TAG, "Posted Proximity logs");
						}

						@Override
						public void onFailure(int statusCode, String response, JSONObject jsonResponse) {
							Log.e(TAG, "Error Posting Proximity logs. statusCode=" + statusCode);
							Log.e(TAG, "Error response body: " + response);
							Log.e(TAG, "Error response JSON: " + jsonResponse.toString());
						}
						
					});
				}
				
			}
		};
		
		requestLocationClient(ctx, locationCallback);
	}
	
	private static void storeGroupStartLocations(ArrayList<Group> groupList, Location location) {
		for (Group group : groupList) {
			group.setLocation(location);
			ProximityBaseModel.createOrUpdate(group);
		}
	}
	
	/**
	 * Builds a new client per request; its callbacks read the last location through that same
	 * client and disconnect it afterwards.
	 */
	private static void requestLocationClient(final Context ctx, final ProximityLocationCallback callback) {
		final GoogleApiClient[] client = new GoogleApiClient[1];
		client[0] = new GoogleApiClient.Builder(ctx)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					
					@Override
					public void onConnected(Bundle arg0) {
						Location location = LocationServices.FusedLocationApi.getLastLocation(client[0]);
						callback.onLocationRetrieved(location);
						client[0].disconnect();
					}
					
					@Override
					public void onConnectionSuspended(int arg0) {}
					
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					
					@Override
					public void onConnectionFailed(ConnectionResult arg0) {
						// The callback still runs on failure, so the logs are still attempted with
						// a null location.
						callback.onLocationRetrieved(null);
						client[0].disconnect();
					}
					
				}).build();
			
			client[0].connect();
	}

	/**
	 * Receives the last known location, or null when none could be obtained.
	 */
	public interface ProximityLocationCallback {
		public void onLocationRetrieved(Location location);
	}
}
