/*
 * Turns the <name> colour and decoration tags that the messages and config.yml use into the
 * game's section-sign codes. A tag it doesn't know stays as typed.
 */
package fun.pelrarel.susmenu;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Text {

    /** Tag names in the order of their codes in CODES. */
    private static final List<String> NAMES = List.of("black", "dark_blue", "dark_green", "dark_aqua",
            "dark_red", "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red",
            "light_purple", "yellow", "white", "obfuscated", "bold", "strikethrough", "underlined",
            "italic", "reset");
    private static final String CODES = "0123456789abcdefklmnor";
    private static final Pattern TAG = Pattern.compile("<([a-z_]+)>");

    private Text() {}

    static String color(String s) {
        // Every tag gives its code even at the end of the text, so a label appended after
        // color("<gray> - <white>") shows white.
        return TAG.matcher(s).replaceAll(m -> {
            int i = NAMES.indexOf(m.group(1));
            return i < 0 ? Matcher.quoteReplacement(m.group()) : "§" + CODES.charAt(i);
        });
    }
}
