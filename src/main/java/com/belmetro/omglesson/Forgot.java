/*
 * Asks for an email address, checks it on the device, and posts it to the reset-password endpoint.
 * continueBtn validates the address and only then hides the keyboard and calls doContinue, which
 * shows a non-cancelable progress dialog that each callback dismisses. When the server answers
 * with responseCode 1, the returned "userId" is stored in the userId field and passed to
 * ResetPassword as the "USER_ID" extra. This screen then finishes, so back does not return to it.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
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

public class Forgot extends AppCompatActivity {

    SweetAlertDialog pDialog;

    EditText txtEmail;

    private InputMethodManager imm;

    /**
     * Filled from the server reply and read by both onResponse and successAlert to build the
     * ResetPassword intent.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        txtEmail = (EditText)findViewById(R.id.txtEmail);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The empty check comes first, so a blank field reports missing input rather than an invalid
     * address.
     */
    public void continueBtn(View view) {

        if (txtEmail.getText().length() == 0) {
            showAlert("MISSING INPUT", "Please enter your email address.");
            txtEmail.requestFocus();
        } else if (!isEmailValid(txtEmail.getText())) {
            showAlert("WRONG INPUT","Please enter a valid email address.");
            txtEmail.requestFocus();
        } else {
            imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
            doContinue();
        }
    }

    private void doContinue() {
        showProgress("Please wait...");
        JSONObject json = new JSONObject();
        try {
            // The body holds only "email"; the reply must carry "userId" for navigation to happen.
            json.put("email", txtEmail.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.RESET_PASSWORD)
                .addJSONObjectBody(json)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            // If responseCode is 1 but "userId" is missing, getString throws
                            // before navigation. The user then stays here with no alert shown and
                            // the progress dialog already closed.
                            if (response.getInt("responseCode") == 1) {
                                userId = response.getString("userId");
                                Intent intent = new Intent(Forgot.this, ResetPassword.class);
                                intent.putExtra("USER_ID", userId);
                                startActivity(intent);
                                finish();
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
                        // Every failure, whatever its cause, shows the same offline message.
                        showAlert("ERROR", "The Internet connection appears to be offline.");
                    }
                });
    }

    private boolean isEmailValid(Editable email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showProgress(String message) {
        pDialog = new SweetAlertDialog(Forgot.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress() {
        pDialog.dismiss();
    }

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
     * Performs the same navigation as a successful response, but only after the user presses OK on
     * the alert.
     */
    private void successAlert(String title, String message) {
        PlugAlertDialog
                .create(this, title, message, new PlugAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onOK() {
                        Intent intent = new Intent(Forgot.this, ResetPassword.class);
                        intent.putExtra("USER_ID", userId);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }
}
