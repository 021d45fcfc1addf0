/*
 * Shows a fixed account-created alert as soon as the screen is created and starts Login when its
 * OK is pressed. The other private helpers handle progress dialogs, alerts and requests.
 * genericCall shows progress, posts a JSON body to the login endpoint, and hides progress in each
 * callback before reacting to the reply.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.PlugConfirmAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the login layout, shows an account-created alert, then opens Login on top of this screen
 * once the alert is dismissed.
 */
public class Clipboard extends AppCompatActivity {

    /**
     * Assigned by showProgress; hideProgress needs it to be set.
     */
    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Login opens once the alert is dismissed, so the alert is seen first.
        PlugAlertDialog.create(this, "SUCCESS", "Your account has been created successfully.", new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
                startActivity(new Intent(Clipboard.this, Login.class));
            }
        }).show();
    }

    private void showProgress(String message) {
        pDialog = new SweetAlertDialog(Clipboard.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress() {
        // Needs showProgress to have run first, otherwise pDialog is null.
        pDialog.hide();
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
     * Both button callbacks are empty, so whichever button is pressed triggers no action in this
     * class.
     */
    private void showConfirmAlert(String title, String message) {
        PlugConfirmAlertDialog
                .create(this, title, message, "OK", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Posts a single "key"/"value" pair to the login endpoint and logs the whole reply under the
     * tag "Log".
     */
    private void genericCall(){
        showProgress("Please wait...");
        JSONObject json = new JSONObject();
        try {
            json.put("key", "value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.LOGIN)
                .addJSONObjectBody(json)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        Log.d("Log", response.toString());

                        try {
                            // A responseCode of 1 leads to no action, and any other code shows the
                            // server's "message". A reply missing either key is only printed as a
                            // stack trace.
                            if (response.getInt("responseCode") == 1) {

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
                        // Any request failure is reported with the same offline message.
                        showAlert("ERROR", "The Internet connection appears to be offline.");
                    }
                });
    }
}
