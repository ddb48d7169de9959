/*
 * Stand-in for AWSMobileClient (aws-android-sdk-mobile-client), the Cognito sign-in client: the
 * sign-in service can't be had here. initialize(context).execute() reads the app's
 * res/raw/awsconfiguration.json with the SDK's real AWSConfiguration; the credentials are
 * anonymous, as no one signs in.
 */
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public final class AWSMobileClient {

    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private AWSConfiguration mConfiguration;

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public Initializer initialize(Context context) {
        return new Initializer(context);
    }

    public AWSConfiguration getConfiguration() {
        return mConfiguration;
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return new StaticCredentialsProvider(new AnonymousAWSCredentials());
    }

    public final class Initializer {
        private final Context mContext;

        Initializer(Context context) {
            mContext = context;
        }

        public void execute() {
            mConfiguration = new AWSConfiguration(mContext);
        }
    }
}
