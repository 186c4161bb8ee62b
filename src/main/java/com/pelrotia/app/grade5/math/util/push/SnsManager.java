/*
 * Registers this device with Amazon SNS for push messages. A single SNS client is built on first
 * use and shared by both requests. createPlatformEndpoint turns a push registration token into a
 * platform endpoint tagged with the application name, and subscribeEndpoint then attaches an
 * endpoint to a topic, so a caller creates the endpoint first and subscribes it afterwards.
 */
package com.pelrotia.app.grade5.math.util.push;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.cloud.SnsClientProvider;

public class SnsManager {
    private static String logTag;
    /**
     * Cached client shared by both request methods; it stays null until getSnsClient first builds
     * it through SnsClientProvider.
     */
    private static AmazonSNSClient snsClient = null;

    public static AmazonSNSClient getSnsClient() {
        if (snsClient == null)
            snsClient = new SnsClientProvider().getSnsClient();
        return snsClient;
    }

    public static CreatePlatformEndpointResult createPlatformEndpoint(Context context, String registrationId) {
        // Runs before the resource lookup below, so the application name is read under whatever
        // locale LocaleUtil applies to this context.
        LocaleUtil.applyLocale(context);

        CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
        platformEndpointRequest.setCustomUserData(context.getResources().getString(R.string.application_name));
        platformEndpointRequest.setPlatformApplicationArn("arn:aws:sns:us-east-1:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION");
        platformEndpointRequest.setToken(registrationId);

        // Only service errors are caught here: they are logged and null is returned, so callers
        // must check for null, while other AmazonClientException failures still propagate.
        try {
            return getSnsClient().createPlatformEndpoint(platformEndpointRequest);
        } catch(AmazonServiceException e) {
            Logger.logInfo(logTag, "Could not create platform endpoint. " + e);
        }
        return null;
    }

    /**
     * Uses the "application" protocol, so endpointArn should be an endpoint ARN such as the one
     * createPlatformEndpoint returns. Service errors are not caught here.
     */
    public static void subscribeEndpoint(String topicArn, String endpointArn) {
        SubscribeRequest subscribeRequest = new SubscribeRequest(topicArn, "application", endpointArn);
        getSnsClient().subscribe(subscribeRequest);
    }
}
