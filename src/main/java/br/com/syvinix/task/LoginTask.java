/*
 * Logs a user in from the main activity. A cancelable progress dialog shows first. The background
 * step then gets a Firebase messaging token, builds a Retrofit client and posts the username,
 * domain, password, token and app version. The UI step reads the raw JSON reply: a negative status
 * shows the server's data text as a toast, and any other status saves the user, user id, update
 * interval and Wi-Fi flag to private preferences and calls MainActivity.refreshUser. The
 * loginResponse field carries the reply from the background step to the UI step.
 */
package br.com.syvinix.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import br.com.syvinix.BuildConfig;
import br.com.syvinix.R;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.service.request.LoginRequest;
import br.com.syvinix.service.request.MothershipRequest;
import br.com.syvinix.service.response.LoginResponse;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.OkHttpsClient;
import br.com.syvinix.util.ThreadedAsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.POST;

public class LoginTask extends ThreadedAsyncTask<String, Void, Boolean> {
    private static final String TAG = LoginTask.class.getSimpleName();
    private MainActivity activity;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Set by doInBackground and read by onPostExecuteStart; it is null when the call threw.
     */
    private JsonObject loginResponse;

    public LoginTask(MainActivity activity) {
        super(activity);
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecuteStart() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getText(R.string.msg_login_progress));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling the dialog cancels the task, allowing its running thread to be
                // interrupted.
                LoginTask.this.cancel(true);
            }
        });

        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        final String token = FirebaseInstanceId.getInstance().getToken();
        // No token yet: report failure without calling the server, which leads to the
        // connection-failure toast.
        if (token == null) return false;

        RestAdapter loginRestAdapter = new RestAdapter.Builder()
                .setEndpoint(activity.getString(R.string.constant_endpoint))
                .setClient(new OkClient(OkHttpsClient.create(activity)))
                .build();
        LoginService loginService = loginRestAdapter.create(LoginService.class);

        LoginRequest request = new LoginRequest();
        // A username with no "@", or nothing after it, has an empty domain, which the server
        // refuses; extra "@" parts past the second are ignored.
        String[] usernameDominio = params[0].split("@");
        // params[0] is the login text and params[1] the password, so callers pass both; for
        // example "ana@empresa" gives username "ana" and dominio "empresa".
        request.username = usernameDominio[0];
        request.dominio = usernameDominio.length > 1 ? usernameDominio[1] : "";
        request.password = params[1];
        request.token = token;
        request.version = BuildConfig.VERSION_NAME;

        MothershipRequest<LoginRequest> mothershipRequest = new MothershipRequest<>();
        mothershipRequest.setOperationType(MothershipRequest.OperationType.mLogIn);
        mothershipRequest.setData(request);
        try {
            // Retrofit 1 throws on network, HTTP or parse errors, which leaves loginResponse null
            // and the result false. A server-side error status still returns true and is handled
            // in onPostExecuteStart.
            loginResponse = loginService.login(mothershipRequest);
        } catch (Exception e) {
            e.printStackTrace();
            loginResponse = null;
        }

        return loginResponse != null;
    }

    @Override
    protected void onPostExecuteStart(Boolean success) {
        progressDialog.dismiss();
        if (success) {
            Gson gson = new GsonBuilder().create();
            // Status and data sit under the "response" key, matching the MothershipResponse
            // layout.
            JsonObject serverResponse = loginResponse.get("response").getAsJsonObject();
            // A negative status means the login was refused, and data then holds a message string
            // that is shown as is.
            if (serverResponse.get("status").getAsInt() < 0) {
                AppUtils.makeToast(activity, serverResponse.get("data").getAsString(), Toast.LENGTH_SHORT);
                return;
            }

            // This local variable shadows the JsonObject field, so from here on loginResponse is
            // the parsed LoginResponse.
            LoginResponse loginResponse = gson.fromJson(serverResponse.get("data"), LoginResponse.class);

            SharedPreferences.Editor preferenceEditor = preferences.edit();
            // The token is fetched again here rather than reusing the one sent in the request.
            preferenceEditor.putString(Constants.PROPERTY_REG_ID, FirebaseInstanceId.getInstance().getToken());
            preferenceEditor.putString(Constants.PREF_USER, loginResponse.user);
            preferenceEditor.putString(Constants.PREF_USER_ID, loginResponse.userId);
            // Tracking interval that MainActivity.refreshUser reads; 0 (no tracking) when absent.
            preferenceEditor.putInt(Constants.PREF_UPDATE_INTERVAL, loginResponse.updateInterval != null ? loginResponse.updateInterval : 0);
            // A reply without the wifiOnly flag stores false.
            if (loginResponse.wifiOnly != null) {
                preferenceEditor.putBoolean(Constants.PREF_WIFI_ONLY, loginResponse.wifiOnly);
            } else {
                preferenceEditor.putBoolean(Constants.PREF_WIFI_ONLY, false);
            }
            // commit writes synchronously before returning, so refreshUser below reads the new
            // values.
            preferenceEditor.commit();

            activity.refreshUser();
            AppUtils.makeToast(activity, activity.getString(R.string.toast_login_ok), Toast.LENGTH_SHORT);
        } else {
            AppUtils.makeToast(activity, activity.getString(R.string.toast_login_connection_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Retrofit 1 interface. The synchronous call runs on the task's background thread and maps the
     * JSON body to a Gson JsonObject.
     */
    public interface LoginService {
        @POST("/login/mobile")
        JsonObject login(@Body MothershipRequest<LoginRequest> loginRequest);
    }
}
