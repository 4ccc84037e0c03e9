/*
 * Concrete wristband that sends the base JSON fields unchanged and reads the registration success
 * flag and message by the base rules; its parse overrides only delegate.
 */
package com.bridania.master.wristband;

import org.json.JSONObject;

public class FestWristband extends BaseWristband {

    public FestWristband(String wristbandId, String firstName, String lastName, String email, String phone) {
        super(wristbandId, firstName, lastName, email, phone);

    }

    @Override
    protected JSONObject addJSONWristbandFields(JSONObject defaultWristbandObject) {
        // The object is returned as received, so no extra keys are added.
        return defaultWristbandObject;
    }

    @Override
    protected String parseRegistrationMessage(JSONObject responseObject) {
        return super.parseRegistrationMessage(responseObject);
    }

    @Override
    protected boolean parseRegistrationSuccess(JSONObject responseObject) {
        return super.parseRegistrationSuccess(responseObject);
    }
}
