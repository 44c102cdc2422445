/*
 * Plain public-field holder pairing an integer code with a status string.
 */
package quavebex.sk.tvklan.data;

public class RegistrationPingResponse {
    public int code;
    public String status;
}
