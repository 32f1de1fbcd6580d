// Stand-in for Firebase's InstanceIdResult (Firebase can't be had here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
