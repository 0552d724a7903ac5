/*
 * Acts on taps and dismissals of pushed notifications. A ClickHandle intent records a click event
 * for its rule, cancels the notification, and records a button event when a button label is
 * present. It then chooses what to open from RFor, ExtTy and ExtUrl: the app's launch activity, a
 * browser or deep-link view, or a CampaignEvent broadcast to the app. A DeleteHandle intent only
 * records a deleted event. Each campaign event goes through CampaignEventTask with a one-element
 * list holding the notification's rule id.
 */
package velverix.ruleengine.pushmanager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import velverix.core.campaign.CampaignEventType;
import velverix.ruleengine.tasks.CampaignEventTask;

/**
 * Class to manage the actions performed in Push notification.
 * 
 */
public class NotificationActionHandler
{
    /**
     * Handle the actions (button click,push notification delete, push
     * notification body tap...etc..)
     * 
     * @param context context
     * @param intent intent
     */
    public void handleNotificationAction(Context context, Intent intent)
    {
        //get the push message bundle.
        Bundle pushBundle = intent.getExtras();
        // The For extra selects the branch; a missing or empty value, or one that is neither
        // ClickHandle nor DeleteHandle, does nothing.
        String eventType = pushBundle.getString("For");
        if ((eventType ==null)|| (eventType.isEmpty()))
        {
            //invalid.
            return;
        }
        
        //rule id.
        String ruleId = pushBundle.getString("RuleId");
         if (eventType.equalsIgnoreCase("ClickHandle"))
         {
            ArrayList<String> ruleIdList = new ArrayList<String>();
            ruleIdList.add(ruleId);
            // The click event is queued before any navigation, so it is recorded regardless of
            // what opens afterwards.
            CampaignEventTask clickEvent = new CampaignEventTask(context, ruleIdList, CampaignEventType.CmpTypeClicked);
            clickEvent.execute();
            
            //external/extra action.
            String rfor = pushBundle.getString("RFor"); 
            String exturl = intent.getStringExtra("ExtUrl");
            String extType = pushBundle.getString("ExtTy");
            
            try
            {
                int notificationId = pushBundle.getInt("NotifId");
                if ((notificationId != -1) || (notificationId > 0))
                {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancelling by the id from the NotifId extra removes the tapped notification
                    // from the shade.
                    notificationManager.cancel(notificationId);
                    
                    try
                    {
                        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification
                        // shade so the activity opened next is visible; a failure here is ignored.
                        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        context.sendBroadcast(closeIntent);
                    }
                    catch (Exception ex){}
                }
            }catch(Exception ex){}
            
            try
            {
                int button = pushBundle.getInt("ButtonId");
                if ((button != -1) || (button > 0))
                {
                    CampaignEventType ceType = CampaignEventType.CmpPushTypeBtn1;
                    // Button ids 2001, 2002 and 2003 map to the first, second and third button
                    // events; any other id keeps the first-button default.
                    switch (button)
                    {
                        case 2001:
                            ceType = CampaignEventType.CmpPushTypeBtn1;
                            break;
                        case 2002:
                            ceType = CampaignEventType.CmpPushTypeBtn2;
                            break;
                        case 2003:
                            ceType = CampaignEventType.CmpPushTypeBtn3;
                            break;
                    }
                    
                    String btnText = pushBundle.getString("ButtonTxt");
                    // The button event is sent only when a label is present, and it reuses the
                    // same rule id list as the click event.
                    if ((btnText != null) && (btnText.length() > 0))
                    {
                        CampaignEventTask campaignEvent = new CampaignEventTask(context, ruleIdList, ceType,btnText);
                        campaignEvent.execute();
                    }
                }
            }catch(Exception ex){}
            
            
            
            // No RFor means a plain tap, so the app's own launch activity is started.
            if ((rfor == null) || (rfor.isEmpty()))
            {
                // start default action.
                PackageManager manager = context.getPackageManager();
                Intent intent1 = manager.getLaunchIntentForPackage(context.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from a
                // non-Activity context.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
            else if (rfor.equalsIgnoreCase("expand"))
            {
                // expand the notification; nothing to start.
            }
            else if (rfor.equalsIgnoreCase("exturl"))
            {
                // ExtTy values lp and dl mark ExtUrl explicitly as a landing page or a deep link,
                // skipping the scheme checks below.
                final String EXT_DEEP = "dl";
                final String EXT_LANDING = "lp";
                try
                {
                    // starts the intent in new task.
                    Intent intent1 = null;
                    if ((extType == null) || (extType.length() <= 0))
                    {
                        //not extended type.

                        
                        //check if its an url
                        if ((exturl != null) && ((exturl.startsWith("http://")) || (exturl.startsWith("https://"))))
                        {
                        	//landing page.
                            intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(exturl));
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        else if ((exturl != null) && (exturl.length() > 0))
                        {
                        	//check if its a deep-link url.
                            if (exturl.contains("://"))
                            {
                                //deep link url.
                                Uri uri = Uri.parse(exturl);
                                intent1 = new Intent(Intent.ACTION_VIEW, uri);
                                intent1.setData(uri);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                    }
                    else
                    {
                        //extended type;.
                        //treat the "exturl" node as action url.
                        if (extType.equalsIgnoreCase(EXT_LANDING))
                        {
                            //landing-page..open with browser.
                            intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(exturl));
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        else if (extType.equalsIgnoreCase(EXT_DEEP))
                        {
                            //deep link url.
                            Uri uri = Uri.parse(exturl);
                            intent1 = new Intent(Intent.ACTION_VIEW, uri);
                            intent1.setData(uri);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                    
                    if(intent1 != null)
                    {
                        try
                        {
                            context.startActivity(intent1);
                        }
                        catch (Exception exx)
                        {
                             try
                             {
                                // try with http://
                                 exturl = "http://" + exturl;
                                 Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(exturl));
                                 intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 context.startActivity(intent2);

                             }catch (Exception exxx){}
                        }
                    }
                    else
                    {
                    	//valid extended url not found. send it as a broadcast message to app.
                        Intent communicationIntent = new Intent();
                        communicationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        // The app can listen for the CampaignEvent action to receive the click and
                        // the address that could not be opened.
                        communicationIntent.setAction("com.velverix.CampaignEvent");
                        communicationIntent.putExtra("Clicked", "True");
                        // Double quotes are stripped from the address before it is put in the
                        // Exturl extra.
                        if (exturl != null) exturl = exturl.replaceAll("\\\"", "");
                        communicationIntent.putExtra("Exturl", exturl);
                        
                        boolean hasReceiver = false;
                        try
                        {
                            PackageManager packageManager = context.getPackageManager();
                            // Receivers for the action are looked up first so the broadcast is
                            // sent only when the app listens for it; otherwise, including when the
                            // lookup throws, the launch activity opens instead.
                            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(communicationIntent, 0);

                            if ((receivers != null) && (receivers.size() > 0))
                            {
                                hasReceiver = true;
                            }
                        }
                        catch (Exception exc)
                        {
                            // do nothing.
                        }
                        
                        if(hasReceiver)
                        {
                            context.sendBroadcast(communicationIntent);
                        }
                        else
                        {
                        	//no receiver, start default intent.
                            PackageManager manager = context.getPackageManager();
                            Intent launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        }
                    }
                }
                catch (Exception exc)
                {
                    // do nothing.
                }
            }
            else
            {
                // start default action.
                PackageManager manager = context.getPackageManager();
                // An RFor other than expand or exturl falls back to opening the launch activity,
                // the same as an empty one.
                Intent intent1 = manager.getLaunchIntentForPackage(context.getPackageName());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        }
        else if (eventType.equalsIgnoreCase("DeleteHandle"))
        {
            ArrayList<String> ruleIdList = new ArrayList<String>();
            ruleIdList.add(ruleId);
            // Dismissing a notification only records a deleted event; nothing is cancelled or
            // opened.
            CampaignEventTask deleteEvent = new CampaignEventTask(context, ruleIdList, CampaignEventType.CmpTypeDeleted);
            deleteEvent.execute();
        }
    }
}
