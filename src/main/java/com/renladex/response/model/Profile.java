package com.renladex.response.model;

import java.util.HashSet;
import java.util.Set;

/**
 * A person's app store profile: a display name and the set of apps with their visibility. The set
 * starts empty, so callers can add to it directly.
 */
public class Profile implements MirivelResponseData {
    private String displayName;
    private Set<ProfileApp> profileApps = new HashSet<>();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Set<ProfileApp> getProfileApps() {
        return profileApps;
    }

    public void setProfileApps(Set<ProfileApp> profileApps) {
        this.profileApps = profileApps;
    }
}
