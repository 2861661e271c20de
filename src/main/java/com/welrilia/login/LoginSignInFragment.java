/*
 * Shows an e-mail and password form and passes taps on its button and link to the hosting
 * activity, which must implement ILoginSignInListener. onAttach binds the host as the listener,
 * and onCreateView finds the views and wires their clicks. The host then uses setInputEnabled and
 * setPasswordValue to lock the form or change the password field. Both setters touch views found
 * in onCreateView, so they work only after the view has been created.
 */
package com.welrilia.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilia.fragment.BaseSupportFragment;
import com.welrilia.welrilia.R;

/**
 * E-mail and password form laid over the login screen. The fields are handed to the host as
 * typed; the host checks them and signs in.
 */
public class LoginSignInFragment extends BaseSupportFragment {

    private ILoginSignInListener listener;
    private EditText etEmail;
    private EditText etPassword;
    private Button btnSignIn;
    private TextView tvCreateAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails the attach at once with a message naming the host, rather than failing later on
        // the first tap.
        try {
            listener = (ILoginSignInListener) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement ILoginSignInListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(R.layout.fragment_login_sign_in, inflater, container, savedInstanceState);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        tvCreateAccount = (TextView) view.findViewById(R.id.tvCreateAccount);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed untrimmed and may be empty; checking it is left to the
                // listener.
                listener.onSignBtnClicked(etEmail.getText().toString(), etPassword.getText().toString());
            }
        });
        tvCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateAccountClicked();
            }
        });
        return view;
    }

    /**
     * Disables the create-account link along with the fields, so while the form is locked no tap
     * reaches the listener.
     */
    public void setInputEnabled(boolean enabled) {
        etEmail.setEnabled(enabled);
        etPassword.setEnabled(enabled);
        btnSignIn.setEnabled(enabled);
        tvCreateAccount.setEnabled(enabled);
    }

    public void setPasswordValue(String password) {
        etPassword.setText(password);
    }
}
