/*
 * Shows a registration form of names, e-mail and a password typed twice, and hands all five values
 * to the hosting activity, which must implement IRegistrationListener. onAttach binds the host,
 * and onCreateView finds the fields and wires the submit button. setInputEnabled lets the host
 * lock or unlock the form. It relies on views set in onCreateView, so it must not be called before
 * the view exists.
 */
package com.welrilia.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welrilia.fragment.BaseSupportFragment;
import com.welrilia.welrilia.R;

/**
 * Registration form laid over the login screen. The fields are handed to the host as typed; the
 * server checks them.
 */
public class RegistrationFragment extends BaseSupportFragment {

    private IRegistrationListener listener;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etPasswordRepeat;
    private Button btnSubmit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface stops the attach here with a
            // ClassCastException naming it.
            listener = (IRegistrationListener) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement IRegistrationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(R.layout.fragment_registration, inflater, container, savedInstanceState);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPasswordRepeat = (EditText) view.findViewById(R.id.etPasswordRepeat);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both password entries go out as typed; the fragment does not compare them, and
                // empty fields are sent as "".
                listener.onSubmitClicked(etFirstName.getText().toString(), etLastName.getText().toString(),
                        etEmail.getText().toString(), etPassword.getText().toString(), etPasswordRepeat.getText().toString());
            }
        });
        return view;
    }

    /**
     * A disabled submit button fires no click, so no further submit reaches the listener until the
     * host enables the form again.
     */
    public void setInputEnabled(boolean enabled) {
        etFirstName.setEnabled(enabled);
        etLastName.setEnabled(enabled);
        etEmail.setEnabled(enabled);
        etPassword.setEnabled(enabled);
        etPasswordRepeat.setEnabled(enabled);
        btnSubmit.setEnabled(enabled);
    }
}
