package com.welrilia.login;

/**
 * Receives the registration form's raw fields. Both password and passwordRepeat are passed so the
 * implementer can compare them.
 */
public interface IRegistrationListener {

    /**
     * This method is invoked when the "Submit" button is pressed on the
     * RegistrationFragment view
     * @param firstName The first name provided by the user
     * @param lastName The last name provided by the user
     * @param emailAddress The email address provided by the user
     * @param password The password provided by the user
     * @param passwordRepeat The password repeat provided by the user
     */
    public void onSubmitClicked(String firstName, String lastName, String emailAddress, String password, String passwordRepeat);
}
