package com.welrilia.login;

/**
 * Callback from the sign-in screen to its host. The host performs the actual login and any
 * navigation.
 */
public interface ILoginSignInListener {

    /**
     * This method is invoked when the login button is pressed in
     * the LoginSignInFragment
     * @param userName The username supplied by the user to login
     * @param userPassword The password supplied by the user to login
     */
    public void onSignBtnClicked(String userName, String userPassword);

    /**
     * This method is invoked when a user wants to get to the Registration screen
     */
    public void onCreateAccountClicked();
}
