package com.renvebex.sdk.model;

/**
 * One row of the settings list; id is the state the row leads to.
 */
public class SettingItem
{
    public int id;
    public int iconId;
    public String title;

    public SettingItem(int id, int iconId, String title)
    {
        this.id = id;
        this.iconId = iconId;
        this.title = title;
    }
}
