/*
 * Copies generated string and color resource ids into public static int fields grouped by kind, so
 * code can read them as StringIds or ColorResources members.
 */
package welsaria;

public final class ColorIds {

    public static final class StringIds {



        static public int app_name=R.string.app_name;

    }

    public static final class ColorResources {



        static public int black=R.color.black;

        static public int purple_200=R.color.purple_200;

        static public int purple_500=R.color.purple_500;

        static public int purple_700=R.color.purple_700;

        static public int teal_200=R.color.teal_200;

        static public int teal_700=R.color.teal_700;

        static public int white=R.color.white;

    }


}
