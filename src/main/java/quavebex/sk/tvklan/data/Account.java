/*
 * Plain holder for a guest account's identity, contact and profile fields plus its list of Package
 * entries, with public fields and no logic.
 */
package quavebex.sk.tvklan.data;

import java.util.ArrayList;

public class Account {
    public int guestId;
    public int localityId;
    public boolean anonymous;
    public String name;
    public String address;
    public String city;
    public String language;
    public String country;
    public String phone;
    public String email;
    public String birthDate;
    public String identifier;
    public ArrayList<Package> packages;
}
