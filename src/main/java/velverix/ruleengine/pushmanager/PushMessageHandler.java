/*
 * Decides what a push message string means: known control prefixes reset the campaign counter and
 * start a rule fetch, while anything else is read as JSON and, for pushtype direct, shown as a
 * notification. Empty or null messages are dropped.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import velverix.context.counthandler.CampaignCounter;
import velverix.context.utility.NotificationHelper;
import velverix.ruleengine.tasks.RuleFetchTask;

/**
 * Dispatcher for GCM Push messages.
 * 
 *
 */
public class PushMessageHandler
{

	/**
	 * Handles the type of GCM Push messages.
	 *
	 *@param pushMessage to handle
	 */
	public void dispatchMessage(String pushMessage,Context context)
	{
		if ((pushMessage == null) || (pushMessage.isEmpty()))
		{
			// empty or null message. ignore.
			return;
		}

		String atRisk = "#ATRISK#";
		String funnel = "#FUNNEL#";
		String fetchRuleAll = "#CAMPAIGNUPDATE";
		String fetchRuleUpdate = "#getallrules#update#";
		String fetchRuleDelete = "#getallrules#delete#";
		String ruleId = "";
		String ruleAction = "";

		boolean isInternalMsg = false;
		// The campaign-update marker must match the whole message, ignoring case, and leaves the
		// rule id and action empty.
		if (pushMessage.equalsIgnoreCase(fetchRuleAll))
		{
			isInternalMsg = true;
		}

		if (pushMessage.startsWith(fetchRuleUpdate))
		{
			// The rule id is whatever follows the prefix, so #getallrules#update#42 gives ruleId
			// 42 and action updated; these prefix checks are case-sensitive.
			ruleId = pushMessage.substring(fetchRuleUpdate.length());
			ruleAction = "updated";
			isInternalMsg = true;

		}
		else if ((pushMessage.startsWith(fetchRuleDelete)))
		{
			ruleId = pushMessage.substring(fetchRuleDelete.length());
			ruleAction = "deleted";
			isInternalMsg = true;

		}else if (pushMessage.startsWith(atRisk))
		{
			ruleId = pushMessage.substring(atRisk.length());
			ruleAction = "atrisk";
			isInternalMsg = true;
		
		}
		else if (pushMessage.startsWith(funnel))
		{
			ruleId = pushMessage.substring(funnel.length());
			ruleAction = "funnel";
			isInternalMsg = true;
		}
		
		if (isInternalMsg)
		{
			CampaignCounter counter = new CampaignCounter(context);
			counter.resetCount();
			
			// trigger rule api request.
			Intent intent = new Intent();
			intent.putExtra("RuleId", ruleId);
			intent.putExtra("RuleAction", ruleAction);
			// Forced is false here, unlike the forced fetch that GcmPushRegistry starts.
			intent.putExtra("Forced", "false");
			RuleFetchTask rfTask = new RuleFetchTask(intent,context);
			rfTask.execute();
		}
		else
		{
			// try to parse the message as json
			try
			{
				// Invalid JSON or a missing pushtype or content field throws and is ignored, as is
				// any pushtype other than direct.
				JSONObject msgJson = new JSONObject(pushMessage);
				String msgType = msgJson.getString("pushtype");
				if (msgType.equalsIgnoreCase("direct"))
				{
					// create the notification.
					NotificationHelper nHelper = new NotificationHelper();
					JSONObject contentJson = msgJson.getJSONObject("content");
					nHelper.showNotification(context, "", contentJson.toString(), "", 0);
				}
			}catch(Exception ex){}
		}
	}
}
