/*
 * Signs a user in by sending "username:password" as Base64 to the login method and, on success,
 * storing the token, the remember-me choice and whether the user is a sales manager before opening
 * HomeActivity. On devices with enrolled fingerprints, new credentials are saved and the user is
 * asked whether to use biometrics; with biometrics on, onResume asks for a fingerprint, then fills
 * the fields from the saved credentials and runs performLogin again. Saved username, password and
 * flags live in Utils and are shared by performLogin, completeLogin and onResume. onPause cancels
 * any pending fingerprint scan.
 */
package com.valbetix.a10cast;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private Utils utils;
    private EditText userNameText;
    private EditText passwordText;
    private CheckBox rememberMeCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColour));

        utils = new Utils();

        userNameText = findViewById(R.id.usernameText);
        passwordText = findViewById(R.id.passwordText);
        rememberMeCheck = findViewById(R.id.rememberMeBox);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        loginButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });

        final ImageView bigLogo = findViewById(R.id.bigLogo);
        bigLogo.setLongClickable(true);
        bigLogo.setClickable(true);

        // A long press on the logo switches the endpoint through Utils and shows the new one;
        // returning true consumes the press so no click follows.
        bigLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                utils.setEndpoint(LoginActivity.this);

                Toast.makeText(LoginActivity.this,"Endpoint is now " + utils.getEndpoint(LoginActivity.this), Toast.LENGTH_LONG).show();
                return true;
            }
        });


    }


    private void performLogin(){
        final String username = userNameText.getText().toString();
        final String password = passwordText.getText().toString();

        final ExecuteMethod executeMethod = new ExecuteMethod(this);

        // The credentials are joined with a colon and Base64-encoded from UTF-8, e.g. "a:b"
        // becomes "YTpi"; the DEFAULT flag also appends a line break to the encoded string.
        String credentials = username + ":" + password;
        byte[] utf8Bytes;
        try {
            utf8Bytes = credentials.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported on Android, so this return, which skips the request, is
            // not expected to run.
            return;
        }
        executeMethod.setLoginBase64(Base64.encodeToString(utf8Bytes,Base64.DEFAULT));
        executeMethod.setMethod("login");

        executeMethod.showProgress(this, "Logging in");

        executeMethod.executeWithCompletion(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject jObject = executeMethod.getResult();
                                                        // result handling
                                                        if (jObject.getString("status").equals("Success")) {
                                                            // The token and remember-me choice are stored before
                                                            // any biometric branching, so every successful path
                                                            // keeps them.
                                                            utils.setToken(LoginActivity.this, jObject.getString("token"));
                                                            utils.setRememberMe(LoginActivity.this, rememberMeCheck.isChecked());

                                                            // Only the exact userType "SalesRep" counts as a
                                                            // sales rep; any other value is treated as a sales
                                                            // manager.
                                                            if(jObject.getString("userType").equals("SalesRep")){
                                                                utils.setIsSalesManager(LoginActivity.this, false);
                                                            } else{
                                                                utils.setIsSalesManager(LoginActivity.this, true);
                                                            }

                                                            // FingerprintManager exists only from API 23, and
                                                            // the biometric paths also need detected hardware
                                                            // and at least one enrolled fingerprint.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                                                                if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                                                                    // Biometrics are supported
                                                                    if (!username.equals(utils.getUsername(LoginActivity.this)) || !password.equals(utils.getPassword(LoginActivity.this))) {
                                                                        utils.setUsername(LoginActivity.this, username);
                                                                        utils.setPassword(LoginActivity.this, password);
                                                                        completeLogin(true);
                                                                        return;
                                                                    } else {
                                                                        if (utils.isBiometrics(LoginActivity.this)) {
                                                                            utils.setUsername(LoginActivity.this, username);
                                                                            utils.setPassword(LoginActivity.this, password);
                                                                            completeLogin(false);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Without remember-me the stored credentials are
                                                            // emptied, which also stops onResume from offering
                                                            // fingerprint login, because that needs both to be
                                                            // non-empty.
                                                            if (!rememberMeCheck.isChecked()) {
                                                                utils.setUsername(LoginActivity.this, "");
                                                                utils.setPassword(LoginActivity.this, "");
                                                            } else {
                                                                utils.setUsername(LoginActivity.this, username);
                                                                utils.setPassword(LoginActivity.this, password);
                                                            }
                                                            completeLogin(false);
                                                        } else{
                                                            utils.showErrorInAlert(LoginActivity.this, "Login error", "Invalid login, please check your email and password");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        utils.showErrorInAlert(LoginActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                                                    }
                                                }
                                            },
                new Runnable() {
                    @Override
                    public void run() {
                        utils.showErrorInAlert(LoginActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                }
        );
    }

    /**
     * With showAlert true, Yes turns biometrics on and keeps the saved credentials even without
     * remember-me; No turns it off and clears them unless remember-me is checked. The dialog is
     * cancelable, so dismissing it with Back or a tap outside runs neither button, leaves
     * biometrics unchanged and starts no HomeActivity.
     */
    private void completeLogin(boolean showAlert){
        if(showAlert){
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(true);
            builder.setTitle("Use biometrics?");
            builder.setMessage("Would you like to use your fingerprint to secure these login details in the future?");
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            utils.setBiometrics(LoginActivity.this, true);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            intent.putExtra("salesManager", utils.getSalesManager(LoginActivity.this));
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            utils.setBiometrics(LoginActivity.this, false);
                            if (!rememberMeCheck.isChecked()) {
                                utils.setUsername(LoginActivity.this, "");
                                utils.setPassword(LoginActivity.this, "");
                            }

                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            intent.putExtra("salesManager", utils.getSalesManager(LoginActivity.this));
                            startActivity(intent);

                        }

                    });
            final AlertDialog alert = builder.create();
            alert.show();

        } else {
            // LoginActivity is not finished, so returning to it runs onResume again, which can
            // show the fingerprint prompt again.
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.putExtra("salesManager", utils.getSalesManager(LoginActivity.this));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Fingerprint login is offered only when biometrics are on and a username and password are
        // both saved.
        if(utils.isBiometrics(LoginActivity.this) && utils.getPassword(LoginActivity.this).length() > 0 && utils.getUsername(LoginActivity.this).length() > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setIcon(R.drawable.fingerprint);
            builder.setCancelable(true);
            builder.setTitle("Login with fingerprint");
            builder.setMessage("Place your fingerprint on the sensor to login with biometrics.");
            // Choosing manual login stops the scan and clears the fields, so the user types the
            // credentials themselves.
            builder.setPositiveButton("Login without fingerprint",
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userNameText.setText("");
                            passwordText.setText("");
                            Reprint.cancelAuthentication();
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            // performLogin reads the EditTexts, so on success the saved credentials are written
            // into the fields first and the login is then sent as if typed.
            Reprint.authenticate(new AuthenticationListener() {
                @Override
                public void onSuccess(int moduleTag){
                    userNameText.setText(utils.getUsername(LoginActivity.this));
                    passwordText.setText(utils.getPassword(LoginActivity.this));
                    alert.dismiss();

                    // perform login
                    performLogin();
                }

                // The dialog closes and the fields are cleared on every failure, fatal or not.
                @Override
                public void onFailure(AuthenticationFailureReason failureReason,boolean fatal,
                                       CharSequence errorMessage,
                                      int moduleTag,
                                      int errorCode){
                    userNameText.setText("");
                    passwordText.setText("");

                    alert.dismiss();

                }
            });
        } else {
            // Fills the form from storage; when remember-me was off these values are empty
            // strings, leaving the fields blank.
            userNameText.setText(utils.getUsername(this));
            passwordText.setText(utils.getPassword(this));
            rememberMeCheck.setChecked(utils.getRememberMe(this));
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancels any scan started in onResume so the sensor is not kept listening while the
        // screen is hidden; the next onResume starts a new one if the conditions still hold.
        Reprint.cancelAuthentication();
        super.onPause();
    }
}
