package com.mirivel.appdiscovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.renladex.api.ApiClient;
import com.renladex.response.model.Account;
import com.renladex.response.model.AuthProvider;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Person;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import stubserver.BackendServer;

/** Starts the stub backend once, points the app at it, and waits for async answers on the main looper. */
public final class AppTestSupport {
    private static BackendServer server;

    private AppTestSupport() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start();
        }
        System.setProperty("api.endpoint", server.url());
        return server;
    }

    /** The app's own ApiService, calling as the signed-in person. */
    public static ApiClient.ApiService api() {
        return ApiClient.getInstance().getApi(RuntimeEnvironment.getApplication());
    }

    /** Makes one ApiService call and waits for its answer; a failed call fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<Callback<T>> request) {
        Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T body, Response response) {
                answer[0] = body;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    /**
     * Signs a person in through the app's own socialLogin call and stores the preferences that
     * LoginActivity stores, so that later calls are made as that person. Returns the person's id.
     */
    public static long signIn(String firstName, String email) {
        server();
        Context context = RuntimeEnvironment.getApplication();
        Person person = new Person();
        person.setFirstName(firstName);
        person.setLastName("Test");
        person.setEmailId(email);
        Account account = new Account();
        account.setAuthProvider(new AuthProvider("facebook"));
        account.setClientId("fb-" + email);
        account.setClientSecret("token-" + email);
        person.getAccounts().add(account);
        Person answer = AppTestSupport.<MirivelResponseWithData<Person>>call(cb -> api().socialLogin(person, cb)).getData();
        SharedPreferenceHelper.setSharedPreferenceString(context, "userEmail", email);
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "token-" + email);
        SharedPreferenceHelper.setSharedPreferenceString(context, "userName", firstName + " Test");
        SharedPreferenceHelper.setSharedPreferenceString(context, "firstName", firstName);
        SharedPreferenceHelper.setSharedPreferenceLong(context, "userId", answer.getId());
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, "loggedIn", true);
        return answer.getId();
    }

    /** Signs in a person of this name with an address of its own for each tag (one tag a test). */
    public static long signIn(String name, long tag) {
        return signIn(name, name.toLowerCase() + tag + "@example.com");
    }

    /** The signed-in person follows another through the app's own followPerson call. */
    public static void follow(long personId) {
        AppTestSupport.<MirivelResponseWithData<Person>>call(cb -> api().followPerson(personId, cb));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity that an Intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of a pager's page once the pager has made it. */
    public static View page(FragmentManager fragments, int pagerId, int position) {
        waitFor(() -> fragments.findFragmentByTag("android:switcher:" + pagerId + ":" + position) != null);
        return fragments.findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView();
    }

    /** Lays a list out tall enough for all its rows (so reaching its end), and gives their texts. */
    public static List<List<String>> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
