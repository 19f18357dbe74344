// Stand-in for the Facebook SDK login dialog activity (the sign-in service is not reachable here): signs the local test account
// in at once and returns a new token for it with the requested permissions (plus public_profile) granted.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";

    static final String TEST_USER_ID = "10001";
    static final String TEST_USER_NAME = "Test Traveller";
    static final String TEST_USER_EMAIL = "traveller@example.test";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> granted = new ArrayList<>();
        granted.add("public_profile");
        ArrayList<String> requested = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (requested != null) granted.addAll(requested);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra(EXTRA_USER_ID, TEST_USER_ID)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, granted));
        finish();
    }
}
