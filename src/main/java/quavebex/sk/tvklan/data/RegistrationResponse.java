/*
 * Plain public-field holder for a reply carrying two codes, a message, a skip flag and a raw JSON
 * object.
 */
package quavebex.sk.tvklan.data;

import org.json.JSONObject;

public class RegistrationResponse {
    public int code;
    public int zoneCode;
    public String message;
    public boolean skipRegistration;
    public JSONObject ping;
}
