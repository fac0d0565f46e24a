package com.renvebex.sdk.content;

public class SdkDefines
{
    /**
     * ID of the default publisher, offered above the downloaded ones and used when none is chosen.
     */
    public static final int LINK_CONTEXT_ID_DEFAULT = 1;

    public static class Languages
    {
        public static final int ENGLISH = 1;
        public static final int GERMAN = 2;
        public static final int FRENCH = 3;

        public static String getName(int language)
        {
            switch (language)
            {
                case ENGLISH:
                    return "English";
                case GERMAN:
                    return "Deutsch";
                case FRENCH:
                    return "Français";
                default:
                    return "";
            }
        }
    }
}
