/**
 * Holds static game strings.
 */
public final class GameStrings {
    /** Name of the record store that holds the saved progress. */
    public static String progressStoreName = "WWE_Cage";

    /**
     * gameText04 to gameText49 are filled by LanguageMenu.loadData in numeric order, so the
     * numbering must follow the order of the strings in the language resource. gameText01 to
     * gameText03 are not set there: they hold the ranking message in English (ScoreCanvas.run).
     * The others stay null until assigned. CreditsScreen treats a title equal to gameText09 or
     * gameText10 as a screen that shows an image.
     */
    public static String gameText01 = "You are ";
    public static String gameText02 = "the world's number one!";
    public static String gameText03 = " in the world ranking.";
    public static String gameText04;
    public static String gameText05;
    public static String gameText06;
    public static String gameText07;
    public static String gameText08;
    public static String gameText09;
    public static String gameText10;
    public static String gameText11;
    public static String gameText12;
    public static String gameText13;
    
    public static String gameText14;
    public static String gameText15;
    public static String gameText16;
    public static String gameText17;
    public static String gameText18;
    public static String gameText19;
    public static String gameText20;
    public static String gameText21;
    public static String gameText22;
    public static String gameText23;
    public static String gameText24;
    public static String gameText25;
    public static String gameText26;
    public static String gameText27;
    public static String gameText28;
    public static String gameText29;
    public static String gameText30;
    public static String gameText31;
    public static String gameText32;
    public static String gameText33;
    public static String gameText34;
    public static String gameText35;
    public static String gameText36;
    public static String gameText37;
    public static String gameText38;
    public static String gameText39;
    public static String gameText40;
    public static String gameText41;
    public static String gameText42;
    public static String gameText43;
    public static String gameText44;
    public static String gameText45;
    public static String gameText46;
    public static String gameText47;
    public static String gameText48;
    public static String gameText49;
}
