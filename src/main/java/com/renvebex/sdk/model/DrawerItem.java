/*
 * Holds one entry's two icon values (normal and clicked), a title and an id, all set through the
 * constructor and left public.
 */
package com.renvebex.sdk.model;

public class DrawerItem
{
    public int iconRes;
    public int iconClickRes;
    public String title;
    public int drawerItemId;

    public DrawerItem(int iconRes, int iconClickRes,
                      String title, int drawerItemId)
    {
        this.iconRes = iconRes;
        this.iconClickRes = iconClickRes;
        this.title = title;
        this.drawerItemId = drawerItemId;
    }
}
