package com.nornera.rlauncher.user;

import android.os.Process;
import android.os.UserHandle;

/**
 * One user profile (the owner or e.g. a work profile): its serial number and its handle.
 */
public class UserInfo {
    private final long serial;
    private final UserHandle user;

    public UserInfo(long serial, UserHandle user) {
        this.serial = serial;
        this.user = user;
    }

    /**
     * Returns input unchanged for the current user; for another profile appends separator and the
     * profile's serial, so the same app in two profiles gives two different strings.
     */
    public String addUserSuffixToString(String input, char separator) {
        if (isCurrentUser()) {
            return input;
        }
        return input + separator + serial;
    }

    public boolean isCurrentUser() {
        return user.equals(Process.myUserHandle());
    }

    public UserHandle getUser() {
        return user;
    }
}
