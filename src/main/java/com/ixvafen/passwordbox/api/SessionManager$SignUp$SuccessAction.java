/*
 * Success callback of the sign-up's createMember subscription: it reads the new member from the
 * delegate's current account state, resets the tutorial state, reports the registration to
 * tracking and analytics, then schedules the success notice on the manager's handler.
 */
package com.ixvafen.passwordbox.api;

import com.appsflyer.AppsFlyerLib;
import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.tools.PBLog;

import org.json.JSONObject;

import rx.functions.Action1;

class SessionManager$SignUp$SuccessAction implements Action1 {
	final SessionManager$SignUp signUp;

	SessionManager$SignUp$SuccessAction(SessionManager$SignUp signUp) {
		this.signUp = signUp;
	}

	public void call(Object result) {
		String.format("Successfully account creation, total duration: %ss.", new Object[]{Double.valueOf((double)(System.currentTimeMillis() - signUp.startTime) / 1000.0D)});
		PBLog.d();
		Member newAccount = signUp.manager.pbManager.getDelegate().getCurrentAccountState().getMember();
		String.format("New account: %s\n", new Object[]{newAccount.getEmail()});
		PBLog.d();
		signUp.manager.preferences.setTutorialState(0);
		AppsFlyerLib.sendTrackingWithEvent(signUp.manager.context, "registration", "");
		// Only a String under the distinct_id key identifies the user; a null map, a missing key
		// or a value of any other type sends a failure event instead.
		if(signUp.options != null && signUp.options.containsKey("distinct_id") && signUp.options.get("distinct_id") instanceof String) {
			String distinctId = (String)signUp.options.get("distinct_id");
			signUp.manager.analytics.identifyUser(distinctId);
		} else {
			BugSenseHandler.sendEvent("rxRegisterUser cohort distinct_id update failure");
		}

		AnalyticsToolbox.ensureInitialized();
		AnalyticsToolbox.sendSignal(signUp.manager.context, "Signed up", new JSONObject());
		signUp.manager.handler.post(new SessionManager$SignUp$SuccessAction$SuccessNotifier(this));
	}
}
