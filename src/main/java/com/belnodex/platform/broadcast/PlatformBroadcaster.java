/*
 * Builds intents with fixed action strings and extras and posts them through
 * LocalBroadcastManager, so only receivers registered with that local manager in the same process
 * get them. The configuration status action is read by ConfigurationStatusReceiver, the relative
 * status action by RelativeStatusReceiver, and toggle_on and toggle_off by ToggleReceiver. Those
 * receivers choose a callback by which extra keys are present. Several methods share one action
 * and differ only by key, so an action string or key renamed here has to be renamed in the
 * matching receiver too.
 */
package com.belnodex.platform.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.bluetooth.BeaconList;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

public final class PlatformBroadcaster {

    /**
     * Passed to LocalBroadcastManager.getInstance on every send; that manager is a per-process
     * singleton, so broadcasters built from different contexts reach the same receivers.
     */
    private Context context;

    public PlatformBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Uses the same two keys as sendAddLowToQueue; only the action string tells high from low
     * apart.
     */
    public void sendAddHighToQueue(SectionDto section, boolean onDemand) {
        Intent intent = new Intent("belnoDexPlatformJobServiceConnectorAddHighToQueueIntentAction");
        intent.putExtra("belnoDexPlatformJobServiceConnectorSectionExtra", section);
        intent.putExtra("belnoDexPlatformJobServiceConnectorSectionOnDemandExtra", onDemand);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendAddLowToQueue(SectionDto section, boolean onDemand) {
        Intent intent = new Intent("belnoDexPlatformJobServiceConnectorAddLowToQueueIntentAction");
        intent.putExtra("belnoDexPlatformJobServiceConnectorSectionExtra", section);
        intent.putExtra("belnoDexPlatformJobServiceConnectorSectionOnDemandExtra", onDemand);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The structure id travels under the key named PositionExtra, so a listener has to read it
     * from that key.
     */
    public void sendAddAllSectionsAsLow(int structureId) {
        Intent intent = new Intent("belnoDexPlatformJobServiceConnectorAddAllSectionsAsLowToQueueIntentAction");
        intent.putExtra("belnoDexPlatformJobServiceConnectorPositionExtra", structureId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries no extras; the action alone makes the request.
     */
    public void sendAddAllSectionsForUpdateAsLow() {
        Intent intent = new Intent("belnoDexPlatformJobServiceConnectorAddAllSectionsForUpdateAsLowToQueueIntentAction");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendProbableUpdateAvailable(int updateSource) {
        Intent intent = new Intent("belnoDexPlatformJobServiceConnectorProbableUpdateAvailable");
        intent.putExtra("belnoDexPlatformJobServiceConnectorProbableUpdateSourceExtra", updateSource);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * ConfigurationStatusReceiver tests only that this key exists, and it checks the failure and
     * success keys first, so this reaches onAppUiAvailable because this intent has neither.
     */
    public void sendAppUiAvailable() {
        Intent intent = new Intent("belnoDexPlatformConfigurationStatusIntentAction");
        intent.putExtra("belnoDexPlatformAppUiAvailableIntentExtra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendConfigurationSuccess() {
        Intent intent = new Intent("belnoDexPlatformConfigurationStatusIntentAction");
        intent.putExtra("belnoDexPlatformConfigurationCompleteWithSuccessIntentExtra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendSectionCompleted(ProcessingContext processingContext) {
        Intent intent = new Intent("belnoDexPlatformActivityConnectorCompletedSectionIntentAction");
        intent.putExtra("belnoDexPlatformActivityConnectorSectionIndexExtra", processingContext);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendNewStructureFileAvailable() {
        Intent intent = new Intent("belnoDexPlatformJobServiceConnectorNewStructureFileAvailable");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Unlike sendConfigurationFail, this posts on the relative status action, so the message
     * reaches RelativeStatusReceiver.onRelativeFailed rather than ConfigurationStatusReceiver.
     */
    public void sendConfigurationFailMessage(String message) {
        Intent intent = new Intent("belnoDexPlatformRelativeStatusIntentAction");
        intent.putExtra("belnoDexPlatformConfigurationCompleteWithFailMessageIntentExtra", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * RelativeStatusReceiver checks this key before the failure key, so the id reaches
     * onRelativeIdReceived.
     */
    public void sendConfigurationSuccessRelativeId(String id) {
        Intent intent = new Intent("belnoDexPlatformRelativeStatusIntentAction");
        intent.putExtra("belnoDexPlatformConfigurationCompleteWithSuccessRelativeIdIntentExtra", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The message reaches onConfigurationFailed even when null, since the receiver checks for the
     * key and not its value.
     */
    public void sendConfigurationFail(String message) {
        Intent intent = new Intent("belnoDexPlatformConfigurationStatusIntentAction");
        intent.putExtra("belnoDexPlatformConfigurationCompleteWithFailIntentExtra", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reaches onConfigurationFailedWithCode because this intent lacks the text-failure key, which
     * the receiver would check first.
     */
    public void sendConfigurationFailErrorCode(int errorCode) {
        Intent intent = new Intent("belnoDexPlatformConfigurationStatusIntentAction");
        intent.putExtra("belnoDexPlatformConfigurationCompleteWithFailErrorCodeIntentExtra", errorCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendUpdateSource(int updateSource) {
        Intent intent = new Intent("belnoDexPlatformConfigurationStatusIntentAction");
        intent.putExtra("belnoDexUpdateSource",updateSource);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * sendBeaconDetected and sendBeaconNotDetected share one action; a listener tells them apart
     * by which of the two keys is present.
     */
    public void sendBeaconDetected(BeaconList beaconList) {
        Intent intent = new Intent("belnoDexPlatformBeaconDetectedIntentAction");
        intent.putExtra("belnoDexPlatformBeaconDetectedIntentExtra", beaconList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendBeaconNotDetected() {
        Intent intent = new Intent("belnoDexPlatformBeaconDetectedIntentAction");
        intent.putExtra("belnoDexPlatformBeaconNotDetectedIntentExtra", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * ToggleReceiver maps toggle_on back to onToggle(true) and toggle_off to onToggle(false),
     * matching the action case-sensitively.
     */
    public void sendToggle(boolean onPdfReader) {

        if (onPdfReader) {
            Intent intent = new Intent("toggle_on");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent("toggle_off");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * Shares its action with sendSectionCompleted but uses a different key, so a listener must
     * check the key to tell a report from a completed-section notice.
     */
    public void sendSectionCorReport(ProcessingContext report) {
        Intent intent = new Intent("belnoDexPlatformActivityConnectorCompletedSectionIntentAction");
        intent.putExtra("belnoDexPlatformActivityConnectionCorReport", report);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
