/*
 * Signs a user in or registers them and, on success, moves on to SearchShop. onCreate prepares
 * Common's connections and the preference store, puts a default organisation address in place when
 * none is stored, and requests storage, call and location permissions. Both buttons go through
 * attemptLogin, which saves the typed user name and starts UserLoginTask with a flag choosing the
 * login or the new-user endpoint. The task posts the credentials as JSON and returns true, false
 * or null; onPostExecute opens SearchShop on true, explains the failure on false and does nothing
 * on null. The options menu opens ShopActivity or empties the app's media and log directories.
 */
package com.velvoro.token.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.util.AppPreference;
import com.velvoro.token.util.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that signs in an existing user or creates a new one.
 */
public class LoginActivity extends AppCompatActivity {


    private static final String TAG = "velvoro";
    /**
     * Set in onCreate before either button can be tapped, since attemptLogin and the
     * default-address step both read it.
     */
    private AppPreference appPreference = null;

    /**
     * Request code sent with the single permission request made by checkMediaPermissions.
     */
    protected static final int STORAGE_PERMISSION_RC = 1029;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs first in onCreate, ahead of the log write and the login task that use Common.
        Common.initConnections(this);
        appPreference = AppPreference.getInstance(this);
        // A blank organisation address is replaced by a fixed default, so a first launch can log
        // in without visiting the menu.
        if (appPreference.getOrgIp().isEmpty())
            appPreference.setOrgIp("203.0.113.10");
        // Missing permissions are only logged here, at level 5. The check has already opened the
        // request dialog, and the screen continues either way.
        if(!checkMediaPermissions()) Common.writeLogToFile(5,TAG,"User does not have required permissions");

