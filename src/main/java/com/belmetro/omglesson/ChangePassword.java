/*
 * Collects the current password and a new password typed twice, checks them on the device, and
 * posts them with the stored user id to the change-password endpoint. onCreate reads the user id
 * once from the "profileData" JSON in default shared preferences. The button handler
 * changePassword validates the input and, only when every check passes, hides the keyboard and
 * calls doChange. doChange shows a non-cancelable progress dialog that each network callback
 * dismisses before showing a result alert, and on success pressing OK on that alert closes the
 * screen.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.PlugAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    /**
     * Set by showProgress and dismissed by hideProgress, so hideProgress relies on showProgress
     * having run first.
     */
    SweetAlertDialog pDialog;
    Toolbar toolbar;
    EditText txtCurrentPassword;
    EditText txtPassword;
    EditText txtRepeatPassword;
    /**
     * Stays null if "profileData" is absent or lacks "user_id", because the parse error is only
     * printed.
     */
    String userId;

    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        txtCurrentPassword = (EditText)findViewById(R.id.txtCurrentPassword);
        txtPassword = (EditText)findViewById(R.id.txtPassword1);
        txtRepeatPassword = (EditText)findViewById(R.id.txtPassword2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Change Password");
        setSupportActionBar(toolbar);
        // Together with onSupportNavigateUp, this makes the toolbar's up arrow act as the back
        // button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
            try {
                JSONObject jsonObj = new JSONObject(profileData);
                userId = jsonObj.getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, which shows an alert and moves focus
     * to that field. Empty is tested before length, so an empty new password reports missing
     * input, "abc12345" (8 characters) passes, and "abc1234" (7) reports the 8-character rule.
     * Both copies are length-checked before they are compared, so a 7-character repeat fails on
     * length even when it matches.
     */
    public void changePassword(View view) {

        if (txtCurrentPassword.getText().length() == 0) {
            showAlert("MISSING INPUT", "Enter your current password.");
            txtCurrentPassword.requestFocus();
        } else if (txtPassword.getText().length() == 0) {
            showAlert("MISSING INPUT","New password is required.");
            txtPassword.requestFocus();
        } else if (txtPassword.getText().length() < 8) {
            showAlert("WRONG INPUT", "New password must be at least 8 characters.");
            txtPassword.requestFocus();
        } else if (txtRepeatPassword.getText().length() == 0) {
            showAlert("MISSING INPUT", "Please repeat your new password.");
            txtRepeatPassword.requestFocus();
        } else if (txtRepeatPassword.getText().length() < 8) {
            showAlert("WRONG INPUT", "Repeated new password must be at least 8 characters.");
            txtRepeatPassword.requestFocus();
        } else if (!txtPassword.getText().toString().equals(txtRepeatPassword.getText().toString())) {
            showAlert("PASSWORD MISMATCH", "Your passwords do not match.");
            txtRepeatPassword.requestFocus();
        } else {
            imm.hideSoftInputFromWindow(txtCurrentPassword.getWindowToken(), 0);
            doChange();
        }
    }

    /**
     * The body carries "userId", "currentpassword" and "newpassword". The progress dialog shown
     * first is cleared in both onResponse and onError, so every completed request removes it.
     */
    private void doChange() {
        showProgress("Please wait...");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("currentpassword", txtCurrentPassword.getText());
            json.put("newpassword", txtPassword.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.CHANGE_PASSWORD)
                .addJSONObjectBody(json)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            // A responseCode of 1 means success, and any other code shows the
                            // server's "message". If either key is missing, the JSONException is
                            // printed and no alert appears, although the progress dialog is
                            // already gone.
                            if (response.getInt("responseCode") == 1) {
                                successAlert("SUCCESS", response.getString("message"));
                            } else {
                                showAlert("SORRY", response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                        // Every request failure, whatever its cause, is reported with this same
                        // offline message.
                        showAlert("ERROR", "The Internet connection appears to be offline.");
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showProgress(String message) {
        pDialog = new SweetAlertDialog(ChangePassword.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        // Not cancelable, so the back key cannot dismiss it while the request is in flight.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress() {
        pDialog.dismiss();
    }

    /**
     * The OK handler is empty, so dismissing this alert leaves the user on the screen to correct
     * the input.
     */
    private void showAlert(String title, String message) {
        PlugAlertDialog
                .create(this, title, message, new PlugAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onOK() {
                    }
                })
                .show();
    }

    /**
     * Unlike showAlert, pressing OK here calls finish, which closes the screen after a successful
     * change.
     */
    private void successAlert(String title, String message) {
        PlugAlertDialog
                .create(this, title, message, new PlugAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onOK() {
                        finish();
                    }
                })
                .show();
    }
}
