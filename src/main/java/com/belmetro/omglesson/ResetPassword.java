/*
 * Lets a user set a new password with a security code, for the user id passed in the "USER_ID"
 * extra. resetPassword checks the three fields in a fixed order and shows an alert for the first
 * problem it finds. doReset then posts the user id, code and new password, and shows a progress
 * dialog while the request runs. A responseCode of 1 shows a success alert whose OK button closes
 * the screen. Any other code, and any network error, shows an alert and leaves the form as it was.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ResetPassword extends AppCompatActivity {

    EditText txtCode, txtPassword, txtRepeatPassword;
    private InputMethodManager imm;
    SweetAlertDialog pDialog;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        txtCode = (EditText)findViewById(R.id.txtCode);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        txtRepeatPassword = (EditText)findViewById(R.id.txtRepeatPassword);

        // Kept so resetPassword can hide the keyboard before the request starts.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is absent, userId stays null.
            userId = extras.getString("USER_ID");
        }
    }

    public void resetPassword(View view) {
        // Only the first failing check runs, in this order: code entered, password entered,
        // password at least 8 characters, repeat entered, repeat at least 8 characters, then both
        // passwords match.
        if(txtCode.getText().length() == 0) {
            showAlert("MISSING INPUT", "Please enter the security code.");
            txtCode.requestFocus();
        } else if(txtPassword.getText().length() == 0) {
            showAlert("MISSING INPUT", "New password is required.");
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
            // Any view's window token works for this, and txtCode's is used here.
            imm.hideSoftInputFromWindow(txtCode.getWindowToken(),0);
            doReset();
        }
    }

    private void doReset() {
        showProgress("Please wait...");
        JSONObject userObj = new JSONObject();
        try {
            // If userId is null, JSONObject.put removes the key instead of storing a value.
            userObj.put("userId", userId);
            userObj.put("code", txtCode.getText());
            userObj.put("newpassword", txtPassword.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.SET_PASSWORD)
                .addJSONObjectBody(userObj)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is closed before parsing, so a JSONException below leaves
                        // the user with no dialog and no alert.
                        hideProgress();
                        try {
                            int responseCode = response.getInt("responseCode");
                            if (responseCode ==1) {
                                // Only a success response closes the screen, via successAlert. A
                                // failure keeps the form open so the user can retry.
                                successAlert("SUCCESS", response.getString("message"));
                            } else {
                                // The server's own message is shown, and the entered values stay
                                // in place.
                                showAlert("SORRY", response.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                        // Every request failure is reported as the offline message, whatever its
                        // cause.
                        showAlert("ERROR", "The Internet connection appears to be offline.");
                    }
                });
    }

    /**
     * A new dialog is built on each call, and hideProgress dismisses only the latest one.
     */
    private void showProgress(String message) {
        pDialog = new SweetAlertDialog(ResetPassword.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress() {
        pDialog.dismiss();
    }

    private void showAlert(String title, String message) {
        // The OK button only closes the alert, and the form stays open.
        PlugAlertDialog.create(ResetPassword.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        }).show();
    }

    // Closes the screen once the user acknowledges the alert
    private void successAlert(String title, String message) {
        PlugAlertDialog.create(ResetPassword.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
                finish();
            }
        }).show();
    }
}
