package com.calravio.webtop.server.login;

import com.calravio.webtop.server.util.WebTopException;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks a user's login; the class configured as "Login/webtoplogin.authenticator" is used.
 */
public interface IAuthenticate
{
	/**
	 * @return true when the user may log in
	 * @throws WebTopException with the message for the user when the login fails
	 */
	boolean authenticate(String a_user, String a_password, HttpServletRequest a_request) throws WebTopException;
}
