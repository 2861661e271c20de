/*
 * Sends the user's edited profile to updateProfile.php and parses the reply into an
 * EditProfileJson. Name, username, email, gender, med_pref and race are always sent. Birth month,
 * day and year are left out when they are -1, and city, state and country are left out when
 * Utils.isEmpty reports them empty.
 */
package com.welrilia.api.gateways.profile;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.IntParam;
import com.api.connection.httpgateway.request.params.Param;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.EditProfileJson;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditProfileGateway extends WelriliaSingleResultGateway<EditProfileJson> {

    private String firstName;
    private String lastName;
    private String username;
    private String email;
    private String password;
    private String confirmedPassword;
    /**
     * gender, medPref and race are sent as given, with no sentinel check, unlike the birth fields.
     */
    private int gender;
    private int birthMonth;
    /**
     * birthDate holds the day of the month and is sent as the day parameter. A value of -1 in any
     * of the three birth fields means not set.
     */
    private int birthDate;
    private int birthYear;
    private String city;
    private String state;
    private String country;
    private int medPref;
    private int race;
	    
    public EditProfileGateway(String firstName,
                              String lastName,
                              String username,
                              String email,
                              int gender,
                              int birthMonth,
                              int birthDate,
                              int birthYear,
                              String city,
                              String state,
                              String country,
                              int medPref,
                              int race) {
        super(true);
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.email = email;
        this.gender = gender;
        this.birthMonth = birthMonth;
        this.birthDate = birthDate;
        this.birthYear = birthYear;
        this.city = city;
        this.state = state;
        this.country = country;
        this.medPref = medPref;
        this.race = race;
    }

    @Override
    protected EditProfileJson prepareObject(DataReader dataReader) {
        return new EditProfileJson(dataReader);
    }
	    
    @Override
    protected Request prepareRequest() {
        List<BaseParam> params = new ArrayList<BaseParam>();
        params.add(new Param("name_first", firstName));
        params.add(new Param("name_last", lastName));
        params.add(new Param("username", username));
        params.add(new Param("email", email));
        params.add(new IntParam("gender", gender));
        // Each birth part is checked on its own. With month 5, day -1 and year 1990, only month=5
        // and year=1990 are sent.
        if (birthMonth != -1) {
            params.add(new IntParam("month", birthMonth));
        }
        if (birthDate != -1) {
            params.add(new IntParam("day", birthDate));
        }
        if (birthYear != -1) {
            params.add(new IntParam("year", birthYear));
        }
        // Empty location strings are dropped rather than sent as blank values, and each of the
        // three is checked independently.
        if (!Utils.isEmpty(city)) {
            params.add(new Param("city", city));
        }
        if (!Utils.isEmpty(state)) {
            params.add(new Param("state", state));
        }
        if (!Utils.isEmpty(country)) {
            params.add(new Param("country", country));
        }
        // med_pref and race follow the optional fields, so they are always the last two parameters
        // in the request.
        params.add(new IntParam("med_pref", medPref));
        params.add(new IntParam("race", race));
        return new GetRequest("updateProfile.php", params.toArray(new BaseParam[params.size()]));
    }
}
