// Stand-in for Google Play services' Plus: no Google+ servers here. The current person and the
// account name are those of the Google account the GoogleApiClient is connected with (system
// property google.account, see com.google.android.gms.common.api.GoogleAccountSetting); null when
// the client is not connected with an account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

public final class Plus {

    public static final Api API = new Api("Plus.API", true);
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            JSONObject account = client.signedInAccount();
            return account == null ? null : new Person(account);
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            JSONObject account = client.signedInAccount();
            return account == null ? null : account.optString("email", null);
        }
    }
}
