/*
 * Keeps theme colors as static ints shared across the process, grouped by screen and by role:
 * background or text, light, dark, highlight (HL) and hover. Each setter takes one screen's
 * JSONObject. For each key it looks for, it either parses the string with Color.parseColor or
 * assigns a fixed fallback built from white, black or purple. A setter writes only its own group,
 * so setters can run in any order. Until its setter runs, a field without an initializer here
 * reads 0, which is fully transparent. Color.parseColor throws IllegalArgumentException on an
 * unrecognised string; fields already assigned in that call keep their new values, and the rest
 * keep their old ones.
 */
package quavebex.sk.tvklan.data;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Colors {

    /**
     * Assigned only by setMainMenuColors; each of these is 0 before that call.
     */
    public static int mainMenuBgDark, mainMenuBgLight, mainMenuBgHL, mainMenuBgHover;
    /**
     * The settings colors start with alpha byte B0 so they are semi-transparent before
     * setSettingsColors runs. That setter overwrites all seven settings fields, and its fallbacks
     * are opaque, so a missing key also changes the alpha.
     */
    public static int settingsBgDark = Color.parseColor("#B0000000"), settingsBgLight = Color.parseColor("#B0FFFFFF"), settingsBgHover = Color.parseColor("#B0E5356F");
    public static int liveTvBgDark, liveTvBgLight, liveTvBgHL, liveTvBgHover;
    public static int mosaicBgDark, mosaicBgHL, mosaicBgHover;
    public static int archiveBgLight, archiveBgDark, archiveBgHover;
    public static int epgBgLight, epgBgDark, epgBgHL, epgBgHover;
    public static int welcomeBgLight;
    public static int voucherBgHL;
    public static int mainMenuTextDark, mainMenuTextLight, mainMenuTextHover;
    public static int settingsTextDark = Color.parseColor("#B0FFFFFF"), settingsTextLight = Color.parseColor("#B0000000"), settingsTextHover = Color.parseColor("#B0FFFFFF");
    public static int liveTvTextDark, liveTvTextLight, liveTvTextHL, liveTvTextHover;
    public static int mosaicTextDark, mosaicTextHL, mosaicTextHover;
    public static int archiveTextDark, archiveTextLight, archiveTextHover;
    public static int epgTextDark, epgTextLight, epgTextHL;
    public static int welcomeTextDark, welcomeTextLight, welcomeTextHL;
    public static int voucherTextHL;
    /**
     * The archive secondary-text pair is set by setArchiveColors. settingsText2Light has no dark
     * counterpart and is set by setSettingsColors.
     */
    public static int archiveText2Dark, archiveText2Light, settingsText2Light = Color.parseColor("#B0E5356F");
    /**
     * The six-digit form parses as opaque. These fields are not final, so reassigning white or
     * black changes the fallbacks of any later setter call.
     */
    public static int white = Color.parseColor("#ffffff");
    public static int black = Color.parseColor("#000000");

    /**
     * purple is the usual highlight and hover fallback below; no setter here reads pink.
     */
    public static int purple = Color.parseColor("#673AB7"), pink = Color.parseColor("#E040FB");

    /**
     * Alpha levels on a 0 to 255 scale: 0.75 × 255 = 191.25, stored as 191; 0.30 × 255 = 76.5,
     * stored as 77; 0.50 × 255 = 127.5, stored as 128.
     */
    public static int alpha_75 = 191, alpha_30 = 77, alpha_50 = 128;


    /**
     * No BG_HL key is read for the main menu. Its background hover falls back to white, while its
     * text hover falls back to purple.
     */
    public static void setMainMenuColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_LIGHT")) {
            mainMenuBgLight = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            mainMenuBgLight = white;
        }

        if (colors.has("BG_DARK")) {
            mainMenuBgDark = Color.parseColor(colors.getString("BG_DARK"));
        } else {
            mainMenuBgDark = black;
        }
        if (colors.has("BG_HOVER")) {
            mainMenuBgHover = Color.parseColor(colors.getString("BG_HOVER"));
        } else {
            mainMenuBgHover = white;
        }
        // Reads BG_LIGHT again, so mainMenuBgHL equals mainMenuBgLight in both branches.
        // Color.WHITE is the same int that white starts with.
        if (colors.has("BG_LIGHT")) {
            mainMenuBgHL = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            mainMenuBgHL = Color.WHITE;
        }
        if (colors.has("TEXT_LIGHT")) {
            mainMenuTextLight = Color.parseColor(colors.getString("TEXT_LIGHT"));
        } else {
            mainMenuTextLight = white;
        }
        if (colors.has("TEXT_DARK")) {
            mainMenuTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            // Both text fallbacks are white here. setLiveTvColors, by contrast, falls back to
            // black for TEXT_LIGHT.
            mainMenuTextDark = white;
        }
        if (colors.has("TEXT_HOVER")) {
            mainMenuTextHover = Color.parseColor(colors.getString("TEXT_HOVER"));
        } else {
            mainMenuTextHover = purple;
        }
    }

    /**
     * Reads eight keys. The fallbacks pair a white light background with black text and a black
     * dark background with white text; highlight and hover fall back to a purple background with
     * white text.
     */
    public static void setLiveTvColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_LIGHT")) {
            liveTvBgLight = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            liveTvBgLight = white;
        }
        if (colors.has("BG_DARK")) {
            liveTvBgDark = Color.parseColor(colors.getString("BG_DARK"));
        } else {
            liveTvBgDark = black;
        }
        if (colors.has("BG_HL")) {
            liveTvBgHL = Color.parseColor(colors.getString("BG_HL"));
        } else {
            liveTvBgHL = purple;
        }
        if (colors.has("BG_HOVER")) {
            liveTvBgHover = Color.parseColor(colors.getString("BG_HOVER"));
        } else {
            liveTvBgHover = purple;
        }
        if (colors.has("TEXT_LIGHT")) {
            liveTvTextLight = Color.parseColor(colors.getString("TEXT_LIGHT"));
        } else {
            liveTvTextLight = black;
        }
        if (colors.has("TEXT_DARK")) {
            liveTvTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            liveTvTextDark = white;
        }
        if (colors.has("TEXT_HL")) {
            liveTvTextHL = Color.parseColor(colors.getString("TEXT_HL"));
        } else {
            liveTvTextHL = white;
        }
        if (colors.has("TEXT_HOVER")) {
            liveTvTextHover = Color.parseColor(colors.getString("TEXT_HOVER"));
        } else {
            liveTvTextHover = white;
        }

    }

    /**
     * Mosaic has no light variant: only the DARK, HL and HOVER keys are read, and any LIGHT key is
     * ignored.
     */
    public static void setMosaicColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_DARK")) {
            mosaicBgDark = Color.parseColor(colors.getString("BG_DARK"));
        } else {
            mosaicBgDark = black;
        }
        if (colors.has("BG_HL")) {
            mosaicBgHL = Color.parseColor(colors.getString("BG_HL"));
        } else {
            mosaicBgHL = purple;
        }
        if (colors.has("BG_HOVER")) {
            mosaicBgHover = Color.parseColor(colors.getString("BG_HOVER"));
        } else {
            mosaicBgHover = purple;
        }
        if (colors.has("TEXT_DARK")) {
            mosaicTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            mosaicTextDark = white;
        }
        if (colors.has("TEXT_HL")) {
            mosaicTextHL = Color.parseColor(colors.getString("TEXT_HL"));
        } else {
            mosaicTextHL = white;
        }
        if (colors.has("TEXT_HOVER")) {
            mosaicTextHover = Color.parseColor(colors.getString("TEXT_HOVER"));
        } else {
            mosaicTextHover = white;
        }

    }

    /**
     * All or nothing: both keys must be present. An object with only BG_HOVER is ignored, leaving
     * purple and black. The HOVER keys feed the fields named HL.
     */
    public static void setVoucherColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_HOVER") && colors.has("TEXT_HOVER")) {
            voucherBgHL = Color.parseColor(colors.getString("BG_HOVER"));
            voucherTextHL = Color.parseColor(colors.getString("TEXT_HOVER"));
        } else {
            voucherBgHL = purple;
            voucherTextHL = black;
        }

    }

    /**
     * Unlike the other screens, BG_LIGHT falls back to purple here. The TEXT2 keys fill the
     * secondary-text pair, with white for light and purple for dark.
     */
    public static void setArchiveColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_LIGHT")) {
            archiveBgLight = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            archiveBgLight = purple;
        }
        if (colors.has("BG_DARK")) {
            archiveBgDark = Color.parseColor(colors.getString("BG_DARK"));
        } else {
            archiveBgDark = black;
        }
        if (colors.has("BG_HOVER")) {
            archiveBgHover = Color.parseColor(colors.getString("BG_HOVER"));
        } else {
            archiveBgHover = purple;
        }
        if (colors.has("TEXT_LIGHT")) {
            archiveTextLight = Color.parseColor(colors.getString("TEXT_LIGHT"));
        } else {
            archiveTextLight = white;
        }
        if (colors.has("TEXT_DARK")) {
            archiveTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            archiveTextDark = white;
        }
        if (colors.has("TEXT_HOVER")) {
            archiveTextHover = Color.parseColor(colors.getString("TEXT_HOVER"));
        } else {
            archiveTextHover = white;
        }
        if (colors.has("TEXT2_LIGHT")) {
            archiveText2Light = Color.parseColor(colors.getString("TEXT2_LIGHT"));
        } else {
            archiveText2Light = white;
        }
        if (colors.has("TEXT2_DARK")) {
            archiveText2Dark = Color.parseColor(colors.getString("TEXT2_DARK"));
        } else {
            archiveText2Dark = purple;
        }

    }

    /**
     * Settings has no highlight key. Its fallbacks are opaque and replace the semi-transparent
     * initial values.
     */
    public static void setSettingsColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_LIGHT")) {
            settingsBgLight = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            settingsBgLight = white;
        }
        if (colors.has("BG_DARK")) {
            settingsBgDark = Color.parseColor(colors.getString("BG_DARK"));
        } else {
            settingsBgDark = black;
        }
        if (colors.has("BG_HOVER")) {
            settingsBgHover = Color.parseColor(colors.getString("BG_HOVER"));
        } else {
            settingsBgHover = purple;
        }
        if (colors.has("TEXT_LIGHT")) {
            settingsTextLight = Color.parseColor(colors.getString("TEXT_LIGHT"));
        } else {
            settingsTextLight = black;
        }
        if (colors.has("TEXT_DARK")) {
            settingsTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            settingsTextDark = white;
        }
        if (colors.has("TEXT_HOVER")) {
            settingsTextHover = Color.parseColor(colors.getString("TEXT_HOVER"));
        } else {
            settingsTextHover = white;
        }
        if (colors.has("TEXT2_LIGHT")) {
            settingsText2Light = Color.parseColor(colors.getString("TEXT2_LIGHT"));
        } else {
            settingsText2Light = purple;
        }

    }

    /**
     * Reads seven keys. EPG has no TEXT_HOVER key and no field for it.
     */
    public static void setEpgColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_LIGHT")) {
            epgBgLight = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            epgBgLight = white;
        }
        if (colors.has("BG_DARK")) {
            epgBgDark = Color.parseColor(colors.getString("BG_DARK"));
        } else {
            epgBgDark = black;
        }
        if (colors.has("BG_HL")) {
            epgBgHL = Color.parseColor(colors.getString("BG_HL"));
        } else {
            epgBgHL = purple;
        }
        if (colors.has("BG_HOVER")) {
            epgBgHover = Color.parseColor(colors.getString("BG_HOVER"));
        } else {
            epgBgHover = purple;
        }
        if (colors.has("TEXT_LIGHT")) {
            epgTextLight = Color.parseColor(colors.getString("TEXT_LIGHT"));
        } else {
            epgTextLight = black;
        }
        if (colors.has("TEXT_DARK")) {
            epgTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            epgTextDark = white;
        }
        if (colors.has("TEXT_HL")) {
            epgTextHL = Color.parseColor(colors.getString("TEXT_HL"));
        } else {
            epgTextHL = white;
        }
    }

    /**
     * All three text fallbacks are white, so an empty object leaves the text and the light
     * background both white.
     */
    public static void setWelcomeColors(JSONObject colors) throws JSONException {
        if (colors.has("BG_LIGHT")) {
            welcomeBgLight = Color.parseColor(colors.getString("BG_LIGHT"));
        } else {
            welcomeBgLight = white;
        }
        if (colors.has("TEXT_DARK")) {
            welcomeTextDark = Color.parseColor(colors.getString("TEXT_DARK"));
        } else {
            welcomeTextDark = white;
        }

        if (colors.has("TEXT_LIGHT")) {
            welcomeTextLight = Color.parseColor(colors.getString("TEXT_LIGHT"));
        } else {
            welcomeTextLight = white;
        }

        if (colors.has("TEXT_HL")) {
            welcomeTextHL = Color.parseColor(colors.getString("TEXT_HL"));
        } else {
            welcomeTextHL = white;
        }
    }
}
