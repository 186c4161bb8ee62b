/*
 * Uploads one local file to an S3-compatible bucket under a given key.
 */
package com.pelrotia.app.grade5.math.util.cloud;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;

import java.io.File;

public class S3Uploader {

	private static final String TAG = S3Uploader.class.getName();

	private static ObjectListing listing = null;
	private static AmazonS3Client s3Client = null;

	/**
	 * Builds a new client on every call and returns the put result, or null when the file is
	 * missing or the upload throws.
	 */
	public static PutObjectResult upload(AWSCredentials credentials,
			String bucketName, String key, String path) {
		AmazonS3Client client = new AmazonS3Client(credentials);
		// The storage endpoint is a setting (ApiKeys.S3_ENDPOINT), addressed by path: <endpoint>/<bucket>/<key>.
		client.setEndpoint(ApiKeys.S3_ENDPOINT.value);
		client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
		PutObjectResult pr = S3Uploader.uploadFile(client, bucketName, key, path);
		return pr;
	}

	private static PutObjectResult uploadFile(AmazonS3Client s3Client,
			String bucketName, String key, String path) {
		try {
			File file = new File(path);
			// Errors are logged rather than rethrown, so callers must check for null.
			if (file.exists()) {
				return s3Client.putObject(bucketName, key, new File(path));
			}
		} catch (Exception ex) {
			Logger.logException(TAG, "Error while uploading to bucket", ex);
		}
		return null;
	}

}
