/* Stand-in for the sign-in service: no sign-in server is reachable here, so token requests fail. */
package com.google.firebase.auth;

import appcore.AppHandle;
import authusers.AuthUser;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final Map<AppHandle, FirebaseAuth> INSTANCES = new HashMap<>();
    public AuthUser currentUser;
    public Boolean lastForceRefresh;

    public static synchronized FirebaseAuth getInstance(AppHandle app) {
        return INSTANCES.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    public Task getAccessToken(AuthUser user, boolean forceRefresh) {
        lastForceRefresh = forceRefresh;
        Task task = new Task();
        // The task has already failed when it is returned, whereas the real call returns a task
        // that is still pending.
        task.setException(new IllegalStateException("No sign-in server is reachable; token not refreshed"));
        return task;
    }
}
