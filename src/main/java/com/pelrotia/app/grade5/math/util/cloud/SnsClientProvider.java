/*
 * Lazily creates one SNS client per provider instance from the SNS key pair in ApiKeys; later
 * calls return that same client.
 */
package com.pelrotia.app.grade5.math.util.cloud;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;

public class SnsClientProvider {

	private AmazonS3Client s3Client = null;
	private AmazonSNSClient snsClient = null;

	public AmazonSNSClient getSnsClient() {
		if (snsClient == null) {
			BasicAWSCredentials credentials = new BasicAWSCredentials(
					ApiKeys.SNS_PUB.value, ApiKeys.SNS_PRIVATE.value);
			AmazonSNSClient client = new AmazonSNSClient(credentials);
			snsClient = client;
		}
		return snsClient;
	}
}
