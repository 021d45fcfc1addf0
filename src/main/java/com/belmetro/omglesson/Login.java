/*
 * Collects a username and password, rejects empty fields, and posts both as a JSON body to the
 * login endpoint. A progress dialog covers the request and is dismissed in both the success and
 * the error callback. On a success response the profile data and account type are stored in the
 * default shared preferences and in MyApp.userType, three local broadcasts announce the login, and
 * the activity finishes. The back button does nothing, so the only finish call here is the one
 * after a successful login.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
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

////////////////////////////////////////////////////////////////////////////////////////////////////
public class Login extends AppCompatActivity {

    EditText txtEmail, txtPassword;
    /**
     * Holds the dialog from the most recent showProgress call, which hideProgress dismisses.
     */
    SweetAlertDialog pDialog;
    private InputMethodManager imm;

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls, or those lookups find no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    //----------------------------------------------------------------------------------------------
    public void loginBtn(View v){

        // Only length is checked, so input made of spaces passes; the email field is sent as the
        // username.
        if(txtEmail.getText().length() == 0 ) {
            showAlert("MISSING INPUT", "Please enter your username.");
            txtEmail.requestFocus();
        }else if(txtPassword.getText().length() == 0 ){
            showAlert("MISSING INPUT", "Please enter your password.");
            txtPassword.requestFocus();
        }else{
            // The keyboard is hidden for both fields so it does not cover the progress dialog or
            // any alert.
            imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
            doLogin();
        }

    }

    //----------------------------------------------------------------------------------------------
    private void doLogin(){

        // The dialog is not cancelable, so the user cannot dismiss it while the request is
        // running.
        showProgress("Please wait...");

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("username", txtEmail.getText());
            jsObject.put("password", txtPassword.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.LOGIN)
                .addJSONObjectBody(jsObject)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgress();

                        try {
                            // A responseCode of 1 means success, and any other value shows the
                            // server's message. A missing key throws, and after the catch the
                            // dialog is already gone but no alert appears.
                            if(response.getInt("responseCode") == 1){
                                // The profile is stored as JSON text, and the account type is kept
                                // in shared preferences and also in MyApp.userType, so code in the
                                // running process can read it without touching preferences.
                                SharedPreferences.Editor wrtData = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit();
                                wrtData.putString("profileData", response.getJSONObject("data").toString());
                                wrtData.putString("userType", response.getJSONObject("data").getString("account_type"));
                                MyApp.userType = response.getJSONObject("data").getString("account_type");

                                wrtData.putBoolean("loggedIn", true);
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so receivers of the broadcasts below can already
                                // read the new values.
                                wrtData.apply();

                                // Receivers registered with LocalBroadcastManager under these
                                // action names are notified in-process after the login data is
                                // saved.
                                Intent intent = new Intent("fetchProfileData");
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

                                Intent intent2 = new Intent("addPushDevice");
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent2);

                                Intent intent3 = new Intent("reloadSettings");
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent3);

                                // Closes the login screen and returns to the activity beneath it.
                                finish();
                            }else{
                                showAlert("SORRY", response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Every request failure, whatever its cause, ends with the same offline
                        // message after the dialog is dismissed.
                        hideProgress();
                        showAlert("ERROR", "The Internet connection appears to be offline.");
                    }
                });
    }

    /**
     * Registration happens on a web page, opened through ACTION_VIEW in whatever app handles the
     * link.
     */
    public void openRegister(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lessons-site.example/lessons/web"));
        startActivity(intent);
    }

    //----------------------------------------------------------------------------------------------
    public void openForgotPassword(View v){
        Intent i = new Intent(this, Forgot.class);
        startActivity(i);
    }

    //----------------------------------------------------------------------------------------------
    private boolean isEmailValid(Editable e) {
        return !TextUtils.isEmpty(e) && Patterns.EMAIL_ADDRESS.matcher(e).matches();
    }

    //----------------------------------------------------------------------------------------------
    private void showProgress(String message){
        // A new dialog is built on each call; hideProgress only dismisses the latest one.
        pDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        // Not cancelable, so only hideProgress can close this dialog.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    //----------------------------------------------------------------------------------------------
    private void hideProgress(){
        // Both request callbacks call this first, so the dialog closes whether the request
        // succeeds or fails.
        pDialog.dismiss();
    }

    //----------------------------------------------------------------------------------------------
    private void showAlert(String theTitle, String theMessage){
        // The empty onOK means acknowledging the alert triggers no further action.
        PlugAlertDialog.create(this, theTitle, theMessage, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        }).show();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // supress backbutton
    }
}
