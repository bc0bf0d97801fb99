// Stand-in for Google Play services' Plus Person: the signed-in Google account's profile, read from
// the run's google.account setting (see com.google.android.gms.common.api.GoogleAccountSetting).
// As the People API does, the image URL carries the size suffix "?sz=50"; gender and relationship
// status use the API's numbering (unknown: -1).
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public final class Person {

    private static final List<String> GENDERS = Arrays.asList("male", "female", "other");
    private static final List<String> RELATIONSHIP_STATUSES = Arrays.asList("single", "in_a_relationship",
            "engaged", "married", "its_complicated", "open_relationship", "widowed",
            "in_domestic_partnership", "in_civil_union");

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    private final JSONObject account;

    public Person(JSONObject account) {
        this.account = account;
    }

    public String getId() {
        return account.optString("id", null);
    }

    public String getDisplayName() {
        return account.optString("name", null);
    }

    public Name getName() {
        return new Name(account.optString("first_name", null), account.optString("last_name", null));
    }

    public Image getImage() {
        return new Image(account.optString("picture") + "?sz=50");
    }

    public String getBirthday() {
        return account.optString("birthday", null);
    }

    public String getUrl() {
        return account.optString("link", null);
    }

    public int getGender() {
        return GENDERS.indexOf(account.optString("gender"));
    }

    public int getRelationshipStatus() {
        return RELATIONSHIP_STATUSES.indexOf(account.optString("relationship_status"));
    }
}
