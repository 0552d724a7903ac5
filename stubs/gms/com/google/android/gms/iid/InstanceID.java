// Stand-in for Google Play services, which no registry here serves: only the members the SDK calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out registration tokens for numeric sender ids.
 */
public class InstanceID {
    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || !authorizedEntity.matches("[0-9]+")) {
            throw new IOException("INVALID_SENDER");
        }
        // Each call makes a new random token, whereas Play services caches and reuses tokens.
        return scope + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
