/*
 * Plain data holder for login fields, with no behaviour of its own.
 */
package br.com.syvinix.service.request;

public class LoginRequest {
    public String username;
    public String password;
    public String imei;
    public String dominio;
    public String version;
    public String token;
}