        Button mSignInButton = findViewById(R.id.user_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(false);
            }
        });

        Button mCreateButton = findViewById(R.id.user_create);
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                attemptLogin(true);
            }
        });
    }

    /**
     * newUser picks the endpoint: true (Create) posts to newUserCreation.php and false (Sign in)
     * posts to userLoginCheck.php.
     */
    private void attemptLogin(Boolean newUser) {
        EditText mUserView = findViewById(R.id.user);
        EditText mPasswordView = findViewById(R.id.password);

        if(appPreference.getOrgIp().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please set Organisation by selecting top right Menu!", Toast.LENGTH_LONG).show();
            return;
        }

        // Store values at the time of the login attempt.
        String mUser = mUserView.getText().toString();
        // Only the user name is required; an empty password is still sent.
        if(mUser.isEmpty()) {
            Toast.makeText(this,"Username cannot be empty",Toast.LENGTH_LONG).show();
            return;
        }
        String password = mPasswordView.getText().toString();

        // The name is stored before the server answers, so it stays saved even if the login fails.
        appPreference.setownName(mUser);

        // A new task is built for each tap, because an AsyncTask can be executed only once.
        UserLoginTask mAuthTask = new UserLoginTask(mUser,password,newUser);
        mAuthTask.execute((Void) null);

    }

    /**
     * Returns true only when all four permissions are already granted. Otherwise it requests all
     * four in one dialog and returns false without waiting for the answer.
     */
    private boolean checkMediaPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ){
            return true;
        }
        ActivityCompat.requestPermissions(this,new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION
                },
                STORAGE_PERMISSION_RC);
        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.organisation_name) {
            Intent myIntent = new Intent(getApplicationContext(), ShopActivity.class);
            startActivity(myIntent);
            return true;
        }
        if (i == R.id.cleanup) {
            // Each of the fifteen Common directory locations is passed to purgeDirectory, and the
            // toast follows whatever those calls do.
            Common.purgeDirectory(Common.IMAGE_LOCATION);
            Common.purgeDirectory(Common.IMAGE_TOFTP_LOCATION);
            Common.purgeDirectory(Common.IMAGE_FTPED_LOCATION);
            Common.purgeDirectory(Common.AUDIO_LOCATION);
            Common.purgeDirectory(Common.AUDIO_TOFTP_LOCATION);
            Common.purgeDirectory(Common.AUDIO_FTPED_LOCATION);
            Common.purgeDirectory(Common.VIDEO_LOCATION);
            Common.purgeDirectory(Common.VIDEO_TOFTP_LOCATION);
            Common.purgeDirectory(Common.VIDEO_FTPED_LOCATION);
            Common.purgeDirectory(Common.LOCLOG_LOCATION);
            Common.purgeDirectory(Common.LOCLOG_TOFTP_LOCATION);
            Common.purgeDirectory(Common.LOCLOG_FTPED_LOCATION);
            Common.purgeDirectory(Common.LOCEVENT_LOCATION);
            Common.purgeDirectory(Common.LOCEVENT_TOFTP_LOCATION);
            Common.purgeDirectory(Common.LOCEVENT_FTPED_LOCATION);

            Toast.makeText(this,"Cleaned Directories.....",Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the typed user name, which is sent as the user field of the request.
         */
        private final String mMobile;
        private final String mPassword;
        private final Boolean mNewUser;

        UserLoginTask(String mob, String password, Boolean newUser) {
            mMobile = mob;
            mPassword = password;
            mNewUser = newUser;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int resp;
            final StringBuilder sb = new StringBuilder();
            HttpURLConnection connection = null;
            String url = "https://"+Common.get_API_SRVR_ADDR()+"/userLoginCheck.php";
            Common.writeLogToFile(3,TAG, url+" "+mMobile);
            try {
                if(mNewUser){
                    url = "https://"+Common.get_API_SRVR_ADDR()+"/newUserCreation.php";
                }
                else
                    url = "https://"+Common.get_API_SRVR_ADDR()+"/userLoginCheck.php";
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj
                        .openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                // Connect and read timeouts are ten seconds each; a timeout lands in the generic
                // catch and returns false.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("user", mMobile);
                jsonParam.put("userPass", mPassword);

                OutputStreamWriter os = new OutputStreamWriter(
                        connection.getOutputStream());
                os.write(jsonParam.toString());
                os.close();
                resp = connection.getResponseCode();
                // A non-200 status returns false, which onPostExecute reports as a wrong user name
                // or password whenever the device is online.
                if (resp != HttpURLConnection.HTTP_OK) {
                    System.out.println(connection.getResponseMessage());
                    return false;
                }


                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("" + sb.toString());
                JSONObject response = new JSONObject(sb.toString());
                JSONArray results = response.getJSONArray("result");
                int jsonArrayCount = results.length();
                // An empty result array counts as success and opens SearchShop.
                if (jsonArrayCount <= 0) {
                    return true;
                }
                final String result = results.getJSONObject(0).getString(
                        "result");
                // The first entry's result string decides the outcome: 0 is success, 1 shows the
                // user-exists toast, and any other value, such as 2, is shown as "Login Error: 2".
                if (result.contentEquals("0")) {
                    return true;
                } else {
                    // Toasts must be made on the main thread, so the message is posted there from
                    // this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(result.contentEquals("1")){
                                Toast.makeText(getApplicationContext(),
                                        "Login Error: User Exists", Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(),
                                        "Login Error: " + result, Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                    // The error is shown already: null tells onPostExecute to show no other.
                    return null;
                }
            } catch (JSONException e) {
                // Malformed JSON, or a body without a result array, ends here with false.
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                if (connection != null) {
                    connection.disconnect();
                }
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null)
                return;
            // Success starts SearchShop and finishes this screen, so Back does not return to the
            // login form.
            if (success) {
                Intent myIntent = new Intent(getApplicationContext(), SearchShop.class);
                startActivity(myIntent);
                finish();
            } else {
                // Internet state is checked only afterwards, to choose the message. Every other
                // cause of false, including a server error status, is reported as a wrong user
                // name or password.
                if (!Common.isInternetConnected(getApplicationContext())){
                    Toast.makeText(getApplicationContext(),"Internet required for login",Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Username or password is wrong!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
