package pobj.ci.writer;

/*
* Utility class for text colors in the terminal.
*
* Contains fields for text colors, background colors and attributes.
* To enable ANSI color codes, call the method enableANSIColors().
*
* Just include Colors.<Color> in your console output to colorize it.
*
* Example: System.out.println(Colors.RED + "This will print in red!" + Colors.RESET + "... and normal again.");
* */
public class Colors {

    /**
     * Every code starts empty, so text built with these fields carries no escape sequences until
     * enableANSIColors() runs. The fields are not final so that method can reassign them, and the
     * switch is global for every caller.
     */
    public static String RESET = "";       // reset text color to default
    public static String BOLD = "";        // make text bold
    public static String UNDERLINE = "";   // underline text
    public static String BLACK = "";       // black text
    public static String RED = "";         // red text
    public static String GREEN = "";       // green text
    public static String YELLOW = "";      // yellow text
    public static String BLUE = "";        // blue text
    public static String MAGENTA = "";     // magenta text
    public static String CYAN = "";        // cyan text
    public static String LIGHT_GRAY = "";  // light gray text
    public static String DARK_GRAY = "";   // dark gray text
    public static String LIGHT_RED = "";   // light red text
    public static String LIGHT_GREEN = ""; // light green text
    public static String LIGHT_YELLOW = "";// light yellow text
    public static String LIGHT_BLUE = "";  // light blue text
    public static String LIGHT_MAGENTA = "";// light magenta text
    public static String LIGHT_CYAN = "";  // light cyan text
    public static String WHITE = "";       // white text

    public static String BG_BLACK = "";    // black background
    public static String BG_RED = "";      // red background
    public static String BG_GREEN = "";    // green background
    public static String BG_YELLOW = "";   // yellow background
    public static String BG_BLUE = "";     // blue background
    public static String BG_MAGENTA = "";  // magenta background
    public static String BG_CYAN = "";     // cyan background
    public static String BG_LIGHT_GRAY = "";// light gray background
    public static String BG_DARK_GRAY = "";// dark gray background
    public static String BG_LIGHT_RED = "";// light red background
    public static String BG_LIGHT_GREEN = "";// light green background
    public static String BG_LIGHT_YELLOW = "";// light yellow background
    public static String BG_LIGHT_BLUE = "";// light blue background
    public static String BG_LIGHT_MAGENTA = "";// light magenta background
    public static String BG_LIGHT_CYAN = "";// light cyan background
    public static String BG_WHITE = "";    // white background

    /**
     * Enables ANSI color codes for the terminal.
     *
     * Deactivates ANSI coloring when this method is not called.
     */
    public static void enableANSIColors() {
        // These are ANSI SGR sequences: ESC, then "[", a number and "m". 0 resets, 1 is bold and 4
        // is underline. Strings concatenated before this call keep the empty values.
        RESET = "\u001B[0m";
        BOLD = "\u001B[1m";
        UNDERLINE = "\u001B[4m";
        // 30 to 37 select the standard foreground colors and 90 to 97 their bright variants, so
        // DARK_GRAY (90) is bright black.
        BLACK = "\u001B[30m";
        RED = "\u001B[31m";
        GREEN = "\u001B[32m";
        YELLOW = "\u001B[33m";
        BLUE = "\u001B[34m";
        MAGENTA = "\u001B[35m";
        CYAN = "\u001B[36m";
        LIGHT_GRAY = "\u001B[37m";
        DARK_GRAY = "\u001B[90m";
        LIGHT_RED = "\u001B[91m";
        LIGHT_GREEN = "\u001B[92m";
        LIGHT_YELLOW = "\u001B[93m";
        LIGHT_BLUE = "\u001B[94m";
        LIGHT_MAGENTA = "\u001B[95m";
        LIGHT_CYAN = "\u001B[96m";
        WHITE = "\u001B[97m";
        // Backgrounds follow the same scheme offset by 10: 40 to 47 are standard and 100 to 107
        // are bright.
        BG_BLACK = "\u001B[40m";
        BG_RED = "\u001B[41m";
        BG_GREEN = "\u001B[42m";
        BG_YELLOW = "\u001B[43m";
        BG_BLUE = "\u001B[44m";
        BG_MAGENTA = "\u001B[45m";
        BG_CYAN = "\u001B[46m";
        BG_LIGHT_GRAY = "\u001B[47m";
        BG_DARK_GRAY = "\u001B[100m";
        BG_LIGHT_RED = "\u001B[101m";
        BG_LIGHT_GREEN = "\u001B[102m";
        BG_LIGHT_YELLOW = "\u001B[103m";
        BG_LIGHT_BLUE = "\u001B[104m";
        BG_LIGHT_MAGENTA = "\u001B[105m";
        BG_LIGHT_CYAN = "\u001B[106m";
        BG_WHITE = "\u001B[107m";
    }

}
