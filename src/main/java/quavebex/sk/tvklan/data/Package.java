/*
 * Holds one package's id, name and validity strings, and formats the validity dates for display by
 * reparsing them from yyyy-MM-dd into dd.MM.yyyy.
 */
package quavebex.sk.tvklan.data;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Package {
    public int id;
    public String name;
    public String validFrom;
    public String validTo;
    public String validToTime;
    public String validFromTime;

    /**
     * A null or literal "null" value displays as "-". On a parse failure the stack trace is
     * printed and null is returned. Parsing reads only a leading yyyy-MM-dd, so trailing text such
     * as a time is dropped.
     */
    public String validFromString(){
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        String result = null;

        if(validFrom ==null || "null".equals(validFrom)){
            result = "-";
        } else {
            try {
                result = df2.format(df1.parse(validFrom));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * An open end (null or "null") displays as the default locale's infinity symbol from
     * DecimalFormatSymbols. Otherwise it uses the same conversion, and returns null when parsing
     * fails.
     */
    public String validToString(){

        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        String result = null;
        if(validTo ==null || "null".equals(validTo)){
            result = DecimalFormatSymbols.getInstance().getInfinity();
        } else {
            try {
                result = df2.format(df1.parse(validTo));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
