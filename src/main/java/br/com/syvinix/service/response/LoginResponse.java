/*
 * Gson target for the login reply data that LoginTask saves to preferences.
 */
package br.com.syvinix.service.response;

public class LoginResponse {
    public String user;
    public String userId;
    public Integer updateInterval;
    public Boolean wifiOnly;
}
